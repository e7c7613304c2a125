/*
 * Adapter for a RecyclerView that loads its whole item list with one Volley request per refresh
 * and lays out rows as headers, then items, then footers. reset cancels any running request,
 * starts getData and turns the swipe-refresh indicator on. The success handler parses the JSON and
 * replaces the list, and both outcomes end in onRequestFinished, which turns the indicator off.
 * Header and footer view types combine a flag bit with the row's index so onCreateViewHolder can
 * decode which header or footer to build.
 */
package milavan.base.adapter;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ViewGroup;

import milavan.base.BaseViewHolder;
import milavan.base.CPJsonObjectRequest;
import milavan.cpsdk.CNSDK;
import milavan.module.ResultList;
import milavan.module.SimpleMsg;

import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

public abstract class GroupRecyclerViewAdapter<T> extends BaseRecyclerViewAdapter {
    /**
     * Items in display order; an index into this list is an adapter position minus the header
     * count.
     */
    private ArrayList<T> list = new ArrayList<T>();

    protected abstract BaseViewHolder onCreateItemViewHolder(Context context, ViewGroup parent);

    protected abstract void onBindItemViewHolder(BaseViewHolder holder, int position);

    protected abstract String getResponseUrl();

    protected abstract TreeMap<String, String> getRequestParams();

    protected abstract ResultList<T> parseJSONObject2ResultList(JSONObject response);

    private JsonObjectRequest request;
    private SwipeRefreshLayout swipeRefreshLayout;

    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    /**
     * Shows the given items at once, then reset starts a request whose successful result replaces
     * them.
     */
    public void setData(T[] items) {
        list.clear();
        sortList(list, items);
        notifyDataSetChanged();
        reset();
    }

    /**
     * The default appends in array order, and null or empty input adds nothing; overrides can
     * reorder the items while copying them.
     */
    protected void sortList(ArrayList<T> list, T[] items) {
        if (items != null && items.length > 0) {
            list.addAll(Arrays.asList(items));
        }
    }

    protected int getHeaderViewCount() {
        return 0;
    }

    protected int getFooterViewCount() {
        return 0;
    }


    /**
     * Headers and footers are counted only when their hooks return more than zero; e.g. 2 headers,
     * 5 items and 1 footer give 8 rows.
     */
    @Override
    public final int getItemCount() {
        return list.size() + (hasHeaderViewHolder() ? getHeaderViewCount() : 0)
                + (hasFooterViewHolder() ? getFooterViewCount() : 0);
    }

    @Override
    public final int getItemViewType(int position) {
        // With 2 headers, 5 items and 1 footer: position 1 gives HEADER_TYPE|1, position 7 has
        // footer offset 7-2-5=0 and gives FOOTER_TYPE, position 3 maps to list index 1 and gives
        // ITEM_ID. Positions past all rows throw.
        if (hasHeaderViewHolder() && isPositionInHeaderRange(position)) {
            return getViewTypeForHeader(position);
        }

        if (hasFooterViewHolder() && isPositionInFooterRange(position)) {
            return getViewTypeForFooter(position);
        }

        int offsettedPosition = position;
        if (hasHeaderViewHolder()) {
            offsettedPosition -= getHeaderViewCount();
        }

        if (offsettedPosition < list.size()) {
            return BaseRecyclerViewAdapter.ITEM_ID;
        }

        throw new RuntimeException("unknown item view type for position:" + offsettedPosition);
    }

    @Override
    public final BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder;

        // Each header and footer has its own view type, so its index is decoded from the type.
        // These holders are marked non-recyclable so RecyclerView keeps them out of its recycled
        // pool.
        if (isHeaderViewType(viewType)) {
            int headerPosition = getPositionForHeaderViewType(viewType);
            viewHolder = createHeaderViewHolder(parent, headerPosition);
            viewHolder.setIsRecyclable(false);
        } else if (isFooterViewType(viewType)) {
            int footerPosition = getPositionForFooterViewType(viewType);
            viewHolder = createFooterViewHolder(parent, footerPosition);
            viewHolder.setIsRecyclable(false);
        } else {
            viewHolder = onCreateItemViewHolder(parent.getContext(), parent);
        }

        return viewHolder;
    }

    @Override
    public final void onBindViewHolder(BaseViewHolder holder, int position) {
        // No hasHeaderViewHolder check is needed: with a header count of 0 no position is below
        // it. Footers get their index among footers and items get their list index.
        if (isPositionInHeaderRange(position)) {
            onBindHeaderViewHolder(holder, position);
        } else if (isPositionInFooterRange(position)) {
            onBindFooterViewHolder(holder, this.getOffsetForFootPosition(position));
        } else {
            switch (getItemViewType(position)) {
                case BaseRecyclerViewAdapter.ITEM_ID:
                    onBindItemViewHolder(holder, position - getHeaderViewCount());
                    break;
            }
        }

    }

    @Override
    public final long getItemId(int position) {
        // Ids are adapter positions, so an id belongs to a row slot rather than to a data item.
        return position;
    }


    // replaces the list with the given result
    protected void setResultList(ResultList<T> resultList) {
        // A null result keeps the current items, yet observers are still notified.
        if (resultList != null) {
            list.clear();
            sortList(list, resultList.getListData());
        }
        notifyDataSetChanged();
    }

    public List<T> getList() {
        return Collections.unmodifiableList(list);
    }

    /**
     * position is a list index, not an adapter position. Null items are ignored, and an
     * out-of-range index throws from ArrayList.set.
     */
    public void updateItem(T t, int position) {
        if (t != null) {
            list.set(position, t);
            notifyDataSetChanged();
        }
    }

    // to update list
    public void reset() {
        // Cancelling first clears the held request, so getData, which starts only when none is
        // held, issues a fresh one.
        abortIfRequsting();
        getData();
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(true);
    }

    /**
     * Cancels only this adapter's own request, leaving other group_request requests untouched.
     */
    public void abortIfRequsting() {
        if (request != null) {
            // Volley does not deliver a response for a cancelled request, so neither handler below
            // runs for it.
            request.cancel();
            request = null;
        }
    }

    /**
     * Returns whether a request was started; a call during a running load returns false and
     * changes nothing.
     */
    public boolean getData() {
        if (request == null) {
            request = CPJsonObjectRequest.generatorLKJsonObjectRequest(getResponseUrl(), getRequestParams(),
                    new CPJsonObjectRequest.RequestHandler() {
                        @Override
                        public void onResponseSuccess(JSONObject data) {
                            // The field is cleared on both outcomes so the next getData call can
                            // start a new request.
                            request = null;

                            // to parse jsonData to List<T>
                            ResultList<T> list = parseJSONObject2ResultList(data);
                            setResultList(list);
                            onRequestFinished();
                        }

                        @Override
                        public void onResponseFailed(SimpleMsg errorMsg) {
                            request = null;
                            onRequestFinished();
                        }
                    });
            request.setTag("group_request");
            // Caching is off so each refresh fetches from the network rather than reusing a cached
            // response.
            request.setShouldCache(false);//to update
            CNSDK.instance().requestQueue().add(request);
            //更新位置
            CNSDK.instance().locationService().updateLocation();
            return true;
        } else {
            return false;
        }
    }

    private int getPositionForHeaderViewType(int viewType) {
        return viewType & ~HEADER_FOOTER_TYPE_MASK;
    }

    /**
     * A subclass whose header count is above zero must return a holder here, because the default
     * null makes createHeaderViewHolder throw.
     */
    protected BaseViewHolder onCreateHeaderViewHolder(ViewGroup parent, int postion) {
        return null;
    }

    protected void onBindHeaderViewHolder(BaseViewHolder holder, int position) {

    }

    private boolean isHeaderViewType(int viewType) {
        return hasHeaderViewHolder() && (viewType & HEADER_FOOTER_TYPE_MASK) == HEADER_TYPE;
    }

    private int getViewTypeForHeader(int position) {
        // E.g. header position 2 gives 0x10000002; getPositionForHeaderViewType masks the flag off
        // and gets 2 back.
        return HEADER_TYPE | position;
    }

    private boolean isPositionInHeaderRange(int position) {
        return getHeaderViewCount() > position;
    }

    private boolean hasHeaderViewHolder() {
        return getHeaderViewCount() > 0;
    }

    private BaseViewHolder createHeaderViewHolder(ViewGroup parent, int postion) {
        BaseViewHolder viewHolder;
        viewHolder = onCreateHeaderViewHolder(parent, postion);

        if (viewHolder == null) {
            throw new RuntimeException("postion = " + postion + ":HeaderViewHolder can't be null");
        }
        return viewHolder;
    }

    private int getOffsetForFootPosition(int position) {
        // Turns an adapter position into an index among footers; the result is negative for header
        // and item rows.
        return position - getHeaderViewCount() - list.size();
    }

    private boolean isFooterViewType(int viewType) {
        return hasFooterViewHolder() && (viewType & HEADER_FOOTER_TYPE_MASK) == FOOTER_TYPE;
    }

    private int getPositionForFooterViewType(int viewType) {
        return viewType & ~HEADER_FOOTER_TYPE_MASK;
    }

    private int getViewTypeForFooter(int position) {
        int positionOffset = getOffsetForFootPosition(position);

        if (positionOffset < 0) {
            throw new RuntimeException("unknown footer view type for position:" + position);
        }
        return FOOTER_TYPE | positionOffset;
    }

    private boolean isPositionInFooterRange(int position) {
        int positionOffset = getOffsetForFootPosition(position);

        return positionOffset >= 0 && getFooterViewCount() > positionOffset;
    }

    private boolean hasFooterViewHolder() {
        return getFooterViewCount() > 0;
    }

    private BaseViewHolder createFooterViewHolder(ViewGroup parent, int postion) {
        BaseViewHolder viewHolder;
        viewHolder = onCreateFooterViewHolder(parent, postion);

        if (viewHolder == null) {
            throw new RuntimeException("postion = " + postion + ":FooterViewHolder can't be null");
        }
        return viewHolder;
    }

    /**
     * A positive footer count needs this overridden, because the default null makes
     * createFooterViewHolder throw.
     */
    protected BaseViewHolder onCreateFooterViewHolder(ViewGroup parent, int postion) {
        return null;
    }

    protected void onBindFooterViewHolder(BaseViewHolder holder, int position) {

    }

    protected void onRequestFinished() {
        // Runs after both success and failure, so the refresh indicator that reset turned on is
        // turned off.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onViewRecycled(BaseViewHolder holder) {
        super.onViewRecycled(holder);
    }
}
