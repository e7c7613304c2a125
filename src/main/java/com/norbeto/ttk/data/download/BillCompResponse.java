/*
 * Parses bill comp records separated by "#", keeping only records with exactly three "|"-separated
 * fields.
 */
package com.norbeto.ttk.data.download;

public class BillCompResponse extends DataResponse<BillComp>{

	public BillCompResponse() {
		super("#");
	}

	@Override
	protected BillComp convert(String[] splits) {
		if(splits.length != 3) {
			return null;
		}
		return new BillComp(splits[0], splits[1], splits[2]);
	}
}
