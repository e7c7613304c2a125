/*
 * A list adapter that turns each SmsTemplateAttribute into an AttributeEditView row, with every
 * row wired to one shared change listener. resetAttributeList swaps the whole set when the chosen
 * template changes, and the caller refreshes with notifyDataSetChanged.
 */
package milavan.template;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import milavan.cpsdk.R;
import milavan.module.SmsTemplateAttribute;

import java.util.ArrayList;
import java.util.List;

public class EditAttributesAdapter extends BaseAdapter {
    private int mSelectItemId = -1;
    private OnAttributeChangedListener mOnAttributeChangedListener;
    private ArrayList<SmsTemplateAttribute> smsTemplates = new ArrayList<>();

    public EditAttributesAdapter(OnAttributeChangedListener listener){
        mOnAttributeChangedListener = listener;
    }

    @Override
    public int getCount() {
        return smsTemplates.size();
    }

    @Override
    public Object getItem(int position) {
        return smsTemplates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object obj = getItem(position);
        View view;
        if(obj != null && obj instanceof SmsTemplateAttribute){
            SmsTemplateAttribute smsTemplateAttribute = (SmsTemplateAttribute) obj;
            // A fresh row is inflated on every call and convertView is ignored, so each row holds
            // only the text watcher added by its own setAttribute call.
            AttributeEditView attributeEditView = (AttributeEditView) LayoutInflater.from(parent.getContext()).inflate(R.layout.cn_attribute_edit_view,parent,false);
            view = attributeEditView;
            attributeEditView.setAttribute(smsTemplateAttribute,mOnAttributeChangedListener);
        }else{
            // Items that are not attributes yield an empty placeholder view.
            view = new View(parent.getContext());
        }
        return view;
    }



    public void setSelectedItemId(int pos){
        mSelectItemId = pos;
    }

    public int getSelectItemId(){
        return mSelectItemId;
    }

    public void addAttributeList(List<SmsTemplateAttribute> list) {
        smsTemplates.addAll(list);
    }

    /**
     * Clearing first keeps the rows of the previously chosen template out of the list.
     */
    public void resetAttributeList(List<SmsTemplateAttribute> list) {
        smsTemplates.clear();
        addAttributeList(list);
    }
}
