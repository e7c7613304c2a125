/*
 * Wraps one Order for PrintMgr.orderPush together with fixed account and option values, all held
 * as strings with defaults that setters can replace.
 */
package com.norbeto.ttk.model.print;

public class OrderPushRequest {

	/**
	 * Site, customer and password default to fixed values set here; unlike GetNewBillsRequest,
	 * this request takes no user from UserMgr.
	 */
	private String site = "总部";
	private String cus = "测试客户";
	private String password = "PASSWORD_PLACEHOLDER";
	/**
	 * The three flags are the strings "false", not booleans, so callers must set text values.
	 */
	private String checkDelivery = "false";
	private String isReturnDatoubi = "false";
	private String isReturnBillcode = "false";
	private String billcodeType = "VIP空白运单";
	/**
	 * The order is held as passed, not copied; setData replaces it.
	 */
	private Order data;
	
	public OrderPushRequest(Order order) {
		this.data = order;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public String getCus() {
		return cus;
	}

	public void setCus(String cus) {
		this.cus = cus;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getCheckDelivery() {
		return checkDelivery;
	}

	public void setCheckDelivery(String checkDelivery) {
		this.checkDelivery = checkDelivery;
	}

	public String getIsReturnDatoubi() {
		return isReturnDatoubi;
	}

	public void setIsReturnDatoubi(String isReturnDatoubi) {
		this.isReturnDatoubi = isReturnDatoubi;
	}

	public String getIsReturnBillcode() {
		return isReturnBillcode;
	}

	public void setIsReturnBillcode(String isReturnBillcode) {
		this.isReturnBillcode = isReturnBillcode;
	}

	public String getBillcodeType() {
		return billcodeType;
	}

	public void setBillcodeType(String billcodeType) {
		this.billcodeType = billcodeType;
	}

	public Order getData() {
		return data;
	}

	public void setData(Order data) {
		this.data = data;
	}

}
