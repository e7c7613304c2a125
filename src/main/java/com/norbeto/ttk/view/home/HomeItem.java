/*
 * Read-only description of one home tile: the screen class it stands for, its icon and label
 * resource ids, and a background color.
 */
package com.norbeto.ttk.view.home;

public class HomeItem {
	private Class activityClass;
	private int drawableId;
	private int nameStringId;
	private int background;

	public HomeItem(Class activityClass, int drawableId, int nameStringId) {
		this.activityClass = activityClass;
		this.drawableId = drawableId;
		this.nameStringId = nameStringId;
		// -1 is the default background when none is given; HomeListAdapter passes it directly to
		// setBackgroundColor.
		background = -1;
	}

	/**
	 * drawableId keeps Java's default of 0 in this constructor.
	 */
	public HomeItem(Class activityClass, int nameStringId) {
		this.activityClass = activityClass;
		this.nameStringId = nameStringId;
		background = -1;
	}

	public HomeItem(Class activityClass, int drawableId, int nameStringId, int background) {
		this.activityClass = activityClass;
		this.drawableId = drawableId;
		this.nameStringId = nameStringId;
		this.background = background;
	}

	public Class getActivityClass() {
		return activityClass;
	}

	public int getDrawableId() {
		return drawableId;
	}

	public int getNameStringId() {
		return nameStringId;
	}

	public int getBackground() {
		return background;
	}
}
