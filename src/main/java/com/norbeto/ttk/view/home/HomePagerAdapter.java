/*
 * Supplies the home banner pager with one image per Item; all the images are built once in the
 * constructor and kept in list. Tapping an image acts on its Item's link: null does nothing, an
 * empty string opens the CNSDK delivery order page when the shared isInitGuoG flag is set, and any
 * other value is opened with a VIEW intent.
 */
package com.norbeto.ttk.view.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import milavan.constants.CNUrls;

import com.norbeto.ttk.R;
import com.norbeto.ttk.TTKApp;

import java.util.ArrayList;
import java.util.List;

public class HomePagerAdapter extends PagerAdapter implements View.OnClickListener{
	private Context context;
	
	private List<View> list;
	
	private static final String NOTICE_URI = "http://mp.weixin.qq.com/s?__biz=MzAwOTYxOTI2OQ==&mid=207767323&idx=1&sn=fb79d61f2248071c7ad7dcb99bf19060#rd";

	/**
	 * The order here is the page order; an empty link marks the CNSDK page, and null marks a
	 * banner with no action.
	 */
	private Item[] items = new Item[] { 
			new Item(R.drawable.sendnotice, ""),//预告
			new Item(R.drawable.main_notice, NOTICE_URI),
			new Item(R.drawable.main_top, null)
		};
	private TTKApp app;
	
	public HomePagerAdapter(Context c) {
		 context = c;
		 list = new ArrayList<View>();
		 setViews(items);
		 // app is read only in onClick, after construction, so it can be set last.
		 app = (TTKApp) context.getApplicationContext();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key returned by instantiateItem is the page view itself, so identity is enough.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(list.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The same prebuilt view is added each time its page is instantiated and is removed again
		// in destroyItem.
		container.addView(list.get(position));
		return list.get(position);
	}

	@Override
	public void onClick(View v) {
		// The tag holds the Item that setViews stored.
		Item item = (Item) v.getTag();
		if (item.link != null) {
			if (item.link.equals("")) {
				// No setup is attempted here, so the tap does nothing until HomeFragment's CNSDK
				// setup has succeeded.
				if (app.isInitGuoG()) {
					CNUrls.nav2Page(context, "cp://deliveryorderlist");
				}
			}else{
				Intent browserIntent = new Intent("android.intent.action.VIEW",  
				Uri.parse(item.link));
				context.startActivity(browserIntent);
			}
		}
	}
	
	private List<View> setViews(Item[] ids){
		for (int i = 0; i < items.length; i++) {
			AutoHeightImageView iv = new AutoHeightImageView(context);
			iv.setImageResource(ids[i].drawable);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			// The tag carries the Item so that onClick can read its link.
			iv.setTag(ids[i]);
			iv.setOnClickListener(this);
			list.add(iv);
		}
		return list;
	}
	static class Item{
		Item(int drawable, String link) {
			this.drawable = drawable;
			this.link = link;
		}
		int drawable;
		String link;
	}
}
