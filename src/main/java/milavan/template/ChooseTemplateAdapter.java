/*
 * A grid adapter that shows one single-line text cell for each SmsTemplate title and highlights at
 * most one position. The owner sets the highlighted position and must call notifyDataSetChanged
 * itself. Templates are only ever appended.
 */
package milavan.template;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import milavan.cpsdk.CNSDK;
import milavan.cpsdk.R;
import milavan.module.SmsTemplate;
import milavan.util.CPUtil;

import java.util.ArrayList;
import java.util.List;

public class ChooseTemplateAdapter extends BaseAdapter {
    /**
     * -1 matches no position, so no cell is highlighted until setSelectedItemId is called.
     */
    private int mSelectItemId = -1;
    private ArrayList<SmsTemplate> smsTemplates = new ArrayList<>();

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
        TextView complaintTV;
        // New cells are built in code, full width and 34dp tall; a recycled convertView is cast
        // back to one of these TextViews.
        if(convertView == null){
            complaintTV = new TextView(CNSDK.instance().getApplicationContext());
            complaintTV.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    CPUtil.dip2px(CNSDK.instance().getApplicationContext(),34)
            ));
            complaintTV.setGravity(Gravity.CENTER);
            complaintTV.setTextSize(14);
            complaintTV.setSingleLine();
        }else{
            complaintTV = (TextView) convertView;
        }
        // Colour and background are set on every bind, because a recycled cell may still carry
        // another position's selected look.
        if (mSelectItemId == position ) {
            complaintTV.setTextColor(0xFFFFFFFF);
            complaintTV.setBackgroundResource(R.drawable.cn_choose_template_type_bg_selected);
        } else {
            complaintTV.setTextColor(0xFF000000);
            complaintTV.setBackgroundResource(R.drawable.cn_choose_template_type_bg_normal);
        }
        String complainLabel = smsTemplates.get(position).getTitle();
        complaintTV.setText(complainLabel);
        return complaintTV;
    }

    public void setSelectedItemId(int pos){
        mSelectItemId = pos;
    }

    public int getSelectItemId(){
        return mSelectItemId;
    }

    /**
     * This appends without clearing, so calling it twice with the same list shows each title
     * twice.
     */
    public void addTemplateList(List<SmsTemplate> list) {
        smsTemplates.addAll(list);
    }
}
