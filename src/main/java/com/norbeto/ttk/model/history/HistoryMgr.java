/*
 * Combines several BillMgr instances into one history view: it merges and sorts their local bills,
 * deletes through the manager whose bill type matches, builds a count for today for each manager,
 * and asks the receipt and sign DAOs for date-range counts. The order of managers given to the
 * constructor sets the order of the history counts and which manager handles a type match.
 */
package com.norbeto.ttk.model.history;

import com.norbeto.ttk.data.db.DbHelper;
import com.norbeto.ttk.model.Bill;
import com.norbeto.ttk.model.BillMgr;
import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.query.QueryCount;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HistoryMgr {
	
	private final DbHelper dbHelper;
	private final BillMgr[] billMgrs;
	
	public HistoryMgr(DbHelper dbHelper, BillMgr... billMgrs) {
		this.dbHelper = dbHelper;
		this.billMgrs = billMgrs;
	}
	
	public List<Bill> getLocalBills() throws TTKException {
		List<Bill> bills = new ArrayList<Bill>();
		for (BillMgr billMgr : billMgrs) {
			bills.addAll(billMgr.getLocalBills());
		}
		// Negates an ascending date comparison so the newest bill comes first: dates 100 and 200
		// give -1, which is negated to 1, so 200 sorts ahead.
		Collections.sort(bills, new Comparator<Bill>() {
			@Override
			public int compare(Bill lhs, Bill rhs) {
				return -(lhs.getDate() < rhs.getDate() ? -1 : (lhs.getDate() == rhs.getDate() ? 0 : 1));
			}
		});
		return bills;
	}

	public void deleteBill(Bill bill) {
		// Only the first manager whose type matches deletes the bill; if none matches, nothing is
		// deleted.
		for (BillMgr billMgr : billMgrs) {
			if (billMgr.getBillType() == bill.getBillType()) {
				billMgr.delete(bill);
				break;
			}
		}
	}
	
	public void deleteAll() throws TTKException {
		for (BillMgr billMgr : billMgrs) {
			List<? extends Bill> bills = billMgr.getLocalBills();
			for (Bill bill : bills) {
				billMgr.delete(bill);
			}
		}
	}
	
	public List<HistoryCount> getHistoryCounts() {
		List<HistoryCount> historyCounts = new ArrayList<HistoryCount>();
		// Today's local midnight, as the DAOs and the labels read dates in the phone's time zone.
		Calendar midnight = Calendar.getInstance();
		midnight.set(midnight.get(Calendar.YEAR), midnight.get(Calendar.MONTH), midnight.get(Calendar.DATE), 0, 0, 0);
		// Calendar.set with year through second leaves milliseconds untouched, so without this
		// today would carry the current millisecond.
		midnight.set(Calendar.MILLISECOND, 0);
		final long today = midnight.getTimeInMillis();
		for (BillMgr billMgr : billMgrs) {
			historyCounts.add(new HistoryCount(billMgr, today));
		}
		return historyCounts;
	}
	
	public List<QueryCount> queryCount(long startDate, long endDate) throws TTKException {
		List<QueryCount> queryCounts = new ArrayList<QueryCount>();
		QueryCount total = new QueryCount("", "", "");
		List<DateCount> dateCountsReceipt = dbHelper.getReceiptDao().queryCount(startDate, endDate);
		List<DateCount> dateCountsSign = dbHelper.getSignDao().queryCount(startDate, endDate);
		add(queryCounts, total, dateCountsReceipt, 0);
		add(queryCounts, total, dateCountsSign, 1);
		// The total goes in at index 0, ahead of the per-date rows.
		queryCounts.add(0, total);
		return queryCounts;
	}
	
	private void add(List<QueryCount> queryCounts, QueryCount total, List<DateCount> dateCounts, 
			int index) {
		
	}
	
}
