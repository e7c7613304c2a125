/*
 * Extends the user request with a bill type and a requested count, both strings with defaults;
 * PrintMgr.getNewBills sends it unchanged.
 */
package com.norbeto.ttk.model.print;

import com.norbeto.ttk.model.user.User;
import com.norbeto.ttk.network.UserRequest;

public class GetNewBillsRequest extends UserRequest {

	private String billtype = "业务员便携电子面单";
	/**
	 * The count is the string "1" by default, not a number.
	 */
	private String getcount = "1";
	
	public GetNewBillsRequest(User user) {
		super(user);
	}

	public String getBilltype() {
		return billtype;
	}

	public void setBilltype(String billtype) {
		this.billtype = billtype;
	}

	public String getGetcount() {
		return getcount;
	}

	public void setGetcount(String getcount) {
		this.getcount = getcount;
	}

}
