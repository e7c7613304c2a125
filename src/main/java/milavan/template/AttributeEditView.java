/*
 * A row view that pairs a label with an input box for one template attribute. It is inflated from
 * XML and binds its two children once inflation finishes. setAttribute then fills them from an
 * SmsTemplateAttribute and reports every edit to a listener, keyed by the attribute's title.
 */
package milavan.template;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import milavan.cpsdk.R;
import milavan.module.SmsTemplateAttribute;

public class AttributeEditView extends LinearLayout {
    private TextView mAttributeNameTV;
    private EditText mAttributeInfoET;



    public AttributeEditView(Context context) {
        this(context,null);
    }

    public AttributeEditView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * The children are looked up only here, so setAttribute must not run before inflation
     * completes, or both fields are still null.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mAttributeNameTV = (TextView) findViewById(R.id.attribute_name_tv);
        mAttributeInfoET = (EditText) findViewById(R.id.attribute_info_et);

    }

    public void setAttribute(final SmsTemplateAttribute smsTemplateAttribute, final OnAttributeChangedListener listener){
        mAttributeNameTV.setText(smsTemplateAttribute.getDesp());
        mAttributeInfoET.setHint(smsTemplateAttribute.getSuffix());
        // Numeric attributes get a digits keyboard; every other value type falls back to plain
        // text.
        if(SmsTemplateAttribute.VALUETYPE_NUMBER.equals(smsTemplateAttribute.getValueType())){
            mAttributeInfoET.setInputType(InputType.TYPE_CLASS_NUMBER);
        }else{
            mAttributeInfoET.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        // The stored value is written before the watcher is attached, so prefilling does not echo
        // back to the listener.
        mAttributeInfoET.setText(smsTemplateAttribute.getValue());
        mAttributeInfoET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                                    // Each change sends the whole current text, not the
                                                    // delta, so the receiver can simply overwrite the
                                                    // stored value.
                                                    listener.onAttributeChanged(s.toString(),smsTemplateAttribute.getTitle());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

}
