/*
 * Hosts the app's four-tab home screen: a ViewPager fed by MainAdapter, with MyTabPageIndicator
 * drawing each tab through the adapter's createTabView and updateTabView callbacks. On creation it
 * binds LoginService, starts a DataSyncTask and runs CountTask, which loads a local count on a
 * background thread and then asks the indicator to refresh its tabs. The count is shared state:
 * CountTask writes localCount and updateTabView reads it to show or hide the red marker on the
 * history tab. CountTask runs again on every resume and after each bill change, so the marker
 * follows the stored data.
 */
package com.norbeto.ttk.view.main;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbeto.ttk.R;
import com.norbeto.ttk.TTKApp;
import com.norbeto.ttk.data.download.DataSyncTask;
import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.service.LoginService;
import com.norbeto.ttk.view.AsyncTaskWithProgressDialog;
import com.norbeto.ttk.view.BaseActivity;
import com.norbeto.ttk.view.home.HomeFragment;
import com.norbeto.ttk.view.lookup.history.HistoryFragment;
import com.norbeto.ttk.view.me.MeFragment;
import com.norbeto.ttk.view.tool.ToolFragment;
import com.viewpagerindicator.MyTabPageIndicator;
import com.viewpagerindicator.TabPagerAdapter;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MainActivity extends BaseActivity {


    /**
     * Set by CountTask off the main thread and read in updateTabView; zero hides the red marker on
     * the history tab and any other value shows it. It starts at zero, so the marker stays hidden
     * until the first count arrives.
     */
    private int localCount = 0;
    private MyTabPageIndicator viewPagerMainIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.main_activity2);
        ViewPager viewPagerMain = (ViewPager) this.findViewById(R.id.viewPagerMain);
        MainAdapter mainAdapter = new MainAdapter(getSupportFragmentManager());
        viewPagerMain.setAdapter(mainAdapter);
        viewPagerMainIndicator = (MyTabPageIndicator) this.findViewById(R.id.viewPagerMainIndicator);
        // The adapter is attached before the indicator is linked, so the pager already has its
        // four pages when the indicator receives it.
        viewPagerMainIndicator.setViewPager(viewPagerMain);

        Intent intent = new Intent(this, LoginService.class);
        // BIND_AUTO_CREATE starts LoginService if it is not running; loginService is filled in
        // later by conn's callback, not by this call, and the binding is released in onDestroy.
        bindService(intent, conn, Context.BIND_AUTO_CREATE);
        sync();
        // First count for the history-tab marker; onResume also starts one, so right after
        // creation the count is loaded twice.
        new CountTask(this).execute();
    }



    /**
     * Turns off the action bar show/hide animation via reflection.
     */
    public static void disableABCShowHideAnimation(ActionBar actionBar) {
        // getDeclaredMethod only finds a setShowHideAnimationEnabled(boolean) declared on the
        // runtime class itself, not an inherited one, so any lookup or invocation failure drops
        // into the field-based path below.
        try {
            Method method = actionBar.getClass().getDeclaredMethod("setShowHideAnimationEnabled", boolean.class);
            method.invoke(actionBar, false);
        } catch (Exception e) {
            // The fallback reaches through the superclass's mActionBar field to a wrapped action
            // bar, sets its mShowHideAnimationEnabled to false and clears mCurrentShowAnim; any
            // failure is swallowed, leaving whatever was already set in place.
            try {
                Field mActionBarField = actionBar.getClass().getSuperclass().getDeclaredField("mActionBar");
                mActionBarField.setAccessible(true);
                Object icsActionBar = mActionBarField.get(actionBar);
                Field mShowHideAnimationEnabledField = icsActionBar.getClass().getDeclaredField("mShowHideAnimationEnabled");
                mShowHideAnimationEnabledField.setAccessible(true);
                mShowHideAnimationEnabledField.set(icsActionBar, false);
                Field mCurrentShowAnimField = icsActionBar.getClass().getDeclaredField("mCurrentShowAnim");
                mCurrentShowAnimField.setAccessible(true);
                mCurrentShowAnimField.set(icsActionBar, null);
            } catch (Exception e2) {
            }
        }
    }

    /**
     * Supplies the four pages and their tab views; the page order 0 home, 1 history, 2 tool, 3 me
     * must match both the titles array and the cases in getIconResId.
     */
    private class MainAdapter extends FragmentPagerAdapter implements TabPagerAdapter {

        int[] titles = {R.string.main, R.string.history, R.string.tool, R.string.me


        };

        public MainAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Fixed at four to match titles; a larger count would index past the end of titles in
            // getPageTitle.
            return 4;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when it holds no fragment for the position yet;
            // any position other than 0 to 2 yields a MeFragment.
            return position == 0 ? new HomeFragment()
                    : position == 1 ? new HistoryFragment()
                    : position == 2 ? new ToolFragment()
                    : new MeFragment();
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return getString(titles[position]);
        }

        /**
         * Returns 0 for an index outside 0 to 3, since no case assigns r.
         */
        private int getIconResId(int i, boolean isSelected) {
            int r = 0;
            switch (i) {
                case 0:
                    r = isSelected ? R.drawable.home : R.drawable.home_unselected;
                    break;
                case 1:
                    r = isSelected ? R.drawable.history : R.drawable.history_unselected;
                    break;
                case 2:
                    r = isSelected ? R.drawable.tool : R.drawable.tool_unslected;
                    break;
                case 3:
                    r = isSelected ? R.drawable.me : R.drawable.me_unselected;
                    break;
            }
            return r;
        }

        private int getTextColor(int i, boolean isSelected) {
            // Selected tabs are drawn blue (0, 175, 236) and unselected ones grey (90, 90, 90),
            // the same for every tab.
            return isSelected ? Color.rgb(0, 175, 236) : Color.rgb(90, 90, 90);
        }

        @Override
        public View createTabView(LayoutInflater inflater, int i) {
            // The child views are looked up once and kept in a TabHolder stored as the view's tag,
            // which updateTabView reads back instead of searching the view again.
            View view = inflater.inflate(R.layout.main_tab, null);
            TabHolder tabHolder = new TabHolder();
            tabHolder.imageView = (ImageView) view.findViewById(R.id.imageViewMainTab);
            tabHolder.imageViewRed = (ImageView) view.findViewById(R.id.imageViewRed);
            tabHolder.textView = (TextView) view.findViewById(R.id.textViewMainTab);
            view.setTag(tabHolder);
            return view;
        }

        @Override
        public void updateTabView(View view, int i, boolean isSelected) {
            // Expects a view built by createTabView, whose tag is a TabHolder; any other tag would
            // fail the cast.
            TabHolder tabHolder = (TabHolder) view.getTag();
            tabHolder.imageView.setImageResource(getIconResId(i, isSelected));
            tabHolder.textView.setText(getPageTitle(i));
            tabHolder.textView.setTextColor(getTextColor(i, isSelected));
            // Only the history tab (index 1) can show the red marker, and only while localCount is
            // non-zero: a count of 3 shows it, 0 hides it.
            if(i == 1) {
                tabHolder.imageViewRed.setVisibility(localCount == 0 ? View.GONE : View.VISIBLE);
            }else{
                tabHolder.imageViewRed.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Cached child views of one tab, kept as that tab's view tag.
     */
    private static class TabHolder {
        ImageView imageView;
        ImageView imageViewRed;
        TextView textView;
    }

    private class CountTask extends AsyncTaskWithProgressDialog<Void> {

        public CountTask(Context context) {
            super(context, null);
        }

        @Override
        protected TTKException doInBackground(Void... params) {
            // Written on the worker thread; the tab refresh that reads it happens later in
            // onSuccess.
            localCount = TTKApp.getModel().getLocalCount();
            return null;
        }

        @Override
        protected void onSuccess() {
                // Asks the indicator to refresh its tabs so the new localCount reaches
                // updateTabView.
                viewPagerMainIndicator.notifyDataSetChanged();
        }
    }

    /**
     * Set and cleared only by conn's callbacks; it stays null until the service connects.
     */
    private LoginService loginService;
    private ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            loginService = ((LoginService.MyBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this when the service connection is lost unexpectedly, not when
            // unbindService is called.
            loginService = null;
        }
    };

    private void sync() {
        new DataSyncTask(this).execute();
    }

    @Override
    public void onBillChanged() {
        super.onBillChanged();
        // Reloads the count after BaseActivity has handled the bill change.
        new CountTask(this).execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        hiddenSoftKeyboard();
        // Recounts every time the activity resumes, including right after onCreate.
        new CountTask(this).execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the binding made in onCreate; conn must be the same object that was passed to
        // bindService.
        unbindService(conn);
    }

}
