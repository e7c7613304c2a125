/*
 * Holds one row of a count query: a parsed timestamp and two integer tallies, receipts and signs,
 * built from three strings. An instance made with no arguments starts at zero and serves as a
 * running total through add, which sums both tallies but never sets its date.
 */
package com.norbeto.ttk.model.query;

import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.utils.Utility;

import java.io.Serializable;

public class QueryCount implements Serializable {
    private long date;
    private int receiptCount;
    private int signCount;

    public QueryCount(String date, String receiptCount, String signCount) throws TTKException {
        this.date = Utility.parseTimeFull(date);
        try {
            this.receiptCount = Integer.parseInt(receiptCount);
            this.signCount = Integer.parseInt(signCount);
        } catch (NumberFormatException e) {
            // A non-numeric count is reported as TTKException, the same type the date parsing
            // declares.
            throw new TTKException("解析数据失败");
        }
    }

    public QueryCount() {
    }

    public long getDate() {
        return date;
    }

    public int getReceiptCount() {
        return receiptCount;
    }

    public int getSignCount() {
        return signCount;
    }

    public void add(QueryCount queryCount) {
        this.receiptCount += queryCount.receiptCount;
        this.signCount += queryCount.signCount;
    }
}
