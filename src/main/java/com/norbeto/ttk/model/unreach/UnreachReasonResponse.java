/*
 * Turns each downloaded record of exactly two parts into an UnreachReason; any other shape yields
 * null.
 */
package com.norbeto.ttk.model.unreach;

import com.norbeto.ttk.data.download.DataResponse;

public class UnreachReasonResponse extends DataResponse<UnreachReason> {
	public UnreachReasonResponse() {
		super("#");
	}

	@Override
	protected UnreachReason convert(String[] s) {
		return s.length != 2 ? null : new UnreachReason(s[0], s[1]);
	}
}
