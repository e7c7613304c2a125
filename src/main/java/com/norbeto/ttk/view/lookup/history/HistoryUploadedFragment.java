/*
 * Lists the history of uploaded bills as count entries, each tied to a bill manager and a date. A
 * background task fetches the entries from the shared history manager and hands them to an
 * UploadedAdapter. Tapping an entry builds a BillListSource on the spot and opens the bill list
 * screen with it. That source's query loads the entry's uploaded bills for its date and sorts
 * them.
 */
package com.norbeto.ttk.view.lookup.history;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norbeto.ttk.R;
import com.norbeto.ttk.TTKApp;
import com.norbeto.ttk.model.Bill;
import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.history.HistoryCount;
import com.norbeto.ttk.model.history.HistoryMgr;
import com.norbeto.ttk.view.AsyncTaskWithProgressDialog;
import com.norbeto.ttk.view.BaseActivity;
import com.norbeto.ttk.view.lookup.BillListActivity;
import com.norbeto.ttk.view.lookup.BillListSource;

import java.util.Collections;
import java.util.List;

public class HistoryUploadedFragment extends Fragment {
	
	private ListView listViewHistoryUploaded;
	
	private HistoryMgr historyMgr;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.history_uploaded_fragment, container, false);
		
		listViewHistoryUploaded = (ListView) rootView.findViewById(R.id.listViewHistoryUploaded);

		listViewHistoryUploaded.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				UploadedAdapter adapter = (UploadedAdapter) listViewHistoryUploaded.getAdapter();
				// Final so the anonymous source can capture it. The date is read only when query
				// runs, so a date changed through the adapter's picker is the one used.
				final HistoryCount historyCount = adapter.getItem(position);
				
				BillListSource billListSource = new BillListSource() {
					
					@Override
					public Bill.BillType getBillType() {
						return historyCount.getBillMgr().getBillType();
					}
					
					@Override
					public List<? extends Bill> query() throws TTKException {
						List<? extends Bill> bills = historyCount.getBillMgr().getUploadedBills(historyCount.getDate());
						// Sorts in place by Bill's natural ordering, so the list returned by the
						// manager must be modifiable.
						Collections.sort(bills);
						return bills;
					}

					@Override
					public boolean hasDetail() {
						// Uploaded bills open a detail view, unlike the source built by the query
						// screen.
						return true;
					}
				};
				
				BillListActivity.startActivity(getActivity(), billListSource);
			}
		});

		
		historyMgr = TTKApp.getModel().getHistoryMgr();
		// Runs after historyMgr is set, because the task reads it.
		update();
		
		return rootView;
	}
	
	/**
	 * Reloads the entries; does nothing while detached, since the task needs an activity context.
	 */
	public void update() {
		if (getActivity() != null) {
			new QueryUploadedTask(getActivity()).execute((Void) null);
		}
	}


	private class QueryUploadedTask extends AsyncTaskWithProgressDialog<Void> {

		public QueryUploadedTask(Context context) {
			super(context, null);
		}

		List<HistoryCount> historyCounts;

		@Override
		protected TTKException doInBackground(Void... params) {
			// Nothing is caught here, so the returned result is always null.
			historyCounts = historyMgr.getHistoryCounts();
			return null;
		}

		@Override
		protected void onSuccess() {
			// The cast is needed because the adapter uses BaseActivity's support fragment manager
			// for its date picker.
			listViewHistoryUploaded.setAdapter(new UploadedAdapter((BaseActivity)getActivity(), historyCounts));
		}
	
	}
	
}
