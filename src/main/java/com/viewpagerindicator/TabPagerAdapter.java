/*
 * MyTabPageIndicator casts its pager's adapter to this type, calls createTabView once per page
 * when it rebuilds the tabs, and calls updateTabView for every tab on each selection change.
 */
package com.viewpagerindicator;

import android.view.LayoutInflater;
import android.view.View;

/**
 * A pager adapter that draws its own tabs for MyTabPageIndicator.
 */
public interface TabPagerAdapter {
    View createTabView(LayoutInflater inflater, int index);

    void updateTabView(View tabView, int index, boolean selected);
}
