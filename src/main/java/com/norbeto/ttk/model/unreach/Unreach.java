/*
 * Represents one unreach bill and writes it as a single upload record of sixteen fields, in a
 * fixed order, into a shared builder. The employee, reason, inherited user and date must all be
 * set before appendData runs, because their values are read directly and a null one throws
 * NullPointerException.
 */
package com.norbeto.ttk.model.unreach;

import com.norbeto.ttk.model.Bill;
import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.employee.Employee;
import com.norbeto.ttk.model.user.User;
import com.norbeto.ttk.model.utils.Utility;
import com.norbeto.ttk.network.UploadAble;
import com.norbeto.ttk.network.UploadRequest;

public class Unreach extends Bill implements UploadAble {

	private Employee employee;

	private UnreachReason reason;

	public Unreach() {
	}

	/**
	 * Only this constructor sets the inherited user; with the no-arg constructor the user must be
	 * assigned some other way before appendData is called.
	 */
	public Unreach(User user) {
		this.user = user;
	}

	@Override
	public void appendData(StringBuilder sBuilder) throws TTKException {
		String dateStr = Utility.getTime(date);
		// Fields go in index order 0 to 15, each with the width at the same index of SIZES. Empty
		// strings still fill their slot, so the later fields keep their positions.
		UploadRequest.appendField(sBuilder, UploadRequest.SIZES[0], "08");
		UploadRequest.appendField(sBuilder, UploadRequest.SIZES[1], employee.getEmpCode());
		UploadRequest.appendField(sBuilder, UploadRequest.SIZES[2], dateStr);
		UploadRequest.appendField(sBuilder, UploadRequest.SIZES[3], "");
		UploadRequest.appendField(sBuilder, UploadRequest.SIZES[4], "");
		UploadRequest.appendField(sBuilder, UploadRequest.SIZES[5], getBillCode());
		UploadRequest.appendField(sBuilder, UploadRequest.SIZES[6], user.getLongEmpCode());
		// Takes the leading characters of the same formatted time, as many as field 7 is wide. It
		// throws StringIndexOutOfBoundsException if the formatted time is shorter.
		UploadRequest.appendField(sBuilder, UploadRequest.SIZES[7], dateStr.substring(0, UploadRequest.SIZES[7]));
		UploadRequest.appendField(sBuilder, UploadRequest.SIZES[8], "");
		UploadRequest.appendField(sBuilder, UploadRequest.SIZES[9], reason.getNumber());
		UploadRequest.appendField(sBuilder, UploadRequest.SIZES[10], "");
		UploadRequest.appendField(sBuilder, UploadRequest.SIZES[11], "");
		UploadRequest.appendField(sBuilder, UploadRequest.SIZES[12], "");
		UploadRequest.appendField(sBuilder, UploadRequest.SIZES[13], "");
		UploadRequest.appendField(sBuilder, UploadRequest.SIZES[14], "");
		UploadRequest.appendField(sBuilder, UploadRequest.SIZES[15], Utility.getDeviceId());
	}

	public UnreachReason getReason() {
		return reason;
	}

	public void setReason(UnreachReason reason) {
		this.reason = reason;
	}

	@Override
	public BillType getBillType() {
		return BillType.UnReach;
	}

	public Employee getEmployee() {
		return employee;
	}

	public void setEmployee(Employee employee) {
		this.employee = employee;
	}

}
