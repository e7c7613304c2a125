package milavan.base.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import milavan.base.CPJsonObjectRequest;
import milavan.cpsdk.CNSDK;
import milavan.cpsdk.R;
import milavan.module.ResultList;
import milavan.module.SimpleMsg;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * This class represents a volley-based paged list adapter.
 *
 * @param <T> type of the data item.
 */
public abstract class BasicAdapter<T extends Parcelable> extends BaseAdapter
        implements CPJsonObjectRequest.RequestHandler {
    /**
     * constant error item
     */
    public static final Object ERROR_ITEM = "ERROR";

    /**
     * Sentinels are compared by identity, so only these exact instances count as markers even if a
     * string with equal text appears.
     */
    private static final Object LOADING_ITEM = "LOADING";

    private static final Object PENDING_ITEM = "PENDING";

    private static final Object EMPTY_ITEM = "EMPTY";

    // stores list of the currently loaded items.
    private final ArrayList<T> list = new ArrayList<T>();

    // used to mark whether we are about to load the next page.
    private boolean pending;

    // stores error if there is any.
    private Object error;

    // stores current request.
    private JsonObjectRequest request;

    // stores index of the next page to be loaded.
    private long nextStartIndex;

    // stores the number of records per-page.
    private int recordCount;

    // points to current Context.
    private Context context;

    // used to mark whether this is the last page.
    private boolean isEnd;

    /**
     * Constructs a basic adapter.
     *
     * @param context current context
     */
    public BasicAdapter(final Context context) {
        this.context = context;
    }

    /**
     * Gets the currently loaded items.
     *
     * @return unmodifiable list of the loaded items.
     */
    public List<T> getList() {
        return Collections.unmodifiableList(list);
    }

    /**
     * Gets the number of items per page.
     *
     * @return number of items per page.
     */
    public int getRecordCount() {
        return recordCount;
    }

    /**
     * Pending state marker.
     *
     * @return the pending state.
     */
    public boolean isPending() {
        return pending;
    }

    @Override
    public boolean isEmpty() {
        // Empty means the last page has arrived with no items; an unloaded list is not empty.
        return isEnd && list.size() == 0;
    }

    public boolean isEnd() {
        return isEnd;
    }

    /**
     * Adds one trailing row for the pending, loading or error marker, or for the next page to
     * load; a finished empty list shows a single empty row.
     */
    @Override
    public int getCount() {
        if (pending) {
            return list.size() + 1;
        } else if (request != null) {
            return list.size() + 1;
        } else if (!isEmpty()) {
            if (error != null) {
                return list.size() + 1;
            } else {
                // e.g. 20 items not at the end give 21 rows, the last of which triggers the next
                // load when drawn.
                return list.size() + (isEnd() ? 0 : 1);
            }
        }

        return 1;
    }

    /**
     * Positions past the loaded items map to one marker, checked in priority order pending, error,
     * request in flight, empty, then loading.
     */
    @Override
    public Object getItem(int position) {
        if (position < list.size()) {
            return list.get(position);
        } else if (isPending()) {
            return PENDING_ITEM;
        } else if (error != null) {
            return ERROR_ITEM;
        } else if (request != null) {
            return LOADING_ITEM;
        } else if (isEmpty()) {
            return EMPTY_ITEM;
        } else {
            return LOADING_ITEM;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    /**
     * Type 0 for data rows, 1 for all marker rows, matching getViewTypeCount of 2.
     */
    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (item instanceof Parcelable) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        Object item = getItem(position);
        // Error rows stay enabled so they can be clicked to retry.
        return (!(item == LOADING_ITEM || item == PENDING_ITEM || item == EMPTY_ITEM));
    }

    /**
     * Drawing the loading row starts the next page load, so scrolling to the end drives paging.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        View view;
        if (item instanceof Parcelable) {
            view = getView((T) item, convertView, parent, position);
        } else if (item == LOADING_ITEM) {
            if (request == null) {
                loadNextPage();
            }

            view = getLoadingView(parent);
        } else if (item == PENDING_ITEM) {
            view = getPendingView(parent);
        } else if (item == ERROR_ITEM) {
            view = getErrorView(parent);
        } else {
            view = getEmptyView(parent);
        }

        return view;
    }

    /**
     * to get parsed view
     *
     * @param item         be used to paint view
     * @param convertView  converted view
     * @param parent       parent view
     * @param itemPosition position
     * @return created view
     */
    protected abstract View getView(T item, View convertView, ViewGroup parent, int itemPosition);

    /**
     * get inflated view
     *
     * @param parent parent view
     * @return inflated view
     */
    protected View getLoadingView(ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.cn_loading_item,
                parent, false);
    }

    /**
     * get pending view
     *
     * @param parent parent view
     * @return created view
     */
    protected View getPendingView(ViewGroup parent) {
        return getLoadingView(parent);
    }

    /**
     * get error view
     *
     * @param parent parent view
     * @return created view
     */
    protected View getErrorView(ViewGroup parent) {
        View errorView = LayoutInflater.from(context).inflate(
                R.layout.cn_error_item, parent, false);
        errorView.setOnClickListener(errorRetry);
        return errorView;
    }

    /**
     * get empty view
     *
     * @param parent parent view
     * @return created view
     */
    protected View getEmptyView(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.cn_empty_item,
                parent, false);

        ((TextView) view.findViewById(android.R.id.empty))
                .setText(getEmptyText());

        return view;
    }

    /**
     * get empty text
     *
     * @return empty text
     */
    protected String getEmptyText() {
        return "列表为空";
    }

    /**
     * to produce request
     *
     * @param startIndex the index to start requesting;
     * @return request url for the given index
     */
    protected abstract String getRequest(long startIndex);

    /**
     * to parse jsonObject to result list
     *
     * @param arg0 JSON Object
     * @return converted resultList
     */
    protected abstract ResultList<T> parseJSONObject2ResultList(JSONObject arg0);

    public void loadNextPage() {
        if (request == null) {
            // A positive next index from the server wins; otherwise the count of loaded items is
            // the start offset.
            long startIndex = nextStartIndex > 0 ? nextStartIndex : list.size();
            request = CPJsonObjectRequest.generatorLKJsonObjectRequest(
                    getRequest(startIndex), null, this);
            if (request != null) {
                request.setTag(request);
                requestQueue().add(request);
            }

            // When no request could be built, the pending state is set on a later message loop
            // turn, not inside the current getView or notify call.
            if (request == null) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        pending = true;
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * Only acts when an error is stored; clearing it first lets getItem fall through to the
     * loading row.
     */
    public void retry() {
        if (error != null) {
            error = null;
            loadNextPage();
            notifyDataSetChanged();
        }
    }

    /**
     * Cancels any in-flight request and returns to the unloaded state; the next draw of the
     * loading row starts from index 0.
     */
    public void reset() {
        if (request != null) {
            requestQueue().cancelAll(request);
        }

        request = null;
        pending = false;
        error = null;

        list.clear();

        recordCount = 0;
        nextStartIndex = 0;
        isEnd = false;
        notifyDataSetChanged();
    }

    public Object getError() {
        return error;
    }

    public void setError(Object err) {
        pending = false;
        error = err;
        notifyDataSetChanged();
    }

    public void setDone() {
        if (request != null) {
            requestQueue().cancelAll(request);
        }
        request = null;
        pending = false;
        error = null;

        isEnd = true;
        notifyDataSetChanged();
    }

    /**
     * Clears data and marks the end, so isEmpty becomes true and the empty row shows.
     */
    public void setEmpty() {
        list.clear();
        recordCount = 0;
        nextStartIndex = 0;
        setDone();
    }

    private RequestQueue requestQueue() {
        return CNSDK.instance().requestQueue();
    }

    /**
     * save view state
     *
     * @return the saved state
     */
    public Bundle saveinstanceState() {
        // Only an error flag is saved, not the error object; the request in flight and pending
        // state are not kept.
        Bundle bundle = new Bundle();
        if (error != null) {
            bundle.putBoolean("error", true);
        }
        bundle.putParcelableArrayList("getListData", list);
        bundle.putInt("recordCount", recordCount);
        bundle.putBoolean("isEnd", isEnd);
        bundle.putLong("nextStartIndex", nextStartIndex);
        return bundle;
    }

    /**
     * restore view state
     *
     * @param bundle saved bundle
     */
    public void restoreinstanceState(Bundle bundle) {
        // A restored error is the Boolean true instead of the message, which only matters for
        // non-null checks.
        if (bundle.getBoolean("error")) {
            error = true;
        }
        list.clear();
        ArrayList<T> alist = bundle
                .getParcelableArrayList("getListData");
        list.addAll(alist);
        recordCount = bundle.getInt("recordCount");
        isEnd = bundle.getBoolean("isEnd");
        nextStartIndex = bundle.getLong("nextStartIndex");
    }

    @Override
    public void onResponseSuccess(JSONObject json) {
        ResultList<T> arr = parseJSONObject2ResultList(json);
        if (arr == null) {
            Log.e("adapter", "ResultList.List is not found in response");
            // don't treat this like an error; just stop loading further pages.
            isEnd = true;
        } else {
            // The page is appended; recordCount keeps the last non-empty page size.
            list.addAll(Arrays.asList(arr.getListData()));
            int rc = arr.getListData().length;
            if (rc > 0) {
                recordCount = rc;
            }

            isEnd = arr.isEnd();
            nextStartIndex = arr.getNextIndex();
        }

        error = null;
        request = null;
        notifyDataSetChanged();
    }

    @Override
    public void onResponseFailed(SimpleMsg errorMsg) {
        request = null;
        // Storing the message makes the error row appear after the loaded items.
        error = errorMsg.getMsg();
        notifyDataSetChanged();
    }

    public void insert(T t, int position) {
        list.add(position, t);
        notifyDataSetChanged();
    }

    public void remove(T t) {
        list.remove(t);
        notifyDataSetChanged();
    }

    private final View.OnClickListener errorRetry = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            retry();
        }
    };
}
