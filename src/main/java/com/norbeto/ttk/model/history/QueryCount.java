/*
 * Holds one date with two count slots, index 0 and 1, that add fills by summing; instances sort in
 * ascending date order.
 */
package com.norbeto.ttk.model.history;

public class QueryCount implements Comparable<QueryCount> {
	
	private long date;
	private DateCount[] dateCounts = { new DateCount(), new DateCount() };
	
	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public DateCount[] getDateCounts() {
		return dateCounts;
	}

	/**
	 * Index must be 0 or 1, or the array access throws; adding counts 3 then 2 to slot 0 leaves 5,
	 * and the date becomes that of the last entry added.
	 */
	public void add(DateCount dateCount, int index) {
		date = dateCount.date;
		dateCounts[index].count += dateCount.count;
	}

	@Override
	public int compareTo(QueryCount another) {
		return date < another.date ? -1 : (date == another.date ? 0 : 1);
	}

}
