/*
 * Adapter that keeps the full bill list plus a filtered copy, which is what the list view shows.
 * filt rebuilds the copy from the full list, keeping bills whose code contains the given text, and
 * then notifies the view. Each row shows the bill's formatted date and code, and recycled rows
 * reuse their view holders.
 */
package com.norbeto.ttk.view.lookup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norbeto.ttk.R;
import com.norbeto.ttk.model.Bill;
import com.norbeto.ttk.model.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class BillListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater = null;

	private List<Bill> queryDetails;
	private List<? extends Bill> originalQueryDetails;

	public BillListAdapter(Context context, List<? extends Bill> queryDetails) {
		this.context = context;
		this.originalQueryDetails = queryDetails;
		// The shown list is a copy, so filtering never changes the caller's list; the original
		// reference stays the source for every filter.
		this.queryDetails = new ArrayList<Bill>(queryDetails);
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Filtering always starts from the full list, so a wider filter brings rows back. Example:
	 * with codes "123" and "456", the filter "2" keeps "123", and a later filter "" keeps both.
	 */
	public void filt(String billcode){
		queryDetails = new ArrayList<Bill>();
		for (Bill queryDetail : originalQueryDetails) {
			if (queryDetail.getBillCode().contains(billcode)) {
				queryDetails.add(queryDetail);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return queryDetails == null ? 0 : queryDetails.size();
	}

	@Override
	public Bill getItem(int position) {
		return queryDetails.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		TextView textViewDate;
		TextView textViewBillCode;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.query_detail_item, null);
		}

		// The holder is cached in the view's tag, so a recycled row skips the findViewById
		// lookups.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new ViewHolder();

			holder.textViewDate = (TextView) convertView.findViewById(R.id.textViewDate);
			holder.textViewBillCode = (TextView) convertView.findViewById(R.id.textViewBillCode);

			convertView.setTag(holder);
		}

		Bill queryDetail = this.queryDetails.get(position);

		holder.textViewDate.setText(Utility.getTimeFull(queryDetail.getDate()));
		holder.textViewBillCode.setText(queryDetail.getBillCode());

		return convertView;
	}

}
