/*
 * Parses '#'-separated server rows into ExceptReason pairs; any row without exactly two fields
 * becomes null.
 */
package com.norbeto.ttk.model.except;

import com.norbeto.ttk.data.download.DataResponse;

public class ExceptReasonResponse extends DataResponse<ExceptReason> {

	public ExceptReasonResponse() {
		super("#");
	}

	@Override
	protected ExceptReason convert(String[] splits) {
		
		return splits.length != 2 ? null:
				new ExceptReason(splits[0],splits[1]);
		
	}

}
