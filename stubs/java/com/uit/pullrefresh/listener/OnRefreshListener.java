/*
 * Stand-in for the pull-to-refresh library's refresh listener: the list was pulled down.
 */
package com.uit.pullrefresh.listener;

public interface OnRefreshListener {
    void onRefresh();
}
