/*
 * Binds per-day query counts to rows that show a date label plus receipt and sign counts with
 * their short names. The left half of a row opens that day's receipt bills and the right half
 * opens its sign bills. Both go through showDetail, which wraps a fixed bill type and the entry's
 * date in a BillListSource and starts the bill list screen. Positions reach the two shared click
 * listeners through tags on the left and right views.
 */
package com.norbeto.ttk.view.lookup.query;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norbeto.ttk.R;
import com.norbeto.ttk.TTKApp;
import com.norbeto.ttk.model.Bill;
import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.query.QueryCount;
import com.norbeto.ttk.model.query.QueryDetail;
import com.norbeto.ttk.model.utils.Utility;
import com.norbeto.ttk.view.lookup.BillListActivity;
import com.norbeto.ttk.view.lookup.BillListSource;

import java.util.List;

public class QueryCountAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;

	private Context context;
	private List<QueryCount> queryCounts;
	
	/**
	 * One listener serves every row. The tag holds the adapter position set in getView, not the
	 * ListView position, so the activity's header row does not shift it.
	 */
	private View.OnClickListener leftClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			final QueryCount queryCount = queryCounts.get(position);
			
			showDetail(queryCount, Bill.BillType.Receipt);
		}
	};

	/**
	 * Same lookup as the left listener, but it opens bills of the Sign type.
	 */
	private View.OnClickListener rightClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			final QueryCount queryCount = queryCounts.get(position);
			
			showDetail(queryCount, Bill.BillType.Sign);
		}
	};
	
	public QueryCountAdapter(Context context, List<QueryCount> queryCounts) {
		this.context = context;
		this.queryCounts = queryCounts;

		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * The parameters are final so the anonymous source can capture them; nothing is queried until
	 * the source's query runs.
	 */
	public void showDetail(final QueryCount queryCount, final Bill.BillType type) {
		BillListSource billListSource = new BillListSource() {
			
			@Override
			public Bill.BillType getBillType() {
				return type;
			}
			
			@Override
			public List<QueryDetail> query() throws TTKException {
				// getBillType returns the captured type, so this fetches detail only for the half
				// that was tapped, on the entry's date.
				return TTKApp.getModel().getQueryMgr().queryDetail(QueryCountAdapter.this.context, queryCount.getDate(), getBillType());
			}

			@Override
			public boolean hasDetail() {
				// Query results open no per-bill detail screen, unlike the uploaded history
				// source.
				return false;
			}
		};
		
		BillListActivity.startActivity(context, billListSource);
	}
	
	@Override
	public int getCount() {
		// A null list is treated as having no rows.
		return queryCounts == null ? 0 : queryCounts.size();
	}

	@Override
	public QueryCount getItem(int position) {
		return queryCounts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.query_count_item, null);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();

		// Sub-views and both click listeners are set up only once per row view; recycled views
		// keep them.
		if (holder == null) {
			holder = new ViewHolder();
			holder.textViewDate = (TextView) convertView.findViewById(R.id.textViewDate);
			
			holder.textViewReceipt = (TextView) convertView.findViewById(R.id.textViewReceiptCount);
			holder.textViewReceiptName = (TextView) convertView.findViewById(R.id.textViewReceiptName);

			holder.textViewSign = (TextView) convertView.findViewById(R.id.textViewSignCount);
			holder.textViewSignName = (TextView) convertView.findViewById(R.id.textViewSignName);

			holder.leftView = convertView.findViewById(R.id.leftView);
			holder.rightView = convertView.findViewById(R.id.rightView);
			
			holder.leftView.setOnClickListener(leftClickListener);
			holder.rightView.setOnClickListener(rightClickListener);

			convertView.setTag(holder);
		}

		holder.position = position;

		final QueryCount queryCount = queryCounts.get(position);

		holder.textViewDate.setText(Utility.getDayLose(queryCount.getDate()));
		holder.textViewReceipt.setText(String.valueOf(queryCount.getReceiptCount()));
		holder.textViewSign.setText(String.valueOf(queryCount.getSignCount()));
		 
		// Both halves get the current position on each bind, because recycled row views move
		// between positions.
		holder.leftView.setTag(position);
		holder.rightView.setTag(position);
		
		// The name labels come from string resources and do not depend on the entry.
		holder.textViewReceiptName.setText(R.string.receipt_short);
		holder.textViewSignName.setText(R.string.sign_short);

		return convertView;
	}

	static class ViewHolder {
		int position;

		TextView textViewDate;
		
		TextView textViewReceipt;
		TextView textViewReceiptName;

		TextView textViewSign;
		TextView textViewSignName;

		View leftView;
		View rightView;
	}

}
