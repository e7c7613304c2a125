/*
 * Provides a search bar with a text field and a scan button whose actions are forwarded to a
 * Controller. Every edit of the field sends the full current text to findWith, and a tap on the
 * scanner calls gotoScan. Until setController is called, both events are ignored.
 */
package milavan.deliveryorderlist;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import milavan.cpsdk.R;
import milavan.util.StringUtil;

/**
 * Result search/finder.
 * 
 */
public class DeliveryOrderFinder extends LinearLayout {

    private EditText mInput;
    private View mScanner;

    private Controller mController;

    public DeliveryOrderFinder(Context context) {
        super(context);
        setupUI(context);
    }

    public DeliveryOrderFinder(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUI(context);
    }

    private void setupUI(Context context) {
        // Attaching to this layout lets the children be found with findViewById just below.
        LayoutInflater.from(context).inflate(R.layout.cn_delivery_order_finder, this, true);

        mInput = (EditText) findViewById(R.id.finder_input);
        mScanner = findViewById(R.id.finder_scanner);

        mScanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mController != null) {
                    mController.gotoScan();
                }
            }
        });

        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mController != null) {
                    // Fires on each keystroke with the whole text, not just the change.
                    mController.findWith(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    public void setController(Controller controller) {
        mController = controller;
    }

    /**
     * Setting text here also triggers onTextChanged, so the controller searches with it; the
     * cursor is then moved to the end.
     */
    public void setText(String text) {
        mInput.setText(text);
        if (!StringUtil.isEmpty(text)) {
            mInput.setSelection(text.length());
        }
    }

    public EditText getEditText() {
        return mInput;
    }

    /**
     * Implemented by the screen that owns the finder, which supplies the search and scan
     * behaviour.
     */
    public interface Controller {
        void findWith(String keyword);

        void gotoScan();
    }

}
