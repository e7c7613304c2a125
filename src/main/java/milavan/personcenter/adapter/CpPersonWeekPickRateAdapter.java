/*
 * Pages through weekly pick-rate records and shows the current week as a header above the other
 * weeks. parseJSONObject2ResultList maps the whole response onto a ResultList, then replaces its
 * list data with the grasp_info array under "list", minus the current-week entry.
 * mThisWeekPickRate persists across pages and decides whether a header row exists.
 */
package milavan.personcenter.adapter;

import android.content.Context;
import android.view.ViewGroup;

import milavan.base.BaseViewHolder;
import milavan.base.adapter.ListRecyclerViewAdapter;
import milavan.cpsdk.CNSDK;
import milavan.cpsdk.R;
import milavan.module.PickRate;
import milavan.module.ResultList;
import milavan.personcenter.viewmodel.PersonWeekPickRateHeaderViewHolder;
import milavan.personcenter.viewmodel.PersonWeekPickRateViewHolder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

public class CpPersonWeekPickRateAdapter extends ListRecyclerViewAdapter<PickRate> {

    /**
     * Set only when a page holds a current-week entry. Nothing here clears it, including reset, so
     * after a refresh the header keeps the last current week until a page brings a new one.
     */
    private PickRate mThisWeekPickRate;

    public CpPersonWeekPickRateAdapter() {
        super();
    }

    @Override
    protected ResultList<PickRate> parseJSONObject2ResultList(JSONObject jsonObject) {
        ResultList<PickRate> pickRateResultList = null;
        try {
            // If this throws, null is returned; if a later step throws, the generic result is
            // returned with its own list data.
            pickRateResultList = JSON.parseObject(jsonObject.toString(), new TypeReference<ResultList<PickRate>>() {
            });
            // Without list.grasp_info, the generically parsed result is returned unchanged.
            if (jsonObject.has("list")
                    && jsonObject.getJSONObject("list").has("grasp_info")) {
                List<PickRate> list = JSON.parseArray(jsonObject.getJSONObject("list")
                        .getJSONArray("grasp_info").toString(), PickRate.class);
                // the current week goes to the header, the other weeks stay in the list
                int tmpThisWeekPosition = -1;
                // There is no break, so the last flagged entry wins: with flags at indexes 1 and
                // 3, index 3 becomes the header and index 1 stays a list row.
                for(int i = 0; i < list.size(); i++){
                    if(list.get(i).isCurrentWeek()){
                        tmpThisWeekPosition = i;
                    }
                }
                // A page without the current week keeps all its rows, and the header keeps the
                // current week that an earlier page gave.
                if (tmpThisWeekPosition != -1) {
                    mThisWeekPickRate = (PickRate)list.get(tmpThisWeekPosition);
                    // Removal by object takes out the first element equal to the chosen entry.
                    list.remove(mThisWeekPickRate);
                }
                // Example: a page of 10 rows that includes the current week ends with 9 list rows
                // plus the header.
                pickRateResultList.setListData(list.toArray(new PickRate[0]));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pickRateResultList;
    }

    @Override
    protected TreeMap<String, String> getRequestParams(long nextIndex) {
        TreeMap<String, String> treeMap = new TreeMap<>();
        treeMap.put("method", "milavan.guoguo.courier.queryweekgrasprecord");
        // The nextIndex argument is not used; getNextIndex() is used instead, and values of 0 or
        // below become page "1". Each page asks for 10 rows.
        treeMap.put("pageindex", getNextIndex() > 0 ? String.valueOf(getNextIndex()) : "1");
        treeMap.put("pagesize", "10");
        // Taken from the current session on every request.
        treeMap.put("session_code", CNSDK.instance().accountService().session().getSession());
        return treeMap;
    }

    @Override
    protected BaseViewHolder onCreateItemViewHolder(Context context, ViewGroup parent) {
        PersonWeekPickRateViewHolder viewHolder = new PersonWeekPickRateViewHolder(context, parent, R.layout.cn_person_week_pick_rate_fragment_item);
        return viewHolder;
    }

    @Override
    protected void onBindItemViewHolder(BaseViewHolder holder, int position) {
        // The cast holds because onCreateItemViewHolder builds only PersonWeekPickRateViewHolder.
        PickRate entity = (PickRate) getList().get(position);
        ((PersonWeekPickRateViewHolder)holder).setPickRate(entity);
    }

    /**
     * The header appears once a response has given the current week.
     */
    @Override
    protected int getHeaderViewCount() {
        return mThisWeekPickRate != null ? 1 : 0;
    }

    @Override
    protected BaseViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        PersonWeekPickRateHeaderViewHolder viewHolder = new PersonWeekPickRateHeaderViewHolder(parent.getContext(), parent, R.layout.cn_person_week_pick_rate_fragment_header_item);
        return viewHolder;
    }

    /**
     * Binds the latest current week; the header exists only while it is non-null.
     */
    @Override
    protected void onBindHeaderViewHolder(BaseViewHolder holder, int position) {
        ((PersonWeekPickRateHeaderViewHolder)holder).setPickRate(mThisWeekPickRate);
    }

    @Override
    protected String getResponseUrl() {
        return "milavan_guoguo_courier_queryweekgrasprecord_response";
    }

    @Override
    public void reset(boolean isRefreshing) {
        super.reset(isRefreshing);
    }

    @Override
    public boolean loadNext() {
        return super.loadNext();
    }
}
