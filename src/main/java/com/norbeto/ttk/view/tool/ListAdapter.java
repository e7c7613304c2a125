/*
 * Base adapter for a ListView. It inflates each row from a settable layout id and passes the row
 * to fillData, which subclasses override to bind their data. The data list is set through setList
 * or setmDataArray; while it is null the adapter reports zero rows.
 */
package com.norbeto.ttk.view.tool;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class ListAdapter extends BaseAdapter {
	protected Context mContext;// 上下文
	protected List<?> mDataArray;// ListView的数据源
	protected int layoutId;// 要填充的ListView对应的布局文件的id
	protected List<Integer> mIndexList;

	public ListAdapter(Context context) {
		mContext = context;
	}

	public int getCount() {
		return mDataArray != null ? mDataArray.size() : 0;
	}

	public Object getItem(int position) {
		return mDataArray == null ? null : mDataArray.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A new row is inflated only when no recycled view is given, so layoutId must be set
			// before the first row is drawn.
			convertView = View.inflate(mContext, layoutId, null);
		}
		fillData(position, convertView);
		return convertView;
	}

	/**
	 * Empty here, so rows show the bare layout unless a subclass binds the item at this position
	 * into the view.
	 */
	protected void fillData(int position, View convertView) {

	}

	public List<?> getmDataArray() {
		return mDataArray;
	}

	public void setmDataArray(List<?> list) {
		mDataArray = list;
	}

	public int getLayoutId() {
		return layoutId;
	}

	public void setLayoutId(int layoutId) {
		this.layoutId = layoutId;
	}

	/**
	 * 设置listview的数据源
	 * 
	 * @param list
	 */
	public void setList(List list) {
		mDataArray = list;
	}

}
