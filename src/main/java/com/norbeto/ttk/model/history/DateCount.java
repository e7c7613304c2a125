/*
 * Holds a long date and an int count that QueryCount reads and sums.
 */
package com.norbeto.ttk.model.history;

public class DateCount {
	
	public long date;
	public int count;
}
