/*
 * Shows receipt and sign counts for a date range the user picks. The range starts as the last
 * seven days ending now. Either end can be changed through a date-time picker, which only updates
 * the stored date and its MM/dd label. onQuery rejects ranges longer than 30 days with a toast;
 * otherwise a background task asks the query manager for counts. The first entry of the result
 * fills the summary fields as the total, and the remaining entries go to the list adapter.
 */
package com.norbeto.ttk.view.lookup.query;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norbeto.ttk.R;
import com.norbeto.ttk.TTKApp;
import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.query.QueryCount;
import com.norbeto.ttk.view.AsyncTaskWithProgressDialog;
import com.norbeto.ttk.view.BaseActivity;
import com.norbeto.ttk.view.lookup.datepicker.DateTimePicker;
import com.norbeto.ttk.view.lookup.datepicker.SimpleDateTimePicker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class QueryCountActivity extends BaseActivity {

	private TextView textViewReceiptCount;
	private TextView textViewSignCount;

	private TextView textViewStartDate;
	private TextView textViewEndDate;

	private ListView listViewQueryCount;

	private Date startDate;
	private Date endDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.query_activity);

		textViewStartDate = (TextView) findViewById(R.id.textViewStartDate);
		textViewEndDate = (TextView) findViewById(R.id.textViewEndDate);

		textViewReceiptCount = (TextView) findViewById(R.id.textViewReceiptCount);
		textViewSignCount = (TextView) findViewById(R.id.textViewSignCount);
	
		textViewStartDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDateStartClicked(v);
			}
		});
		textViewEndDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDateEndClicked(v);
			}
		});
		
		listViewQueryCount = (ListView) findViewById(R.id.listViewQueryCount);
		// 在ListView中加入空行，将内容行加到中间，上下各空一行
		listViewQueryCount.addHeaderView(new View(this), null, true);
		listViewQueryCount.addFooterView(new View(this), null, true);
		
		// 6 × 24 × 3600 × 1000 = 518,400,000 ms back; together with today that covers seven days.
		// The trailing 1000L makes the last multiply long.
		setStartDate(new Date(System.currentTimeMillis() - 6 * 24 * 3600 * 1000L));
		setEndDate(new Date());
		// Initial query for the default range; the view argument is not used.
		onQuery(null);
	}

	/**
	 * A new formatter on each call, in the default locale. It shows only month and day, so the
	 * year never appears in the labels.
	 */
	private String format(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
		return sdf.format(date);
	}
	
	/**
	 * Keeps the field and its label in step without rerunning the query.
	 */
	public void setStartDate(Date date) {
		this.startDate = date;
		textViewStartDate.setText(format(this.startDate));
	}
	
	public void setEndDate(Date date) {
		this.endDate = date;
		textViewEndDate.setText(format(this.endDate));
	}
	
	public void onDateStartClicked(View view) {
		SimpleDateTimePicker.make(startDate, new DateTimePicker.OnDateTimeSetListener() {
			@Override
			public void DateTimeSet(Date date) {
				setStartDate(date);
			}
		}, getSupportFragmentManager()).show();
	}
	
	public void onDateEndClicked(View view) {
		SimpleDateTimePicker.make(endDate, new DateTimePicker.OnDateTimeSetListener() {
			@Override
			public void DateTimeSet(Date date) {
				setEndDate(date);
			}
		}, getSupportFragmentManager()).show();
	}
	
	public void onQuery(View view) {
		// 30 days is 2,592,000,000 ms, which is beyond int range, hence the long literal. A range
		// of exactly 30 days passes, and so does an end date before the start, whose difference is
		// negative.
		if (endDate.getTime() - startDate.getTime() > 30 * 24 * 3600 * 1000L) {
			Toast.makeText(this, "最多只能查询30天的数据", Toast.LENGTH_LONG).show();
		}
		else {
			new QueryTask(this).execute((Void) null);
		}
	}

	private class QueryTask extends AsyncTaskWithProgressDialog<Void> {

		public QueryTask(Context context) {
			super(context);
		}

		/**
		 * Filled in the background step and read in onSuccess; stays null when the query throws.
		 */
		List<QueryCount> queryCounts = null;

		@Override
		protected TTKException doInBackground(Void... params) {
			try {
				queryCounts = TTKApp.getModel().getQueryMgr().queryCount(QueryCountActivity.this, startDate.getTime(), endDate.getTime());
				return null;
			} catch (TTKException e) {
				// Calls the outer activity's speak method.
				speak("查询失败");
				return e;
			}
		}

		@Override
		protected void onSuccess() {
			if (queryCounts != null && !queryCounts.isEmpty()) {
				// Removes the first entry from the returned list, so the adapter gets only the
				// remaining rows; with a single entry its list is empty.
				QueryCount total = queryCounts.remove(0);
				
				textViewReceiptCount.setText(String.valueOf(total.getReceiptCount()));
				textViewSignCount.setText(String.valueOf(total.getSignCount()));
			}
			else {
				// A null or empty result shows zeros, and the adapter is still set; it treats null
				// as no rows.
				textViewReceiptCount.setText(String.valueOf(0));
				textViewSignCount.setText(String.valueOf(0));
			}
			listViewQueryCount.setAdapter(new QueryCountAdapter(QueryCountActivity.this, queryCounts));
		}

	}
}
