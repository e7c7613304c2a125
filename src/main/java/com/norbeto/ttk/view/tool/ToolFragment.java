/*
 * Builds the tools tab: a bill-code field with a trace-query button, and a grid of tool shortcuts.
 * A grid click opens the Activity class stored in the matching mainItems entry, or shows a 研发中
 * toast when that entry has no class. The query button validates the field, hides the keyboard and
 * runs QueryTrackTask. That task fetches the track in the background and then either opens
 * TrackStepActivity with it or shows a toast when no data comes back.
 */
package com.norbeto.ttk.view.tool;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.norbeto.ttk.R;
import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.track.Track;
import com.norbeto.ttk.model.track.TrackMgr;
import com.norbeto.ttk.view.AsyncTaskWithProgressDialog;
import com.norbeto.ttk.view.BaseFragment;
import com.norbeto.ttk.view.EntityPhotosActivity;
import com.norbeto.ttk.view.except.ExceptActivity;
import com.norbeto.ttk.view.home.HomeItem;
import com.norbeto.ttk.view.home.HomeListAdapter;
import com.norbeto.ttk.view.lookup.query.QueryCountActivity;
import com.norbeto.ttk.view.track.TrackStepActivity;

public class ToolFragment extends BaseFragment {

	private EditText editTextBillCode;

	/**
	 * The array order is the grid order, because click positions index straight into this array. A
	 * null Activity class marks an entry with no screen yet.
	 */
	private static final HomeItem[] mainItems = { 
			new HomeItem(null, R.drawable.bigpen, R.string.bigpen),
			new HomeItem(QueryCountActivity.class, R.drawable.query, R.string.query), // 查询
			new HomeItem(null, R.drawable.forbid, R.string.forbid), // 限寄
			new HomeItem(EntityPhotosActivity.class, R.drawable.entity_photos, R.string.entity_photos), // 实体照片
			new HomeItem(null, R.drawable.aging, R.string.aging), // 时效
			new HomeItem(ExceptActivity.class, R.drawable.except, R.string.except_), // 问题件
			new HomeItem(PaperPrintActivity.class, R.drawable.paper_print, R.string.qr_print) };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.tool_fragment, container,
				false);

		editTextBillCode = (EditText) rootView
				.findViewById(R.id.editTextBillCode);
		setScanEditText(editTextBillCode);

		setOnClick(rootView, R.id.buttonTraceQuery, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes null because onAdd does not use its view argument.
				onAdd(null);
			}
		});

		/**
		 * 小图标选择
		 */
		GridView gridViewModels = (GridView) rootView
				.findViewById(R.id.gridViewModels);
		gridViewModels.setAdapter(new HomeListAdapter(getActivity(), mainItems,
				R.layout.home_item));

		gridViewModels.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int position,
					long id) {
				// Entries with no Activity class stop here, so startActivity below always gets a
				// class.
				if (mainItems[position].getActivityClass() == null) {
					Toast.makeText(getActivity(), "研发中...", Toast.LENGTH_LONG)
							.show();
					return;
				}
				startActivity(new Intent(getActivity(),
						mainItems[position].getActivityClass()));

			}
		});

		return rootView;
	}

	/**
	 * 轨迹查询
	 * 
	 * @param view
	 */
	public void onAdd(View view) {

		// Nothing happens if validInput rejects the field. The bill code is read as text at click
		// time and becomes the task's only parameter.
		if (validInput(editTextBillCode)) {
			hiddenSoftKeyboard();
			new QueryTrackTask(getActivity()).execute(editTextBillCode.getText()
					.toString());
		}
	}

	/**
	 * 开始查询轨迹
	 */
	private class QueryTrackTask extends AsyncTaskWithProgressDialog<String> {
		private String billCode;
		private Track track;

		public QueryTrackTask(Context context) {
			super(context);
		}

		@Override
		protected TTKException doInBackground(String... params) {
			// Kept in a field so the code of this query stays with the task.
			billCode = params[0];
			try {
				// A new TrackMgr is made for each query. A thrown TTKException is returned to the
				// base class in place of a result.
				TrackMgr trackMgr = new TrackMgr();
				track = trackMgr.getTrack(billCode);
			} catch (TTKException e) {
				return e;
			}
			return null;
		}

		@Override
		protected void onSuccess() {
			// A null track without an exception means the lookup found no record for this bill
			// code.
			if (track == null) {
				Toast.makeText(getActivity(), "没有该单号数据", Toast.LENGTH_LONG)
						.show();
				return;
			}
			TrackStepActivity.startActiviy(getActivity(), track);
			// The field is cleared only after a successful lookup, so a failed or empty query
			// keeps the code for another try.
			editTextBillCode.setText("");
		}
	}
}
