/*
 * Binds history count entries to rows that show the bill type's name, the bill count and a day
 * label for the date. Tapping a row's date area opens a date-time picker seeded with the entry's
 * date. The chosen date is written into that entry object and the list is redrawn, so the list
 * passed in is edited directly. Rows are recycled through a ViewHolder kept in the row view's tag,
 * and the date area's tag holds the current position so one shared listener can find the entry.
 */
package com.norbeto.ttk.view.lookup.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norbeto.ttk.R;
import com.norbeto.ttk.model.history.HistoryCount;
import com.norbeto.ttk.model.utils.Utility;
import com.norbeto.ttk.view.BaseActivity;
import com.norbeto.ttk.view.lookup.datepicker.DateTimePicker;
import com.norbeto.ttk.view.lookup.datepicker.SimpleDateTimePicker;

import java.util.Date;
import java.util.List;

public class UploadedAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	
	private BaseActivity context;
	private List<HistoryCount> historyCounts;
	
	/**
	 * One listener serves every row. The position comes from the clicked view's tag, which is
	 * reset on each bind, so a recycled row resolves to the entry it currently shows.
	 */
	private View.OnClickListener dateClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			
			final HistoryCount historyCount = historyCounts.get(position);
			
			// The picker needs the activity's support fragment manager, which is why the context
			// is typed as BaseActivity rather than Context.
			SimpleDateTimePicker.make(new Date(historyCount.getDate()), new DateTimePicker.OnDateTimeSetListener() {
				@Override
				public void DateTimeSet(Date date) {
					historyCount.setDate(date.getTime());
					// Redraws the rows so the day label shows the new date.
					notifyDataSetChanged();
				}
			}, context.getSupportFragmentManager()).show();
		}
	};

	public UploadedAdapter(BaseActivity context, List<HistoryCount> historyCounts) {
		this.context = context;
		this.historyCounts = historyCounts;

		inflater =(LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list is treated as having no rows.
		return historyCounts == null ? 0 : historyCounts.size();
	}

	@Override
	public HistoryCount getItem(int position) {
		return historyCounts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.histroy_uploaded_item, null);
		}
		
		// Sub-views are looked up and the listener attached only once per row view; later binds
		// only refresh text and tags.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			
			holder.billCodeType = (TextView) convertView.findViewById(R.id.billCodeType);
			holder.textViewBillCount =  (TextView) convertView.findViewById(R.id.textViewBillCount);
			holder.textViewDate = (TextView) convertView.findViewById(R.id.textViewDate);
			
			holder.containerDate =  convertView.findViewById(R.id.containerDate);
			holder.containerDate.setOnClickListener(dateClickListener);

			convertView.setTag(holder);
		}
		
		holder.position = position;
		final HistoryCount historyCount = historyCounts.get(position);
		
		// The bill type supplies a string resource id, which is resolved through the activity.
		holder.billCodeType.setText(context.getString(historyCount.getBillMgr().getBillType().getLongString()));
		holder.textViewBillCount.setText(String.valueOf(historyCount.getCount()));
		holder.textViewDate.setText(Utility.getDayLose(historyCount.getDate()));

		// Must be reset on every bind, because recycled row views move between positions.
		holder.containerDate.setTag(position);
		
		return convertView;
	}
	
	static class ViewHolder {
		int position;
		TextView billCodeType;
		TextView textViewBillCount;
		TextView textViewDate;

		View containerDate;
	}
}
