/*
 * Callback fired when a bill manager's bills change.
 */
package com.norbeto.ttk.model;

public interface BillListener {

	void onBillChanged();
	
}
