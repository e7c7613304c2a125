/*
 * Shows a fixed HomeItem array as text rows, each with its own background colour, in a plain
 * BaseAdapter. getView inflates the given layout only when no recycled view is passed and caches
 * the two child views in a ViewHolder stored as the view's tag. The image view is hidden on every
 * row.
 */
package com.norbeto.ttk.view.me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbeto.ttk.R;
import com.norbeto.ttk.view.home.HomeItem;

public class MeWalletSetListAdapter extends BaseAdapter {
	private Context mContext;
	private int layoutId;
	private HomeItem[] mainItems;

	/**
	 * items must be non-null because getCount reads its length, and the layout must contain
	 * imageViewMainItem and textViewMainItem.
	 */
	public MeWalletSetListAdapter(Context c, HomeItem[] items, int layoutId) {
		mContext = c;
		this.mainItems = items;
		this.layoutId = layoutId;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mainItems.length;
	}

	@Override
	public HomeItem getItem(int position) {
		return mainItems[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private final LayoutInflater inflater;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(layoutId, null);
		}
		// The holder is created once per inflated view and kept in its tag, so a recycled view
		// skips the findViewById lookups.
		ViewHolder vh = (ViewHolder) convertView.getTag();
		if (vh == null) {

			vh = new ViewHolder();
			convertView.setTag(vh);
			vh.imageViewMainItem = (ImageView) convertView
					.findViewById(R.id.imageViewMainItem);
			vh.textViewMainItem = (TextView) convertView
					.findViewById(R.id.textViewMainItem);
		}

		HomeItem mainItem = mainItems[position];
		vh.imageViewMainItem.setVisibility(View.GONE);
		// getNameStringId goes to setText(int), so it must be a string resource id, not a number
		// to print.
		vh.textViewMainItem.setText(mainItem.getNameStringId());
		convertView.setBackgroundColor(mainItem.getBackground());
		return convertView;
	}

	static class ViewHolder {
		int position;
		ImageView imageViewMainItem;
		TextView textViewMainItem;
	}
}
