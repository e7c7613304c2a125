/*
 * Turns a record into a BillHeader only when it has exactly two fields.
 */
package com.norbeto.ttk.data.download;

public class BillHeaderResponse extends DataResponse<BillHeader>{

	@Override
	protected BillHeader convert(String[] splits) {
		if(splits.length != 2) {
			return null;
		}
		return new BillHeader(splits[0], splits[1]);
	}
}
