/*
 * Builds the WithDrawCash request from a User, handled by UserRequest, and the account's mobile,
 * account, real name and pay password, plus the amount and fee type. Only the pay password is
 * transformed, through Utility.code32 with UTF-8; every other value is copied as given.
 */
package com.norbeto.ttk.model.alipay;

import com.norbeto.ttk.model.user.User;
import com.norbeto.ttk.model.utils.Utility;
import com.norbeto.ttk.network.UserRequest;

/**
 * 提现的Request.
 * 
 */
public class WithdrawRequest extends UserRequest {
	private String mobile;
	/**
	 * Holds the encoded form, while setPaypassword stores its argument unencoded.
	 */
	private String paypassword;
	private String payaccount;
	private String realname;
	/**
	 * money and feetype are text passed through without parsing or range checks.
	 */
	private String money;
	private String feetype;

	/**
	 * aliUser must be non-null. Unlike BindRequest, no query password is sent.
	 */
	public WithdrawRequest(final User user, final AliUser aliUser,
			final String money, final String feetype) {
		super(user);
		this.mobile = aliUser.getMobile();
		this.paypassword = Utility.code32(aliUser.getPaypassword(), "UTF-8");
		this.payaccount = aliUser.getPayaccount();
		this.realname = aliUser.getRealname();
		this.money = money;
		this.feetype = feetype;
	}

	public String getPaypassword() {
		return paypassword;
	}

	public void setPaypassword(String paypassword) {
		this.paypassword = paypassword;
	}

	public String getPayaccount() {
		return payaccount;
	}

	public void setPayaccount(String payaccount) {
		this.payaccount = payaccount;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getFeetype() {
		return feetype;
	}

	public void setFeetype(String feetype) {
		this.feetype = feetype;
	}
}
