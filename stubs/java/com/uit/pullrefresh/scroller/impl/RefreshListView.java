/*
 * Stand-in for the pull-to-refresh library's RefreshListView (not served by a registry): a list
 * that calls its OnRefreshListener when pulled down from its top and its OnLoadListener when
 * scrolled to its last row, once each until refreshComplete or loadCompelte.
 */
package com.uit.pullrefresh.scroller.impl;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.uit.pullrefresh.listener.OnLoadListener;
import com.uit.pullrefresh.listener.OnRefreshListener;

public class RefreshListView extends FrameLayout {
    private static final float PULL_DISTANCE = 120;

    private final ListView listView;
    private OnRefreshListener onRefreshListener;
    private OnLoadListener onLoadListener;
    private boolean refreshing;
    private boolean loading;
    private float downY = -1;
    private boolean scrolledDown;

    public RefreshListView(Context context) {
        super(context);
        listView = new ListView(context);
        addView(listView);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (total > 0 && first + visible >= total && scrolledDown) {
                    loadMore();
                }
            }
        });
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        onLoadListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                scrolledDown = event.getY() < downY;
                if (downY >= 0 && event.getY() - downY > PULL_DISTANCE && atTop()) {
                    downY = -1;
                    refresh();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    private boolean atTop() {
        return listView.getChildCount() == 0
                || (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= 0);
    }

    private void refresh() {
        if (!refreshing && onRefreshListener != null) {
            refreshing = true;
            onRefreshListener.onRefresh();
        }
    }

    private void loadMore() {
        if (!loading && onLoadListener != null) {
            loading = true;
            onLoadListener.onLoadMore();
        }
    }

    public void refreshComplete() {
        refreshing = false;
    }

    public void loadCompelte() {
        loading = false;
    }
}
