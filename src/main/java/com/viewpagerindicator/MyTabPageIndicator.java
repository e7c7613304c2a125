/*
 * A horizontal tab strip for a ViewPager, with one tab per page. The pager's adapter must also
 * implement TabPagerAdapter, which builds each tab and restyles it when the selection changes. The
 * indicator registers itself as the pager's page-change listener. It keeps the selected index in
 * sync with the pager, and forwards every page event to an optional outside listener. Clicking a
 * tab moves the pager to that page.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of tabs, one per page, each drawn by the pager's TabPagerAdapter; a tab click shows its
 * page, and the page shown marks its tab selected.
 */
public class MyTabPageIndicator extends LinearLayout implements PageIndicator {
    private ViewPager viewPager;
    /**
     * The outside listener; setViewPager takes the pager's single listener slot for the indicator,
     * so other code registers here and the indicator forwards each event.
     */
    private ViewPager.OnPageChangeListener listener;
    /**
     * Index of the tab drawn as selected; onPageSelected and notifyDataSetChanged set it, and
     * updateTabs reads it.
     */
    private int selected;

    public MyTabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    public void setViewPager(ViewPager view) {
        if (viewPager != null) {
            // Detaches the indicator from the previous pager, so that pager stops reporting page
            // changes to it.
            viewPager.setOnPageChangeListener(null);
        }
        viewPager = view;
        viewPager.setOnPageChangeListener(this);
        // Rebuilds the tabs for the new pager; the pager must already have its adapter, or the
        // getAdapter() call inside fails.
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    /** Draws the tabs again, as the adapter now has them. */
    @Override
    public void notifyDataSetChanged() {
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // Fails with a ClassCastException unless the pager's adapter also implements
        // TabPagerAdapter.
        TabPagerAdapter tabs = (TabPagerAdapter) adapter;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < adapter.getCount(); i++) {
            final int index = i;
            View tab = tabs.createTabView(inflater, i);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(index);
                }
            });
            // A width of 0 with weight 1 gives every tab an equal share of the strip.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // Keeps the selected index within the tabs: with 3 pages and a current item of 5 it
        // becomes 2, and with 0 pages it becomes 0.
        selected = Math.min(viewPager.getCurrentItem(), Math.max(adapter.getCount() - 1, 0));
        updateTabs();
    }

    private void updateTabs() {
        TabPagerAdapter tabs = (TabPagerAdapter) viewPager.getAdapter();
        for (int i = 0; i < getChildCount(); i++) {
            // Every tab is restyled on each call, so the one selected before is switched back to
            // unselected.
            tabs.updateTabView(getChildAt(i), i, i == selected);
        }
    }

    @Override
    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
        // Called directly so the tabs update even when the pager is already on that page; when the
        // page does change, the pager may report it as well.
        onPageSelected(item);
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Runs for pager swipes and for tab clicks, so both paths update the tabs before the
        // outside listener is told.
        selected = position;
        updateTabs();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
