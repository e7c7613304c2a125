/*
 * Shows the bills kept on the device, with their count above the list. A background task loads
 * them from the shared history manager, fills the count text and binds a fresh adapter. Tapping a
 * row opens that bill's detail screen. Deleting one bill through the adapter, or calling update,
 * runs the same query again, so the count and rows are rebuilt from storage each time.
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
import android.widget.TextView;
import android.widget.Toast;

import com.norbeto.ttk.R;
import com.norbeto.ttk.TTKApp;
import com.norbeto.ttk.model.Bill;
import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.history.HistoryMgr;
import com.norbeto.ttk.view.AsyncTaskWithProgressDialog;
import com.norbeto.ttk.view.BaseActivity;

import java.util.List;

public class HistoryLocalFragment extends Fragment {

	private TextView textViewLocalCount;
	private ListView listViewHistoryLocal;
	
	private HistoryMgr historyMgr;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.history_local_fragment, container, false);
		
		textViewLocalCount = (TextView) rootView.findViewById(R.id.textViewLocalCount);
		listViewHistoryLocal = (ListView) rootView.findViewById(R.id.listViewHistoryLocal);
		
		listViewHistoryLocal.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The bill is read from whichever adapter is installed now, and each reload
				// replaces it, so the position indexes the latest list.
				LocalAdapter adapter = (LocalAdapter) listViewHistoryLocal.getAdapter();
				Bill bill = adapter.getItem(position);
				
				BillDetailActivity.startActivity(getActivity(), bill);
			}
		});
		
		// Set before the first query starts, because the task's background step reads this field.
		historyMgr = TTKApp.getModel().getHistoryMgr();

		// The first load starts as soon as the view exists; its results are applied in onSuccess.
		new QueryLocalTask(getActivity()).execute((Void) null);
		
		return rootView;
	}
	
	/**
	 * Loads local bills off the main thread; a caught TTKException is returned to the base class
	 * instead of null.
	 */
	private class QueryLocalTask extends AsyncTaskWithProgressDialog<Void> {

		public QueryLocalTask(Context context) {
			super(context, null);
		}

		/**
		 * Written in doInBackground and read in onSuccess; it stays null if the query throws.
		 */
		List<Bill> localBills = null;

		@Override
		protected TTKException doInBackground(Void... params) {
			try {
				localBills = historyMgr.getLocalBills();
				return null;
			} catch (TTKException e) {
				((BaseActivity)getActivity()).speak("查询失败");
				return e;
			}
		}

		@Override
		protected void onSuccess() {
			textViewLocalCount.setText(String.valueOf(localBills.size()));
			// Each load gets a new adapter whose delete hook routes back to deleteBill.
			listViewHistoryLocal.setAdapter(new LocalAdapter(getActivity(), localBills) {
				@Override
				protected void onDelete(int position, Bill bill) {
					deleteBill(bill);
				}
			});
		}
	
	}

	/**
	 * Removes one bill, then reruns the full query rather than editing the adapter, so the count
	 * text changes too.
	 */
	private void deleteBill(Bill bill) {
		historyMgr.deleteBill(bill);
		
		new QueryLocalTask(getActivity()).execute((Void) null);
	}
	
	/**
	 * If clearing throws, the message appears as a long toast and the list is still reloaded to
	 * show what remains.
	 */
	public void onClear(View view) {
		try {
			historyMgr.deleteAll();
		} catch (TTKException e) {
			Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
		}
		update();
	}
	
	public void update() {
		// Skipped while detached, since the task needs an activity context.
		if (getActivity() != null) {
			new QueryLocalTask(getActivity()).execute((Void) null);
		}
	}
}
