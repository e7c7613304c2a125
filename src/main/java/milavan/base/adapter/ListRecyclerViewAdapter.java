/*
 * Loads a list of T page by page over Volley JSON requests and lays it out in a RecyclerView as
 * header rows, loaded items, one status row (loading, error or empty) and footer rows. Binding the
 * loading row calls loadNext, so scrolling to the end fetches the next page. loadNext builds the
 * request from the subclass's URL and params, and the response handler parses it through the
 * subclass and hands the result to setResultList, which appends items and updates isEnd and
 * nextIndex. A non-null request field marks a load in flight and blocks a second one; reset and
 * abortIfRequsting cancel it.
 */
package milavan.base.adapter;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import milavan.base.BaseViewHolder;
import milavan.base.CPJsonObjectRequest;
import milavan.cpsdk.CNSDK;
import milavan.module.ResultList;
import milavan.module.SimpleMsg;
import milavan.widget.LoadingErrorView;

import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

public abstract class ListRecyclerViewAdapter<T> extends BaseRecyclerViewAdapter {
	/**
	 * Cursor passed to getRequestParams; the value 0 marks the first page, so the next result
	 * replaces the list instead of appending.
	 */
	private long nextIndex;
	private ArrayList<T> list;
	/**
	 * Once true, the loading row is dropped from the count, so no further page is fetched by
	 * scrolling.
	 */
	private boolean isEnd;
	private boolean isError;
	private String errorMsg;
	private String emptyMsg;
	/**
	 * The pending page request, or null when idle; its value is what isLoading reports.
	 */
	private JsonObjectRequest request;
	private SwipeRefreshLayout swipeRefreshLayout;

	public ListRecyclerViewAdapter() {
		super();
		nextIndex = 0;
		list = new ArrayList<>();
	}

	public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
		this.swipeRefreshLayout = swipeRefreshLayout;
	}

	@Override
	public final int getItemCount() {
		// Worked example: 1 header, no footers, 3 items, not ended and no error gives 1 + 1
		// loading row + 3 = 5 rows.
		int count = 0;
		if (this.hasHeaderViewHolder()) {
			count += getHeaderViewCount();
		}
		if (this.hasFooterViewHolder()) {
			count += getFooterViewCount();
		}

		// The empty state shows only the empty row; otherwise at most one status row follows the
		// items, and an error row takes the place of the loading row.
		if (isEmpty()) {
			count++;
		} else {
			if (this.isError()) {
				count++;
			} else if (!this.isEnd()) {
				count++;
			}
			count += list.size();
		}
		return count;
	}

	@Override
	public final int getItemViewType(int position) {
		// Header and footer types carry their slot index in the low bits, flagged with 0x10000000
		// or 0x01000000 so they never collide with the small item and status codes.
		if (this.hasHeaderViewHolder() && this.isPositionInHeaderRange(position)) {
			return getViewTypeForHeader(position);
		} else if (this.hasFooterViewHolder() && this.isPositionInFooterRange(position)) {
			return getViewTypeForFooter(position);
		}

		if (this.hasHeaderViewHolder()) {
			position -= this.getHeaderViewCount();
		}

		// Position is now relative to the first item: item rows come first, then the single status
		// row (4096 empty, 1048576 error, 0 loading, 16 for items).
		if (position < list.size()) {
			return 16;
		} else if (isEmpty()) {
			return 4096;
		} else if (isError()) {
			return 1048576;
		} else if (this.isEnd()) {
			// Once ended with no error there is no status row, so any position past the items that
			// is not a footer has no type.
			throw new RuntimeException("unknown item view type for position:" + position);
		}

		return 0;
	}

	@Override
	public final BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		BaseViewHolder holder = null;
		if (this.isHeaderViewType(viewType)) {
			holder = this.createHeaderViewHolder(parent, getPositionForHeaderViewType(viewType));
			// Header and footer holders are kept out of the recycled pool.
			holder.setIsRecyclable(false);
		} else if (this.isFooterViewType(viewType)) {
			holder = this.createFooterViewHolder(parent, getPositionForFooterViewType(viewType));
			holder.setIsRecyclable(false);
		} else {
			if (viewType == 0) {
				holder = new BaseRecyclerViewAdapter.LoadingViewHolder(parent.getContext(), parent);
			} else if (viewType == 1048576) {
				holder = new BaseRecyclerViewAdapter.ErrorViewHolder(parent.getContext(), parent);
			} else if (viewType == 4096) {
				holder = new BaseRecyclerViewAdapter.EmptyViewHolder(parent.getContext(), parent);
			} else {
				holder = onCreateItemViewHolder(parent.getContext(), parent);
			}
		}
		return holder;
	}

	@Override
	public final void onBindViewHolder(BaseViewHolder holder, int position) {
		if (isPositionInHeaderRange(position)) {
			onBindHeaderViewHolder(holder, position);
		} else if (isPositionInFooterRange(position)) {
			onBindFooterViewHolder(holder, getOffsetForFootPosition(position));
		} else {
			switch (this.getItemViewType(position)) {
			// Binding the loading row starts the next page; loadNext returns false while a request
			// is pending, so rebinding does not send a duplicate.
			case 0: // load next
				this.loadNext();
				break;
			case 1048576:
				((BaseRecyclerViewAdapter.ErrorViewHolder) holder).setRetry(this.errorMsg, new LoadingErrorView.LoadRetry() {

					@Override
					public void loadRetry(View view) {
						// retry clears the error, which brings the loading row back, and its bind
						// calls loadNext again for the same nextIndex.
						retry();
					}
				});
				break;
			case 4096:
				((BaseRecyclerViewAdapter.EmptyViewHolder) holder).setEmptyText(this.emptyMsg);
				break;
			case 16:
				// Subtracting the header count gives the subclass an index straight into the list.
				this.onBindItemViewHolder(holder, position - this.getHeaderViewCount());
				break;
			}
		}
	}

	@Override
	public final long getItemId(int position) {
		// Ids are the positions themselves, so an item's id changes when rows shift.
		return position;
	}

	protected void setResultList(ResultList<T> resultList) {
		if (nextIndex == 0) {
			// 在刷新并且新的第一页数据到来时候，清除已有的
			list.clear();
		}
		// A null result keeps isEnd and nextIndex as they were and shows the error row. The list is
		// still cleared on the first page.
		if (resultList != null) {
			// The default sortList just appends; a subclass may override it to merge or reorder.
			this.sortList(list, resultList.getListData());
			this.isEnd = resultList.isEnd();
			this.nextIndex = resultList.getNextIndex();
		} else {
			this.isError = true;
		}
		this.notifyDataSetChanged();
	}

	public List<T> getList() {
		// Read-only view over the live list, so later changes to the adapter show through it.
		return Collections.unmodifiableList(list);
	}

	protected boolean isEmpty() {
		// Any footer suppresses the empty row: an ended, empty list with footers shows only
		// headers and footers.
		return this.isEnd && list.size() == 0 && this.getFooterViewCount() == 0;
	}

	public boolean isLoading() {
		return request != null;
	}

	public boolean isEnd() {
		return isEnd;
	}

	public boolean isError() {
		return isError;
	}

	public void setEnd(boolean isEnd) {
		this.isEnd = isEnd;
	}

	public long getNextIndex() {
		return nextIndex;
	}

	public void setEmptyMsg(String emptyMsg) {
		this.emptyMsg = emptyMsg;
	}

	public void setError(String msg) {
		isError = true;
		this.errorMsg = msg;
		this.notifyDataSetChanged();
	}

	public void retry() {
		isError = false;
		this.notifyDataSetChanged();
	}

	/**
	 * With clearPreData true the list is emptied and the loading row reappears, whose bind fetches
	 * page 0; with false the old items stay visible while page 0 loads with the spinner on, and
	 * setResultList clears them when it arrives because nextIndex is 0.
	 */
	public void reset(boolean clearPreData) {
		this.abortIfRequsting();
		this.errorMsg = null;
		this.nextIndex = 0;
		isError = false;
		if (clearPreData) {
			this.list.clear();
			this.isEnd = false;
			this.notifyDataSetChanged();
		} else {
			this.loadNext();
			if (swipeRefreshLayout != null) {
				swipeRefreshLayout.setRefreshing(true);
			}
		}
	}

	@Override
	public void onViewRecycled(BaseViewHolder holder) {
		super.onViewRecycled(holder);
	}

	public void abortIfRequsting() {
		if (request != null) {
			// Cancels only this adapter's own request in the shared queue.
			request.cancel();
			request = null;
		}
	}

	/**
	 * Removes only the first element equal to t; the adapter position is its index plus the header
	 * count.
	 */
	public void removeItem(T t) {
		int position = -1;
		for (int i = 0; i < this.list.size(); i++) {
			if (this.list.get(i).equals(t)) {
				position = i;
				break;
			}
		}
		if (position > -1) {
			this.list.remove(position);
			position += this.getHeaderViewCount();
			this.notifyItemRemoved(position);
		}
	}

	public void insertItem(T t) {
		this.insertItem(t, list == null ? 0 : list.size());
	}

	public void insertItems(List<T> ts, int position) {
		// position is an index into the item list, not an adapter position.
		list.addAll(position, ts);
		notifyDataSetChanged();
	}

	public void insertItem(T t, int position) {
		if (t != null) {
			list.add(position, t);
			// Appending at the end refreshes everything; inserting elsewhere notifies one row,
			// shifted by the header count.
			if (position == list.size() - 1) {
				notifyDataSetChanged();
			} else {
				notifyItemInserted(this.getHeaderViewCount() + position);
			}
		}
	}

	public void clearItems() {
		// No notify is sent here, so the caller must refresh the view.
		this.list.clear();
	}

	/**
	 * 载入下一页数据
	 */
	public boolean loadNext() {
		return loadNext(nextIndex);
	}

	protected boolean loadNext(long next) {
		// At most one request at a time, and none when the subclass gives no URL.
		if (this.request == null && !TextUtils.isEmpty(this.getResponseUrl())) {
			request = CPJsonObjectRequest.generatorLKJsonObjectRequest(this.getResponseUrl(),
					this.getRequestParams(next), new CPJsonObjectRequest.RequestHandler() {

						@Override
						public void onResponseSuccess(JSONObject response) {
							// Cleared before setResultList so isLoading reports false and the next
							// bind of the loading row can start the following page.
							request = null;
							ResultList<T> list = parseJSONObject2ResultList(response);
							setResultList(list);
							onRequestFinished();
						}

						@Override
						public void onResponseFailed(SimpleMsg simpleMsg) {
							request = null;
							// nextIndex is left unchanged, so a retry asks for the same page
							// again.
							setError(simpleMsg.getMsg());
							onRequestFinished();
						}
					});
			// 设置请求标签
			request.setTag("adapt_request");
			// Caching is off so a refresh always reaches the network; each page load also asks the
			// location service to update.
			request.setShouldCache(false);
			CNSDK.instance().requestQueue().add(request);
			CNSDK.instance().locationService().updateLocation();
			return true;
		}
		return false;
	}

	/**
	 * Receives the cursor from the last result, or 0 for the first page.
	 */
	abstract protected TreeMap<String, String> getRequestParams(long next);

	abstract protected String getResponseUrl();

	protected void sortList(ArrayList<T> list, T[] newCommings) {
		if (newCommings != null && newCommings.length > 0) {
			list.addAll(Arrays.asList(newCommings));
		}
	}

	abstract protected ResultList<T> parseJSONObject2ResultList(JSONObject response);

	abstract protected void onBindItemViewHolder(BaseViewHolder viewholder, int realPosition);

	abstract protected BaseViewHolder onCreateItemViewHolder(Context context, ViewGroup parent);

	// for Header View
	protected int getHeaderViewCount() {
		return 0;
	}

	/**
	 * @param parent
	 *            The ViewGroup new view will be added to
	 * @param headPositon
	 *            the head index
	 * @return the BaseViewHolder
	 */
	protected BaseViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headPositon) {
		return null;
	}

	protected void onBindHeaderViewHolder(BaseViewHolder holder, int headPositon) {

	}

	private int getPositionForHeaderViewType(int viewType) {
		// The mask clears both flag bits to recover the slot: header slot 2 is type 0x10000002,
		// and 0x10000002 & 0xEEFFFFFF = 2.
		return viewType & 0xEEFFFFFF;
	}

	private boolean isHeaderViewType(int viewType) {
		// True only when the header flag is set and the footer flag is clear.
		return hasHeaderViewHolder() && (viewType & 0x11000000) == 0x10000000;
	}

	private int getViewTypeForHeader(int position) {
		return 0x10000000 | position;
	}

	private boolean isPositionInHeaderRange(int position) {
		// Headers occupy adapter positions 0 through count - 1.
		return this.getHeaderViewCount() > position;
	}

	private boolean hasHeaderViewHolder() {
		return this.getHeaderViewCount() > 0;
	}

	private BaseViewHolder createHeaderViewHolder(ViewGroup parent, int headPositon) {
		BaseViewHolder viewHolder = onCreateHeaderViewHolder(parent, headPositon);
		if (viewHolder == null) {
			throw new RuntimeException("postion = " + headPositon + ":HeaderViewHolder can't be null");
		}
		return viewHolder;
	}

	// for Footer View
	protected int getFooterViewCount() {
		return 0;
	}

	private int getOffsetForFootPosition(int position) {
		// Example: 1 header and 3 items, so position 4 gives offset 0, the first footer slot.
		return position - this.getHeaderViewCount() - list.size();
	}

	private boolean isFooterViewType(int viewType) {
		return hasFooterViewHolder() && (viewType & 0x11000000) == 0x01000000;
	}

	private int getPositionForFooterViewType(int viewType) {
		return viewType & 0xEEFFFFFF;
	}

	private int getViewTypeForFooter(int position) {
		int offsetForFootPositon = getOffsetForFootPosition(position);
		if (offsetForFootPositon < 0) {
			throw new RuntimeException("unknown footer view type for position:" + position);
		}

		return 0x01000000 | offsetForFootPositon;
	}

	private boolean isPositionInFooterRange(int position) {
		int offsetForFootPositon = getOffsetForFootPosition(position);
		// Footer slots run from offset 0 up to the footer count minus one.
		return offsetForFootPositon >= 0 && this.getFooterViewCount() > offsetForFootPositon;
	}

	private boolean hasFooterViewHolder() {
		return this.getFooterViewCount() > 0;
	}

	private BaseViewHolder createFooterViewHolder(ViewGroup parent, int footPositon) {
		BaseViewHolder viewHolder = onCreateFooterViewHolder(parent, footPositon);
		if (viewHolder == null) {
			throw new RuntimeException("postion = " + footPositon + ":FooterViewHolder can't be null");
		}
		return viewHolder;
	}

	/**
	 * 
	 * @param parent
	 *            The ViewGroup new view will be added to
	 * @param footPositon
	 *            the foot index
	 * @return the BaseViewHolder
	 */
	protected BaseViewHolder onCreateFooterViewHolder(ViewGroup parent, int footPositon) {
		return null;
	}

	protected void onBindFooterViewHolder(BaseViewHolder holder, int footPositon) {

	}

	/**
	 * 请求回来后的回调
	 */
	protected void onRequestFinished() {
		// Runs after both success and failure, so a subclass that overrides it should call super
		// to keep the spinner stopping.
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setRefreshing(false);
		}
	}

}
