/*
 * Hosts two tabs in a ViewPager, for not-yet-uploaded and uploaded history, each a child fragment,
 * with a custom tab indicator and a clear button that forwards to the local tab. Bill-change
 * notifications mark the history dirty. update refreshes both tabs only when they are dirty and
 * the fragment is attached. A UI-side change refreshes at once while the fragment is resumed;
 * otherwise the refresh waits for the next onResume. instantiateItem replaces the fragment fields
 * with the instances the FragmentManager actually uses, so update and onClear reach the pages on
 * screen.
 */
package com.norbeto.ttk.view.lookup.history;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norbeto.ttk.R;
import com.norbeto.ttk.view.BaseFragment;
import com.viewpagerindicator.MyTabPageIndicator;
import com.viewpagerindicator.TabPagerAdapter;

public class HistoryFragment extends BaseFragment {

	private ViewPager viewPagerHistory;
	/**
	 * The fields track the fragments the pager actually holds, including restored ones, so update
	 * can reach them directly.
	 */
	private HistoryLocalFragment historyLocalFragment = new HistoryLocalFragment();
	private HistoryUploadedFragment historyUploadedFragment = new HistoryUploadedFragment();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.history_fragment, container, false);

		viewPagerHistory = (ViewPager) view.findViewById(R.id.viewPagerHistory);

		// The child fragment manager is used because the pages are nested inside this fragment.
		mAdapter = new TabsPagerAdapter(getChildFragmentManager());
		viewPagerHistory.setAdapter(mAdapter);

		MyTabPageIndicator viewPagerHistoryIndicator = (MyTabPageIndicator) view.findViewById(R.id.viewPagerHistoryIndicator);
		viewPagerHistoryIndicator.setViewPager(viewPagerHistory);
		view.findViewById(R.id.buttonClear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClear(v);
			}
		});

		return view;
	}

	private class TabsPagerAdapter extends FragmentPagerAdapter implements TabPagerAdapter {

		public TabsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int index) {
			switch (index) {
			case 0:
				return historyLocalFragment;
			case 1:
				return historyUploadedFragment;
			}

			// Indexes other than 0 and 1 give null; getCount keeps the pager to those two.
			return null;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// super may return a fragment the FragmentManager restored rather than one from
			// getItem, so the field is reassigned to whatever is returned.
			Object fragment = super.instantiateItem(container, position);
			if (position == 0) {
				historyLocalFragment = (HistoryLocalFragment) fragment;
			} else if (position == 1) {
				historyUploadedFragment = (HistoryUploadedFragment) fragment;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 2;
		}

		/**
		 * Titles are indexed by position and must stay in step with getItem and getCount.
		 */
		private String[] tabs = { "未传数据", "已传数据" };

		@Override
		public CharSequence getPageTitle(int position) {
			return tabs[position];
		}

		class TabHolder {
			TextView textViewHistoryName;
			View textViewHistoryIndicatorSelected;
			View textViewHistoryIndicatorUnSelected;
		}

		@Override
		public View createTabView(LayoutInflater inflater, int index) {
			View tab = inflater.inflate(R.layout.history_tab, null);

			TabHolder holder = new TabHolder();
			holder.textViewHistoryName = (TextView) tab.findViewById(R.id.textViewHistoryName);
			holder.textViewHistoryIndicatorSelected = tab.findViewById(R.id.textViewHistoryIndicatorSelected);
			holder.textViewHistoryIndicatorUnSelected = tab.findViewById(R.id.textViewHistoryIndicatorUnSelected);
			tab.setTag(holder);
			return tab;
		}

		@Override
		public void updateTabView(View tabView, int index, boolean selected) {
			// Expects a view made by createTabView, whose tag is the TabHolder.
			TabHolder holder = (TabHolder) tabView.getTag();
			holder.textViewHistoryName.setText(getPageTitle(index));
			// The selected tab gets the main color and shows the selected indicator; other tabs
			// are black and show the unselected one, so exactly one indicator is visible.
			holder.textViewHistoryName.setTextColor((selected ? getResources().getColor(R.color.mainBackground) : Color.BLACK));
			holder.textViewHistoryIndicatorSelected.setVisibility(selected ? View.VISIBLE : View.GONE);
			holder.textViewHistoryIndicatorUnSelected.setVisibility(selected ? View.GONE : View.VISIBLE);
		}
	}

	private TabsPagerAdapter mAdapter;

	/**
	 * dirty starts true, so the first onResume loads both tabs.
	 */
	private boolean dirty = true;
	private boolean isRuning = false;

	@Override
	public void onResume() {
		super.onResume();

		isRuning = true;
		update();
	}

	@Override
	public void onPause() {
		super.onPause();

		isRuning = false;
	}

	private void update() {
		// When the fragment is detached the refresh is skipped and dirty stays true, so the next
		// call retries.
		if (dirty && getActivity() != null) {
			historyLocalFragment.update();
			historyUploadedFragment.update();

			dirty = false;
		}
	}

	public void onClear(View view) {
		historyLocalFragment.onClear(view);
	}

	@Override
	public void onBillChanged() {
		super.onBillChanged();
		// Only marks the history dirty and touches no views; the refresh happens in
		// onBillChangedUI or onResume.
		dirty = true;
	}

	@Override
	public void onBillChangedUI() {
		super.onBillChangedUI();

		dirty = true;
		// The refresh runs at once only while resumed; otherwise it is deferred to onResume, which
		// calls update.
		if (isRuning) {
			update();
		}
	}
}
