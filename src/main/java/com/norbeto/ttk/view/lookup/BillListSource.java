/*
 * Supplies a bill list screen with its bill type, the bills to show, and whether tapping a row
 * opens details.
 */
package com.norbeto.ttk.view.lookup;

import com.norbeto.ttk.model.Bill;
import com.norbeto.ttk.model.TTKException;

import java.util.List;

public interface BillListSource {
	Bill.BillType getBillType();
	<B extends Bill> List<B> query() throws TTKException;
	boolean hasDetail();
}
