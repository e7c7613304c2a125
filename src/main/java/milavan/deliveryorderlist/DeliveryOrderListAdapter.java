/*
 * Backs a delivery-order RecyclerView list. getRequestParams builds the dispatch-list request with
 * the latest location, and parseJSONObject2ResultList turns the reply into one final page that is
 * also kept in mEntireOrders. filter rebuilds the shown list from that stored copy by mail number,
 * receiver name or address, while selectAll, cancelSelectAll, getCurrentCheckState and
 * getSelectedOrders work on the shown list only. finishOrder and updateOrders edit both the shown
 * list and mEntireOrders, so later searches see the same data. filter and each finished request
 * announce selection changes through an order_check_state_changed broadcast sent via the
 * constructor's Context.
 */
package milavan.deliveryorderlist;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import milavan.base.BaseViewHolder;
import milavan.base.CPJsonObjectRequest;
import milavan.base.adapter.ListRecyclerViewAdapter;
import milavan.cpsdk.CNSDK;
import milavan.cpsdk.R;
import milavan.module.DeliveryOrder;
import milavan.module.ResultList;
import milavan.module.SimpleMsg;
import milavan.util.StringUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.toolbox.JsonObjectRequest;
import com.milavan.wireless.location.CNGeoLocation2D;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

public class DeliveryOrderListAdapter extends ListRecyclerViewAdapter<DeliveryOrder> {

    /**
     * Used only to send the check-state broadcast, so it must be non-null by the time filter runs
     * or a request finishes.
     */
    private Context mContext;
    /**
     * Full unfiltered result of the last load. It stays null until the first response is parsed.
     * filter reads from it, and finishOrder and modifyEntireList edit it so that clearing a search
     * restores current data.
     */
    private ResultList<DeliveryOrder> mEntireOrders;

    public DeliveryOrderListAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    protected ResultList<DeliveryOrder> parseJSONObject2ResultList(JSONObject jsonObject) {
        // Starting from an empty list means a null or key-less response still yields a result,
        // which is then marked as the end.
        ResultList<DeliveryOrder> result = new ResultList<>();
        if (jsonObject != null && jsonObject.has("doc_dispatch_item_list")) {
            try {
                // The wrapper object is parsed first. If the nested doc_daily_dispatch_item array
                // exists, it is parsed separately into DeliveryOrder objects and replaces the list
                // data.
                result = JSON.parseObject(jsonObject.getJSONObject("doc_dispatch_item_list").toString(),
                        new TypeReference<ResultList<DeliveryOrder>>() {
                        });
                if (jsonObject.has("doc_dispatch_item_list") && jsonObject.getJSONObject("doc_dispatch_item_list").has("doc_daily_dispatch_item")) {
                    List<DeliveryOrder> orders = JSON.parseArray(jsonObject.getJSONObject("doc_dispatch_item_list").getJSONArray("doc_daily_dispatch_item").toString(), DeliveryOrder.class);
                    result.setListData(orders.toArray(new DeliveryOrder[orders.size()]));
                }
            } catch (Exception e) {
                // A parse failure is only logged. The result keeps whatever was assigned before
                // the failure, possibly the empty list from above.
                e.printStackTrace();
            }
        }
        result.setIsEnd(true);//never next page
        // Kept as the unfiltered copy, so filter and later updates work on the full set even while
        // a search is active.
        mEntireOrders = result;
        return result;
    }

    @Override
    protected TreeMap<String, String> getRequestParams(long startIndex) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("method", "milavan.yima.dispatch.list.get");
        // Without a location yet, both coordinates are sent as the string 0 rather than left out,
        // so the request always carries both keys.
        CNGeoLocation2D location = CNSDK.instance().locationService().getLatestLocation();
        if (location != null) {
            params.put("longitude", Double.toString(location.longitude));
            params.put("latitude", Double.toString(location.latitude));
        } else {
            params.put("longitude", "0");
            params.put("latitude", "0");
        }
        return params;
    }

    @Override
    protected BaseViewHolder
    onCreateItemViewHolder(Context context, ViewGroup parent) {
        return new DeliveryOrderListViewHolder(context, parent, R.layout.cn_delivery_order_list_item);
    }

    @Override
    protected void onBindItemViewHolder(BaseViewHolder holder, int position) {
        DeliveryOrder deliveryOrder = getList().get(position);

        // Only DeliveryOrderListViewHolder receives data. Other holder types are left unbound.
        if (holder instanceof DeliveryOrderListViewHolder) {
            ((DeliveryOrderListViewHolder) holder).setData(deliveryOrder);
        }
    }

    @Override
    protected String getResponseUrl() {
        return "milavan_yima_dispatch_list_get_response";
    }

    @Override
    public void reset(boolean forceReset) {
        // Setting the empty-list message before resetting also replaces the no-match message that
        // filter sets when a search finds nothing.
        this.setEmptyMsg("暂无派件任务");
        super.reset(forceReset);
    }

    @Override
    public boolean loadNext() {
        return super.loadNext();
    }

    public void filter(String queryText) {
        // With no stored orders there is nothing to filter, so the shown list is left as it is.
        if (mEntireOrders == null || mEntireOrders.getListData() == null || mEntireOrders.getListData().length == 0) {
            return;
        }
        // An empty query restores the full stored result instead of filtering.
        if (StringUtil.isEmpty(queryText)) {
            this.setResultList(mEntireOrders);
            notifyCheckStateChanged();
            return;
        }
        // The filtered result is marked as the end, just like a loaded one.
        ResultList<DeliveryOrder> mFilteredOrders = new ResultList<>();
        mFilteredOrders.setIsEnd(true);
        List<DeliveryOrder> orders = new ArrayList<>();
        // Filtering always starts from the full stored copy, never the shown list. A narrower
        // query after a broader one therefore still sees every order. The matches are the same
        // objects, so check changes made in the filtered view carry over.
        for (DeliveryOrder deliveryOrder : mEntireOrders.getListData()) {
            if (match(deliveryOrder, queryText)) {
                orders.add(deliveryOrder);
            }
        }
        if (orders.size() > 0) {
            DeliveryOrder[] deliveryOrders = new DeliveryOrder[orders.size()];
            orders.toArray(deliveryOrders);
            mFilteredOrders.setListData(deliveryOrders);
        } else {
            // With no match, the list data becomes null and the empty message switches to the
            // search one.
            setEmptyMsg("搜索无结果");
            mFilteredOrders.setListData(null);
        }
        setResultList(mFilteredOrders);
        notifyCheckStateChanged();
    }

    /**
     * Case-sensitive substring test against mail number, then receiver name, then receiver
     * address. Null fields are skipped, and the first hit returns true. For example, query 12
     * matches mail number 8812345.
     */
    private boolean match(DeliveryOrder deliveryOrder, String queryText) {
        if (deliveryOrder == null) {
            return false;
        }
        if (deliveryOrder.getMailNo() != null && deliveryOrder.getMailNo().contains(queryText)) {
            return true;
        }
        if (deliveryOrder.getReceiverName() != null && deliveryOrder.getReceiverName().contains(queryText)) {
            return true;
        }
        if (deliveryOrder.getReceiverAddress() != null && deliveryOrder.getReceiverAddress().contains(queryText)) {
            return true;
        }
        return false;
    }

    /**
     * Checks only orders whose isCanSendMessage is true and returns how many that was. Orders
     * already checked are counted again, and ineligible orders keep their current state.
     */
    public int selectAll() {
        int result = 0;
        if (isEmpty()) {
            return result;
        }
        for (DeliveryOrder order : getList()) {
            if (order != null && order.isCanSendMessage()) {
                order.setChecked(true);
                ++result;
            }
        }
        notifyDataSetChanged();
        return result;
    }

    /**
     * Unlike selectAll, this unchecks every non-null order, including ones that cannot receive
     * messages.
     */
    public void cancelSelectAll() {
        if (isEmpty()) {
            return;
        }
        for (DeliveryOrder order : getList()) {
            if (order != null) {
                order.setChecked(false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Counts over the shown list only, so both numbers follow the current filter. For example, 5
     * shown orders with 3 eligible and 2 checked gives selectedCount 2 and canBeSelectedCount 3.
     */
    public CheckState getCurrentCheckState() {
        CheckState state = new CheckState();
        for (DeliveryOrder order : getList()) {
            if (order != null && order.isCanSendMessage()) {
                ++state.canBeSelectedCount;
            }
            if (order != null && order.isChecked()) {
                ++state.selectedCount;
            }
        }
        return state;
    }

    /**
     * Counter pair returned by getCurrentCheckState; each call creates a new instance.
     */
    public class CheckState {
        public int selectedCount = 0;
        public int canBeSelectedCount = 0;
    }

    /**
     * Removes the first shown order with this id, then rebuilds mEntireOrders without it, so the
     * order stays gone after a search is cleared.
     */
    public void finishOrder(String orderId) {
        if (StringUtil.isEmpty(orderId)) {
            return;
        }
        for (DeliveryOrder order : getList()) {
            if (order != null && orderId.equals(order.getOrderId())) {
                removeItem(order);
                // The loop stops right after removeItem, so the list is not iterated further once
                // it has changed.
                break;
            }
        }
        notifyDataSetChanged();

        List<DeliveryOrder> orders = new ArrayList<>();
        // Rebuilding the stored copy also drops null entries. When nothing remains, the data
        // becomes null, which filter treats as nothing to filter.
        for (DeliveryOrder deliveryOrder : mEntireOrders.getListData()) {
            if (deliveryOrder != null && !orderId.equals(deliveryOrder.getOrderId())) {
                orders.add(deliveryOrder);
            }
        }

        if (orders.size() > 0) {
            DeliveryOrder[] deliveryOrders = new DeliveryOrder[orders.size()];
            orders.toArray(deliveryOrders);
            mEntireOrders.setListData(deliveryOrders);
        } else {
            mEntireOrders.setListData(null);
        }
    }

    /**
     * Fetches fresh data for only the given orders and folds the reply into existing items. The
     * early return for null or empty ids also keeps getSpecifiedOrderParams from trimming an empty
     * builder.
     */
    public void updateOrders(String[] orderIds) {
        if (orderIds == null || orderIds.length == 0) {
            return;
        }
        final JsonObjectRequest request = CPJsonObjectRequest.generatorLKJsonObjectRequest(
                "milavan_yima_dispatch_list_specified_get_response",
                getSpecifiedOrderParams(orderIds),
                new CPJsonObjectRequest.RequestHandler() {
                    @Override
                    public void onResponseSuccess(JSONObject result) {
                        // Parsed the same way as parseJSONObject2ResultList, but this result stays
                        // null when the key is missing. mergeOrders treats null as nothing to
                        // merge, and mEntireOrders is never replaced here.
                        ResultList<DeliveryOrder> orders = null;
                        if (result != null && result.has("doc_dispatch_item_list")) {
                            try {
                                orders = JSON.parseObject(result.getJSONObject("doc_dispatch_item_list").toString(),
                                        new TypeReference<ResultList<DeliveryOrder>>() {
                                        });
                                if (result.has("doc_dispatch_item_list") && result.getJSONObject("doc_dispatch_item_list").has("doc_daily_dispatch_item")) {
                                    List<DeliveryOrder> deliveryOrders = JSON.parseArray(result.getJSONObject("doc_dispatch_item_list").getJSONArray("doc_daily_dispatch_item").toString(), DeliveryOrder.class);
                                    orders.setListData(deliveryOrders.toArray(new DeliveryOrder[deliveryOrders.size()]));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        mergeOrders(orders);
                    }

                    // A failure is ignored, so the current list stays unchanged.
                    @Override
                    public void onResponseFailed(SimpleMsg errorMsg) {
                    }
                }
        );
        // Caching is off so each call reaches the server. A location refresh is requested after
        // the request is queued.
        request.setShouldCache(false);
        CNSDK.instance().requestQueue().add(request);
        CNSDK.instance().locationService().updateLocation();
    }

    /**
     * Orders without a non-blank id are skipped. Each remaining one updates the matching entries
     * in both lists, then all rows rebind once.
     */
    private void mergeOrders(ResultList<DeliveryOrder> newOrders) {
        if (newOrders == null || newOrders.getListData() == null || newOrders.getListData().length == 0) {
            return;
        }
        for (DeliveryOrder order : newOrders.getListData()) {
            if (order == null || !StringUtil.isNotBlank(order.getOrderId())) {
                continue;
            }
            modifyCurrentList(order);
            modifyEntireList(order);
        }
        notifyDataSetChanged();
    }

    /**
     * Copies only canSendMessage, notification count and prompt onto the first shown order with
     * the same id. Orders not in the list are ignored, so an update never adds rows.
     */
    private void modifyCurrentList(DeliveryOrder order) {
        if (getList() == null || getList().size() == 0) {
            return;
        }
        for (DeliveryOrder o : getList()) {
            if (o != null && order.getOrderId().equals(o.getOrderId())) {
                o.setCanSendMessage(order.isCanSendMessage());
                o.setNotificationCount(order.getNotificationCount());
                o.setPrompt(order.getPrompt());
                break;
            }
        }
    }

    /**
     * Makes the same copy on the stored list, so the values survive when filter rebuilds the shown
     * list from it.
     */
    private void modifyEntireList(DeliveryOrder order) {
        if (mEntireOrders == null || mEntireOrders.getListData() == null || mEntireOrders.getListData().length == 0) {
            return;
        }
        for (DeliveryOrder o : mEntireOrders.getListData()) {
            if (o != null && order.getOrderId().equals(o.getOrderId())) {
                o.setCanSendMessage(order.isCanSendMessage());
                o.setNotificationCount(order.getNotificationCount());
                o.setPrompt(order.getPrompt());
                break;
            }
        }
    }

    /**
     * Joins ids with commas and drops the trailing one, so {a1, b2} becomes a1,b2. At least one id
     * is required.
     */
    private TreeMap<String, String> getSpecifiedOrderParams(String[] orderIds) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("method", "milavan.yima.dispatch.list.specified.get");
        StringBuilder builder = new StringBuilder();
        for (String orderId : orderIds) {
            builder.append(orderId).append(",");
        }
        builder.deleteCharAt(builder.length() - 1);
        params.put("order_ids", builder.toString());
        return params;
    }

    /**
     * Returns ids of checked orders in the shown list, or null when that list is empty. An order
     * hidden by the current filter is left out even if it is checked.
     */
    public ArrayList<String> getSelectedOrders() {
        if (getList() == null || getList().size() == 0) {
            return null;
        }
        ArrayList<String> results = new ArrayList<>();
        for (DeliveryOrder order : getList()) {
            if (order == null || !order.isChecked()) {
                continue;
            }
            results.add(order.getOrderId());
        }
        return results;
    }

    @Override
    public boolean isEmpty() {
        return super.isEmpty();
    }

    @Override
    protected void onRequestFinished() {
        super.onRequestFinished();
        // Broadcasts after every completed load, so receivers can read counts for the new data.
        notifyCheckStateChanged();
    }

    private void notifyCheckStateChanged() {
        Intent stateChangedIntent = new Intent("order_check_state_changed");
        mContext.sendBroadcast(stateChangedIntent);
    }

    @Override
    protected int getFooterViewCount() {
        // The footer row exists only when there is at least one order, so an empty list shows no
        // footer.
        if (getList() == null || getList().size() == 0) {
            return 0;
        }
        return 1;
    }

    @Override
    protected BaseViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(parent.getContext(), parent, R.layout.cn_delivery_order_list_footer);
    }

    @Override
    protected void onBindFooterViewHolder(BaseViewHolder holder, int position) {
        super.onBindFooterViewHolder(holder, position);
    }
}
