/*
 * Contract for a manager of one bill type: it uploads bills, lists uploaded and local bills,
 * counts uploads for a date, reports upload state and deletes bills.
 */
package com.norbeto.ttk.model;

import com.norbeto.ttk.model.upload.Uploader;

import java.util.List;

public interface BillMgr extends Uploader{
	
	List<? extends Bill> getUploadedBills(long from) throws TTKException;

	List<? extends Bill> getLocalBills() throws TTKException;
	
	int getUploadedCount(long date);
	
	void setBillListener(BillListener billListener);
	
	Bill.BillType getBillType();
	
	boolean isUploaded(long billId) throws TTKException;

	boolean delete(Bill bill);

}
