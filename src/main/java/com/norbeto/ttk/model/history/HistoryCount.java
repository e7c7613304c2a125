/*
 * Snapshots a BillMgr's uploaded count for one date, fetched through setDate during construction;
 * the count goes stale until setDate is called again.
 */
package com.norbeto.ttk.model.history;

import com.norbeto.ttk.model.BillMgr;

public class HistoryCount {
	
	private BillMgr billMgr;
	private long date;
	private int count;

	public HistoryCount(BillMgr billMgr, long date) {
		this.billMgr = billMgr;
		this.date = date;
		setDate(date);
	}

	public BillMgr getBillMgr() {
		return billMgr;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
		count = billMgr.getUploadedCount(date);
	}

	public int getCount() {
		return count;
	}

}
