/*
 * Turns a record into a BillExt only when it has exactly two fields.
 */
package com.norbeto.ttk.data.download;

public class BillExtResponse extends DataResponse<BillExt>{

	@Override
	protected BillExt convert(String[] splits) {
		if(splits.length != 2) {
			return null;
		}
		return new BillExt(splits[0], splits[1]);
	}
}
