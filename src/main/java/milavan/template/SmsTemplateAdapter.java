/*
 * A list adapter for SmsTemplate rows, followed by one footer that offers to add a template. It
 * gives no request URL, parameters or parser of its own; the rows come from the list held by the
 * base class. Order ids and the send listener are stored here and passed into each row holder when
 * it is bound.
 */
package milavan.template;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import milavan.base.BaseViewHolder;
import milavan.base.adapter.ListRecyclerViewAdapter;
import milavan.constants.CNUrls;
import milavan.cpsdk.R;
import milavan.module.ResultList;
import milavan.module.SmsTemplate;

import java.util.TreeMap;

import org.json.JSONObject;

public class SmsTemplateAdapter extends ListRecyclerViewAdapter<SmsTemplate> {
    private String[] mOrderIds;
    private SendMsgListener listener;

    @Override
    protected BaseViewHolder onCreateItemViewHolder(Context context, ViewGroup parent) {
        SmsTemplateViewHolder holder = new SmsTemplateViewHolder(context,parent, R.layout.cn_sms_template_item);
        return holder;
    }

    @Override
    protected void onBindItemViewHolder(BaseViewHolder holder, int position) {
        // Values are copied into the holder at bind time, so a later call to setOrderIds or
        // setSendMsgListener reaches rows only after they are bound again.
        if(holder instanceof SmsTemplateViewHolder){
            ((SmsTemplateViewHolder)holder).setSmsTemplate(getList().get(position));
            ((SmsTemplateViewHolder)holder).setOrderIds(mOrderIds);
            ((SmsTemplateViewHolder)holder).setSendMsglistener(listener);
        }
    }

    @Override
    protected String getResponseUrl() {
        return null;
    }

    @Override
    protected ResultList<SmsTemplate> parseJSONObject2ResultList(JSONObject data) {
        return null;
    }

    @Override
    protected TreeMap<String, String> getRequestParams(long startIndex) {
        return null;
    }

    @Override
    protected int getFooterViewCount() {
        return 1;
    }

    @Override
    protected BaseViewHolder onCreateFooterViewHolder(ViewGroup parent, int position) {
        return new BaseViewHolder(parent.getContext(), parent, R.layout.cn_template_list_footer_view);
    }

    @Override
    protected void onBindFooterViewHolder(BaseViewHolder holder, int position) {
        // The holder is kept in a final local so the click listener below can use it.
        final BaseViewHolder finalHolder = holder;
        View addTemplateBtn = holder.findViewById(R.id.add_template_btn);
        // The example image and title appear only while the list holds no templates, and they hide
        // once any exist.
        if(getList().size() > 0){
            holder.findViewById(R.id.template_example_img).setVisibility(View.GONE);
            holder.findViewById(R.id.template_example_title).setVisibility(View.GONE);
        }else{
            holder.findViewById(R.id.template_example_img).setVisibility(View.VISIBLE);
            holder.findViewById(R.id.template_example_title).setVisibility(View.VISIBLE);
        }
        addTemplateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CNUrls.nav2Page(finalHolder.getContext(), "cp://editsmstemplate");
            }
        });
    }
    public void setOrderIds(String[] orderIds){
        mOrderIds = orderIds;
    }

    public void setSendMsgListener(SendMsgListener listener){
        this.listener = listener;
    }
}
