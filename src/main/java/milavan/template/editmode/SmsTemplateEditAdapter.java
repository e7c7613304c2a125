/*
 * Adapts the cached template list for the edit-mode page. Each row is a SmsTemplateViewHolder
 * bound in edit mode, carrying this adapter's template-changed listener. The request hooks
 * inherited from ListRecyclerViewAdapter return null; the edit-mode activity fills the adapter by
 * inserting cached items. A single footer row appears only when the list is empty, with its add
 * button and divider hidden.
 */
package milavan.template.editmode;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import milavan.base.BaseViewHolder;
import milavan.base.adapter.ListRecyclerViewAdapter;
import milavan.cpsdk.R;
import milavan.module.ResultList;
import milavan.module.SmsTemplate;
import milavan.template.OnTemplateChangedListener;
import milavan.template.SmsTemplateViewHolder;

import java.util.TreeMap;

import org.json.JSONObject;

public class SmsTemplateEditAdapter extends ListRecyclerViewAdapter<SmsTemplate> {
    private OnTemplateChangedListener listener;

    @Override
    protected BaseViewHolder onCreateItemViewHolder(Context context, ViewGroup viewGroup) {
        SmsTemplateViewHolder holder = new SmsTemplateViewHolder(context, viewGroup, R.layout.cn_sms_template_item);
        return holder;
    }

    @Override
    protected void onBindItemViewHolder(BaseViewHolder baseViewHolder, int i) {
        // Edit mode and the listener are set before setSmsTemplate, because that method reads
        // isEditMode to pick the click handlers, and the delete button calls the listener.
        if (baseViewHolder instanceof SmsTemplateViewHolder) {
            ((SmsTemplateViewHolder) baseViewHolder).setIsEditMode(true);
            ((SmsTemplateViewHolder) baseViewHolder).setOnTemplateChangedListener(listener);
            ((SmsTemplateViewHolder) baseViewHolder).setSmsTemplate(getList().get(i));
        }
    }

    @Override
    protected String getResponseUrl() {
        return null;
    }

    @Override
    protected ResultList<SmsTemplate> parseJSONObject2ResultList(JSONObject jsonObject) {
        return null;
    }

    @Override
    protected TreeMap<String, String> getRequestParams(long l) {
        return null;
    }

    @Override
    protected int getFooterViewCount() {
        // With 0 templates the footer count is 1, and with 5 templates it is 0.
        return getList().size() > 0 ? 0 : 1;
    }

    @Override
    protected BaseViewHolder onCreateFooterViewHolder(ViewGroup viewGroup, int i) {
        BaseViewHolder footViewHolder = new BaseViewHolder(viewGroup.getContext(), viewGroup, R.layout.cn_template_list_footer_view);
        // Only the footer's own add button and line are hidden; the rest of the footer layout
        // stays visible as the empty-list row.
        footViewHolder.findViewById(R.id.add_template_btn).setVisibility(View.GONE);
        footViewHolder.findViewById(R.id.line).setVisibility(View.GONE);
        return footViewHolder;
    }

    /**
     * Call this before any row binds, because the holder's delete confirmation calls the listener
     * without a null check.
     */
    public void setOntemplateChangedListener(OnTemplateChangedListener listener) {
        this.listener = listener;
    }
}
