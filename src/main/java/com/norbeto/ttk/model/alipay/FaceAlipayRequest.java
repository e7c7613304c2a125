/*
 * Carries the order number for the QueryFacePay and CancelFacePay calls, plus identity fields
 * copied from the User at construction. It extends Request rather than UserRequest, so the user
 * fields are mapped here by hand. empcode comes from getLongEmpCode and machineid from getPhone.
 * The values are a snapshot; later changes to the User do not reach an existing request.
 */
package com.norbeto.ttk.model.alipay;

import com.norbeto.ttk.model.user.User;
import com.norbeto.ttk.network.Request;

/**
 * 当面付的Request
 * 
 */
public class FaceAlipayRequest extends Request {
	private String sitename;
	private String belongsite;
	private String empname;
	private String sitecode;
	private String empcode;
	/**
	 * Copied as User.getPassword returns it, with no code32 step, unlike the pay passwords in the
	 * UserRequest subclasses.
	 */
	private String password;
	private String machineid;
	/**
	 * Identifies the face-to-face order being queried or cancelled; it is passed through
	 * unchanged.
	 */
	private String out_trade_no;
	
	/**
	 * user must be non-null; all seven identity fields are read from it here.
	 */
	public FaceAlipayRequest(User user, String out_trade_no) {
		this.sitename = user.getSiteName();
		this.belongsite = user.getBelongsite();
		this.empname = user.getEmpName();
		this.sitecode = user.getSiteCode();
		this.empcode = user.getLongEmpCode();
		this.password = user.getPassword();
		this.machineid = user.getPhone();
		this.out_trade_no = out_trade_no;
	}

	public void setSitename(String sitename) {
		this.sitename = sitename;
	}

	public String getSitename() {
		return sitename;
	}

	public void setBelongsite(String belongsite) {
		this.belongsite = belongsite;
	}

	public String getBelongsite() {
		return belongsite;
	}

	public void setEmpname(String empname) {
		this.empname = empname;
	}

	public String getEmpname() {
		return empname;
	}

	public void setSitecode(String sitecode) {
		this.sitecode = sitecode;
	}

	public String getSitecode() {
		return sitecode;
	}

	public void setEmpcode(String empcode) {
		this.empcode = empcode;
	}

	public String getEmpcode() {
		return empcode;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPassword() {
		return password;
	}

	public void setMachineid(String machineid) {
		this.machineid = machineid;
	}

	public String getMachineid() {
		return machineid;
	}

	public void setOut_trade_no(String out_trade_no) {
		this.out_trade_no = out_trade_no;
	}

	public String getOut_trade_no() {
		return out_trade_no;
	}
}
