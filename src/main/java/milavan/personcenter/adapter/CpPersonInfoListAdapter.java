/*
 * Shows a fixed set of label/value rows, each bound through a PersonInfoViewHolder. It loads
 * nothing: there are no request params, the response key is empty, the parse returns null and
 * getData returns false, so rows come only from setData.
 */
package milavan.personcenter.adapter;

import android.content.Context;
import android.view.ViewGroup;

import milavan.base.BaseViewHolder;
import milavan.base.adapter.GroupRecyclerViewAdapter;
import milavan.module.ResultList;
import milavan.personcenter.viewmodel.CpPersonInfoItem;
import milavan.personcenter.viewmodel.PersonInfoViewHolder;

import java.util.TreeMap;

import org.json.JSONObject;

public class CpPersonInfoListAdapter extends GroupRecyclerViewAdapter<CpPersonInfoItem> {

    public CpPersonInfoListAdapter() {
        super();
    }

    @Override
    protected ResultList<CpPersonInfoItem> parseJSONObject2ResultList(JSONObject jsonObject) {
        return null;
    }

    @Override
    protected TreeMap<String, String> getRequestParams() {
        return null;
    }

    @Override
    protected BaseViewHolder onCreateItemViewHolder(Context context, ViewGroup parent) {
        PersonInfoViewHolder viewHolder = new PersonInfoViewHolder(context, parent);
        return viewHolder;
    }

    @Override
    protected void onBindItemViewHolder(BaseViewHolder holder, int position) {
        // Rows are cast to CpPersonInfoItem, so setData must supply that type.
        CpPersonInfoItem entity = (CpPersonInfoItem) getList().get(position);
        holder.setObject(entity);
    }

    @Override
    protected String getResponseUrl() {
        return "";
    }

    @Override
    public boolean getData() {
        return false;
    }
}
