/*
 * Runs the two statistics queries for the current user against the server. Each method builds a
 * QueryRequest from the user, sets a time window, posts it to a named endpoint, has the response
 * parse its data with the Context, and returns the parsed rows. queryCount also prepends a summed
 * total row.
 */
package com.norbeto.ttk.model.query;

import android.content.Context;
import android.text.format.DateUtils;

import com.norbeto.ttk.model.Bill;
import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.user.UserMgr;
import com.norbeto.ttk.model.utils.Utility;
import com.norbeto.ttk.network.Server;

import java.util.List;

public class QueryMgr {
    private final Server server;
    private final UserMgr userMgr;

    public QueryMgr(Server server, UserMgr userMgr) {
        this.server = server;
        this.userMgr = userMgr;
    }

    public List<QueryCount> queryCount(Context context, long startDate, long endDate) throws TTKException {
        QueryRequest request = new QueryRequest(userMgr.getUser());
        request.setStarttime(Utility.getTimeFull(startDate));
        request.setEndtime(Utility.getTimeFull(endDate));
        QueryCountResponse response = server.executePost(request, "GetCollectEmpData", QueryCountResponse.class);
        response.parseData(context);
        List<QueryCount> queryCounts = response.getContents();
        QueryCount total = new QueryCount();
        for (QueryCount queryCount : queryCounts) {
            total.add(queryCount);
        }
        // The total row goes at index 0, ahead of the server rows, and keeps date zero because add
        // never sets it; with no rows it is all zeros.
        queryCounts.add(0, total);
        return queryCounts;
    }

    public List<QueryDetail> queryDetail(Context context, long date, Bill.BillType detailType) throws TTKException {
        QueryRequest request = new QueryRequest(userMgr.getUser());
        request.setStarttime(Utility.getTimeFull(date));
        // The window spans one day from date, e.g. a start at midnight ends at the next midnight.
        request.setEndtime(Utility.getTimeFull(date + DateUtils.DAY_IN_MILLIS));
        request.setBelongsite(userMgr.getUser().getBelongsite());
        // Any type other than Receipt, null included, goes to the sign endpoint.
        QueryDetailResponse response = server.executePost(request, detailType == Bill.BillType.Receipt ? "GetEmpGotData" : "GetEmpSignData", QueryDetailResponse.class);
        response.parseData(context);
        List<QueryDetail> queryDetails = response.getContents();
        return queryDetails;
    }
}
