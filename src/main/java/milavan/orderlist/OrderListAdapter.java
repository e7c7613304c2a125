/*
 * Feeds a paged list of orders into a recycler view, binding each row to an OrderListViewHolder.
 * Alongside the rows it keeps two row indexes, one for the first finished order and one for the
 * row carrying the in-progress title. Those indexes pick the rows that show the done title, the
 * doing title and the wave line. Parsing a page sets them, insertItem shifts them and reset clears
 * them.
 */
package milavan.orderlist;

import android.content.Context;
import android.view.ViewGroup;

import milavan.base.BaseViewHolder;
import milavan.base.adapter.ListRecyclerViewAdapter;
import milavan.cpsdk.R;
import milavan.module.Order;
import milavan.module.ResultList;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

public class OrderListAdapter extends ListRecyclerViewAdapter<Order> {
    // Constants
    private static final String RESPONSE_URL_KEY = "milavan_guoguo_graborder_querymyorders_response";

    /**
     * Row of the first finished order, counted from the list's start; -1 until found. It is only
     * computed while still -1, so later pages never move it; a row inserted above does.
     */
    private int mFinishedIndex = -1;
    /**
     * Row that shows the doing title: 0 when the list starts with an unfinished order, -1 when it
     * starts with a finished one; insertItem forces it to 0.
     */
    private int mDoingIndex = -1;

    @Override
    public void reset(boolean clearData) {
        // Cleared before the base reset so the next parsed page computes both indexes afresh.
        mFinishedIndex = -1;
        mDoingIndex = -1;
        super.reset(clearData);
    }

    /** The rows from position on move down one: the done title with them, the doing title on top. */
    @Override
    public void insertItem(Order order, int position) {
        // With mFinishedIndex still -1, an insert at row 0 fails this test and changes neither
        // index.
        if (order != null && position <= mFinishedIndex) {
            mFinishedIndex++;
            mDoingIndex = 0;
        }
        super.insertItem(order, position);
    }

    @Override
    public boolean loadNext() {
        return super.loadNext();
    }

    @Override
    protected ResultList<Order> parseJSONObject2ResultList(JSONObject data) {
        ResultList<Order> orderList = null;
        // Returns null when data is null or lacks list_result; a parse error is printed and
        // whatever was built before it is returned.
        if (data != null && data.has("list_result")) {
            try {
                // The ResultList is first built from all of list_result; its rows are then
                // replaced from list.order_info when that path exists.
                orderList = JSON.parseObject(data.getJSONObject("list_result").toString(), new TypeReference<ResultList<Order>>() {});
                if (data.has("list_result")
                        && data.getJSONObject("list_result").has("list")
                        && data.getJSONObject("list_result").getJSONObject("list").has("order_info")) {
                    List<Order> resultList = JSON.parseArray(data.getJSONObject("list_result").getJSONObject("list").getJSONArray("order_info").toString(), Order.class);
                    orderList.setListData(resultList.toArray(new Order[0]));

                    // If no order on this page has finished, mFinishedIndex stays -1 and the scan
                    // repeats on the next page, after the rows of the pages before.
                    if (mFinishedIndex == -1) {
                        for (int i = 0; i < resultList.size(); i++) {
                            if (resultList.get(i).getHasFinished()) {
                                // Rows already held are added when getNextIndex() is non-zero:
                                // with 10 rows held and a finished order at i = 3 this gives row
                                // 13.
                                mFinishedIndex = (getNextIndex() == 0 ? 0 : getList().size()) + i;
                                break;
                            }
                        }
                        // A list that starts finished gets no doing title; otherwise row 0 gets
                        // it, also when no order on the page has finished.
                        if (mFinishedIndex == 0) {
                            mDoingIndex = -1;
                        } else {
                            mDoingIndex = 0;
                        }
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }

        }

        return orderList;
    }

    @Override
    protected TreeMap<String, String> getRequestParams(long startIndex) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("method", "milavan.guoguo.graborder.querymyorders");
        // startIndex is not used; the page number comes from getNextIndex(), with 0 sent as page
        // 1, and each page asks for 10 orders.
        params.put("pageindex", String.valueOf(getNextIndex() == 0 ? 1 : getNextIndex()));
        params.put("pagesize", "10");
        return params;
    }

    @Override
    protected BaseViewHolder onCreateItemViewHolder(Context context, ViewGroup parent) {
        OrderListViewHolder holder = new OrderListViewHolder(context, parent, R.layout.cn_order_list_item);
        return holder;
    }

    @Override
    protected void onBindItemViewHolder(BaseViewHolder holder, int position) {
        Order order = getList().get(position);
        if (holder instanceof OrderListViewHolder) {
            if (position == mDoingIndex) {
                ((OrderListViewHolder) holder).setOrder(order, false, true);
            } else if (position == mFinishedIndex) {
                ((OrderListViewHolder) holder).setOrder(order, true, false);
            } else {
                ((OrderListViewHolder) holder).setOrder(order, false, false);
            }

            // The wave line marks the row just above the first finished order, e.g. row 12 for
            // index 13; at -1 no row matches and at 0 there is no row above.
            if (mFinishedIndex != 0) {
                if (position == mFinishedIndex - 1) {
                    ((OrderListViewHolder) holder).needWaveLine(true);
                } else {
                    ((OrderListViewHolder) holder).needWaveLine(false);
                }
            } else {
                ((OrderListViewHolder) holder).needWaveLine(false);
            }
        }
    }

    @Override
    protected String getResponseUrl() {
        return RESPONSE_URL_KEY;
    }
}
