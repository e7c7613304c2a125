/*
 * Stand-in for the pull-to-refresh library's load listener: the list was scrolled to its end.
 */
package com.uit.pullrefresh.listener;

public interface OnLoadListener {
    void onLoadMore();
}
