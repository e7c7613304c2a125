/*
 * Lists account detail records fetched through AliPayMgr in ten-day windows, newest first. The
 * screen is a RefreshListView whose pull-to-refresh and load-more gestures both start an
 * AliDetailTask; the task computes the next date window with getQueryDate on a worker thread,
 * queries it, and on success appends the parsed records to the shared list, re-sorts it and
 * refreshes the adapter. The window fields and the ifFirst flag persist between tasks, so each
 * query steps further back in time, and they are restored when a query throws.
 */
package com.norbeto.ttk.view.me;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.norbeto.ttk.R;
import com.norbeto.ttk.TTKApp;
import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.alipay.AliDetailEntity;
import com.norbeto.ttk.model.alipay.AliPayMgr;
import com.norbeto.ttk.model.alipay.AliUser;
import com.norbeto.ttk.model.alipay.QueryOptResponse;
import com.norbeto.ttk.model.utils.UtilDate;
import com.norbeto.ttk.view.AsyncTaskWithProgressDialog;
import com.norbeto.ttk.view.BaseActivity;
import com.norbeto.ttk.view.me.adapter.AliDetailAdapter;
import com.norbeto.ttk.view.tool.ListAdapter;
import com.uit.pullrefresh.listener.OnLoadListener;
import com.uit.pullrefresh.listener.OnRefreshListener;
import com.uit.pullrefresh.scroller.impl.RefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AliDetailListActivity extends BaseActivity {

    private ListAdapter adapter;
    private List<AliDetailEntity> list;
    private Context context;

    private QueryOptResponse response;
    private String startTime = "";
    private String endTime = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Makes the first query cover the days ending today; getQueryDate clears the flag after
        // using it.
        ifFirst = true;

        context = this;
        // The list view is built in code and becomes the whole content view.
        final RefreshListView refreshLayout = new RefreshListView(this);

        list = new ArrayList<AliDetailEntity>();
        adapter = new AliDetailAdapter(this, list);

        refreshLayout.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                //此处调用与服务器交互的方法
                Toast.makeText(getApplicationContext(), R.string.load_mode_label,
                        Toast.LENGTH_SHORT).show();

                new AliDetailTask(context).execute();
                // The refresh indicator is reset after a fixed 1500 ms, whether or not
                // AliDetailTask has finished by then.
                refreshLayout.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // 恢复下拉标志位
                        //加载完成以后，调用刷新完成的方法恢复状态到开始模式
                        refreshLayout.refreshComplete();
                    }
                }, 1500);

            }
        });

        refreshLayout.setOnLoadListener(new OnLoadListener() {

            @Override
            public void onLoadMore() {
                Toast.makeText(getApplicationContext(),
                        R.string.pull_to_refresh_refreshing_label, Toast.LENGTH_SHORT).show();

                // Load-more runs the same task as pull-to-refresh, so both fetch the next older
                // window.
                new AliDetailTask(context).execute();

                refreshLayout.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // 恢复下拉标志位
                        //加载完成以后，调用加载完成的方法恢复状态到开始模式
                        refreshLayout.loadCompelte();
                    }

                }, 1500);
            }
        });

        ifFirst = true;
        setContentView(refreshLayout);
    }

    /**
     * Date part of the current window's start; moved back ten days by every call to getQueryDate
     * after the first.
     */
    private String currentDayStr = "";

    // 十天的
    private void getQueryDate() {
        // Later calls move the window back: if the last window began on day D, the new one runs
        // from D-10 00:00:00 to D-1 23:59:59, so consecutive windows neither overlap nor leave a
        // gap.
        if (!ifFirst) {
            currentDayStr = UtilDate.getSpecifiedDayBefore(currentDayStr, 10);
            endTime = UtilDate.getSpecifiedDayBefore(startTime, 1) + " 23:59:59";
        }

        // First call: with today as T the window runs from T-10 00:00:00 to T 23:59:59. This check
        // comes after the other branch, so clearing ifFirst here does not also trigger the
        // step-back in the same call.
        if (ifFirst) {
            currentDayStr = UtilDate.getSpecifiedDayBefore(UtilDate.getCurrentDate(), 10);
            endTime = UtilDate.getCurrentDate() + " 23:59:59";
            ifFirst = false;
        }

        startTime = currentDayStr + " 00:00:00";
    }

    private boolean ifFirst;

    private class AliDetailTask extends AsyncTaskWithProgressDialog<Void> {

        public AliDetailTask(Context context) {
            super(context);
        }

        @Override
        protected TTKException doInBackground(Void... params) {
            TTKException tTKException = null;

            AliPayMgr aliPayMgr = TTKApp.getModel().getAliPayMgr();
            // With no manager or no bound user the task returns null without querying or moving
            // the window.
            if (null != aliPayMgr) {
                AliUser aliUser = aliPayMgr.getUser();
                if (null != aliUser) {
                    // The window is advanced before the query, so saving the old values lets a
                    // failed query restore them and the next attempt retries the same window
                    // instead of skipping it.
                    String prevCurrentDayStr = currentDayStr;
                    String prevStartTime = startTime;
                    String prevEndTime = endTime;
                    boolean prevIfFirst = ifFirst;
                    try {
                        getQueryDate();
                        response = aliPayMgr.queryOptList(aliUser, startTime, endTime);
                    } catch (TTKException e) {
                        currentDayStr = prevCurrentDayStr;
                        startTime = prevStartTime;
                        endTime = prevEndTime;
                        ifFirst = prevIfFirst;
                        tTKException = e;
                    }
                }
            }
            return tTKException;
        }

        @Override
        protected void onSuccess() {
            if (null == list)
                list = new ArrayList<AliDetailEntity>();

            List<AliDetailEntity> currentList = new ArrayList<AliDetailEntity>();

            if (null != response) {
                try {
                    // parseData turns the raw response into entities and may throw; a failure only
                    // shows a toast and leaves the list as it was.
                    response.parseData(context);
                    currentList = response.getContents();
                    if (null != currentList) {
                        int size = currentList.size();
                        for (int i = 0; i < size; i++)
                            list.add(currentList.get(i));
                        //对于得到的数据按创建时间倒序排列
                        Collections.sort(list, new Comparator<AliDetailEntity>() {
                            @Override
                            public int compare(AliDetailEntity lhs, AliDetailEntity rhs) {
                                // The arguments are swapped (rhs against lhs) to get descending
                                // order, and the whole accumulated list is re-sorted, not only the
                                // new page.
                                return rhs.getCreateTime().compareTo(lhs.getCreateTime());
                            }
                        });

                        adapter.setList(list);
                        adapter.notifyDataSetChanged();
                    }
                } catch (TTKException e) {
                    Toast.makeText(getApplicationContext(), R.string.track_query_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

}
