/*
 * Supplies the list of grabbable orders to a RecyclerView through the base list adapter.
 * getRequestParams names the API method, parseJSONObject2ResultList turns the server response into
 * a ResultList of Order, and every item row is a PickOrderViewHolder bound to one Order. The
 * adapter hands itself to each item holder as its PickOrderListener, so a successful grab in a row
 * removes that order from this list. One blank header view comes before the items.
 */
package milavan.pickorder;

import android.content.Context;
import android.view.View;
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

public class PickOrderAdapter extends ListRecyclerViewAdapter<Order> implements PickOrderListener {

    /**
     * Returns null when the data has no "list_result" key or when parsing throws, since the
     * exception is only printed. When list_result.list.order_info exists, that nested array is
     * parsed into Order objects and set as the list data.
     */
    @Override
    protected ResultList<Order> parseJSONObject2ResultList(JSONObject data) {
        ResultList<Order> orderList = null;
        if (data.has("list_result")) {
            try {
                orderList = JSON.parseObject(data.getJSONObject("list_result").toString(), new TypeReference<ResultList<Order>>() {
                });
                if (data.has("list_result") &&
                        data.getJSONObject("list_result").has("list") &&
                        data.getJSONObject("list_result").getJSONObject("list").has("order_info")) {
                    List<Order> resultList = JSON.parseArray(data.getJSONObject("list_result").getJSONObject("list")
                            .getJSONArray("order_info").toString(), Order.class);
                    orderList.setListData(resultList.toArray(new Order[]{}));
                }
                setEmptyMsg("订单已被抢光啦～");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return orderList;
    }

    /**
     * startIndex is not used, so every request sends only the method name and carries the same
     * parameters.
     */
    @Override
    protected TreeMap<String, String> getRequestParams(long startIndex) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("method", "milavan.guoguo.graborder.getavailableorderlist");
        return params;
    }

    @Override
    protected BaseViewHolder onCreateItemViewHolder(Context context, ViewGroup parent) {
        PickOrderViewHolder holder = new PickOrderViewHolder(context, parent, R.layout.cn_pickorder_item, this);
        return holder;
    }

    @Override
    protected int getHeaderViewCount() {
        return 1;
    }

    /**
     * The single header counted above is an empty View with no content.
     */
    @Override
    protected BaseViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(new View(parent.getContext()));
    }

    /**
     * Only PickOrderViewHolder rows get bound; the position indexes straight into getList().
     */
    @Override
    protected void onBindItemViewHolder(BaseViewHolder holder, int position) {
        Order order = getList().get(position);
        if (holder instanceof PickOrderViewHolder) {
            PickOrderViewHolder pickOrderHolder = (PickOrderViewHolder) holder;
            pickOrderHolder.setOrder(order);
        }
    }

    @Override
    protected String getResponseUrl() {
        return "milavan_guoguo_graborder_getavailableorderlist_response";
    }

    @Override
    public void reset(boolean clearData) {
        super.reset(clearData);
    }

    @Override
    public boolean loadNext() {
        return super.loadNext();
    }

    /**
     * A PickOrderViewHolder calls this after its grab request succeeds, and the grabbed order is
     * dropped from the list.
     */
    @Override
    public void onPickOrderSuccess(Order order) {
        removeItem(order);
    }
}
