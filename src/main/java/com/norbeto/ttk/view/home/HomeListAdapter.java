/*
 * Adapts a fixed array of HomeItem tiles for a list or grid view, inflating the given layout for
 * each row and filling its image, label and background from the item. Each row's child views are
 * cached in a ViewHolder stored as the row's tag, so recycled rows skip findViewById.
 */
package com.norbeto.ttk.view.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbeto.ttk.R;

public class HomeListAdapter extends BaseAdapter{
	 private Context mContext;  
	 private HomeItem[] mainItems;
     private final LayoutInflater inflater;  
	 private int layoutId;
	/**
	 * The layout must contain imageViewMainItem and textViewMainItem, because getView looks up
	 * both.
	 */
	public HomeListAdapter(Context c, HomeItem[] mainItems, int layoutId) {
		this.mContext = c;
		this.mainItems = mainItems;
		this.layoutId = layoutId;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// The position serves as the id, since the array is never reassigned.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(layoutId, null);
		}
		// A view without a holder tag gets one built once; recycled views reuse it.
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		if (viewHolder == null) {
			viewHolder = new ViewHolder();
			viewHolder.imageViewMainItem = (ImageView) convertView.findViewById(R.id.imageViewMainItem);
			viewHolder.textViewMainItem = (TextView) convertView.findViewById(R.id.textViewMainItem);
			convertView.setTag(viewHolder);
		}
		HomeItem mainItem = mainItems[position];
		viewHolder.imageViewMainItem.setImageResource(mainItem.getDrawableId());
		viewHolder.textViewMainItem.setText(mainItem.getNameStringId());
		// The item's background int is used directly as the color and is -1 unless the
		// four-argument constructor set it.
		convertView.setBackgroundColor(mainItem.getBackground());
		return convertView;
	}

	static class ViewHolder {
		ImageView imageViewMainItem;
		TextView textViewMainItem;
		int position;
	}
}
