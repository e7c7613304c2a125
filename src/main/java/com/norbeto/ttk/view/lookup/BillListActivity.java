/*
 * Shows a list of bills obtained from a BillListSource that is handed over through a static field
 * before the activity starts. onCreate takes the source, titles the screen from its bill type and
 * runs the source's query on a background task with a progress dialog. On success the results go
 * into a BillListAdapter, which onQuery then filters by the typed bill code. Tapping a row opens
 * the bill's detail screen only when the source reports that it has detail. The source is kept
 * across configuration changes through onRetainCustomNonConfigurationInstance.
 */
package com.norbeto.ttk.view.lookup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norbeto.ttk.R;
import com.norbeto.ttk.model.Bill;
import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.view.AsyncTaskWithProgressDialog;
import com.norbeto.ttk.view.BaseActivity;
import com.norbeto.ttk.view.lookup.history.BillDetailActivity;

import java.util.List;

public class BillListActivity<B extends Bill> extends BaseActivity {

	/* the source is handed to the new activity
	 * through this static variable used as a tunnel
	 */
	private static BillListSource billListSourceTunnel;

	/**
	 * The tunnel holds a single source, so a second call made before the first screen's onCreate
	 * replaces the first source.
	 */
	public static void startActivity(Context context, BillListSource billListSource) {
		billListSourceTunnel = billListSource;

		Intent intent = new Intent(context, BillListActivity.class);
		context.startActivity(intent);
	}

	private EditText editTextBillCode;
	private TextView textViewQueryName;
	private ListView listViewQueryDetails;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bill_list_activity);

		editTextBillCode = (EditText)findViewById(R.id.editTextBillCode);
		textViewQueryName = (TextView)findViewById(R.id.textViewQueryName);
		listViewQueryDetails = (ListView)findViewById(R.id.listViewQueryDetails);

		// The tunnel is copied and then cleared, so it is read once; a screen rebuilt after a
		// configuration change keeps its source, and one restored in a new process has none.
		billListSource = savedInstanceState == null ? billListSourceTunnel
				: (BillListSource) getLastCustomNonConfigurationInstance();
		billListSourceTunnel = null;
		if (billListSource == null) {
			finish();
			return;
		}
		final Bill.BillType detailType = billListSource.getBillType();

		String name = getResources().getString(detailType.getListString());
		textViewQueryName.setText(name);
		setActionBarTitle(name);

		if (billListSource.hasDetail()) {
			listViewQueryDetails.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					BillListAdapter adapter = (BillListAdapter) listViewQueryDetails.getAdapter();
					Bill bill = adapter.getItem(position);
					BillDetailActivity.startActivity(BillListActivity.this, bill);
				}
			});
		}

		// The query runs on every onCreate, including after a rotation, because only the source is
		// retained and not the results.
		new QueryTask(this).execute((Void) null);
	}

	private class QueryTask extends AsyncTaskWithProgressDialog<Void> {
		List<B> queryDetails = null;

		public QueryTask(Context context) {
			super(context);
		}

		@Override
		protected TTKException doInBackground(Void... params) {
			TTKException error = null;

			try {
				// The result is stored in a field that onSuccess reads; on failure the field stays
				// null, a failure message is spoken and the exception is returned as the task
				// result.
				queryDetails = billListSource.query();
			} catch (TTKException e) {
				error = e;
				speak("查询失败");
			}

			return error;
		}

		@Override
		protected void onSuccess() {
			adapter = new BillListAdapter(BillListActivity.this, queryDetails);
			listViewQueryDetails.setAdapter(adapter);
		}
	}

	private BillListSource billListSource;

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		return billListSource;
	}

	protected List<B> query() throws TTKException {
		return billListSource.query();
	}

	private BillListAdapter adapter;

	/**
	 * Does nothing until a query has succeeded and the adapter exists; an empty code matches every
	 * bill, since contains("") is true.
	 */
	public void onQuery(View view) {
		if (adapter != null) {

			String billcode = editTextBillCode.getText().toString().trim();
			adapter.filt(billcode);
		}
	}

}
