/*
 * Checks that MyTabPageIndicator keeps tab selection in step with a ViewPager in both directions.
 * Pages is a three-page adapter that also builds the tab views. Its updateTabView labels each tab
 * with its index plus "*" when selected, so tabs() can render the whole strip as a string such as
 * "0* 1 2". The test taps a tab, moves the pager, then rebuilds the tabs, and expects the marker
 * on the current page each time.
 */
package com.viewpagerindicator;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyTabPageIndicatorTest {

    /**
     * instantiateItem adds a plain view and returns that same view as the page key, which is why
     * isViewFromObject compares by identity.
     */
    private static class Pages extends PagerAdapter implements TabPagerAdapter {
        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = new View(container.getContext());
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public View createTabView(LayoutInflater inflater, int index) {
            return new TextView(inflater.getContext());
        }

        @Override
        public void updateTabView(View tabView, int index, boolean selected) {
            ((TextView) tabView).setText(index + (selected ? "*" : ""));
        }
    }

    /**
     * Each child is cast to TextView, matching what createTabView returns, and trim drops the
     * trailing space: three tabs with page 0 selected give "0* 1 2".
     */
    private static String tabs(MyTabPageIndicator indicator) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < indicator.getChildCount(); i++) {
            text.append(((TextView) indicator.getChildAt(i)).getText()).append(' ');
        }
        return text.toString().trim();
    }

    @Test
    public void tabsFollowThePagerBothWays() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new Pages());
        MyTabPageIndicator indicator = new MyTabPageIndicator(activity, null);
        indicator.setViewPager(pager);
        assertEquals("0* 1 2", tabs(indicator));

        // A click on tab 2 must move the pager to item 2 and move the marker there.
        indicator.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("0 1 2*", tabs(indicator));

        pager.setCurrentItem(1);
        assertEquals("0 1* 2", tabs(indicator));
        // After the indicator rebuilds, item 1 must still be the one marked.
        indicator.notifyDataSetChanged();
        assertEquals("0 1* 2", tabs(indicator));
    }
}
