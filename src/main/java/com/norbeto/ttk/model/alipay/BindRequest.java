/*
 * Carries the fields of an UpdatePayAccount call, built from a User, handled by UserRequest, and
 * an AliUser. Both constructors copy mobile, account and real name as given. They pass the pay and
 * query passwords through Utility.code32 with UTF-8 before storing them, so the getters return the
 * encoded form, not what AliUser holds. The five-argument form used by modifyImei also sets
 * machineextid; the four-argument form used by bind leaves it null.
 */
package com.norbeto.ttk.model.alipay;

import com.norbeto.ttk.model.user.User;
import com.norbeto.ttk.model.utils.Utility;
import com.norbeto.ttk.network.UserRequest;

/**
 * 支付宝绑定的Request.
 * 
 */
public class BindRequest extends UserRequest {
	private String mobile;// 注册支付宝的手机号码
	private String payaccount;// 阿里的支付宝账户
	/**
	 * Holds the code32 output; setPaypassword stores its argument without encoding, so a value set
	 * there is sent as is.
	 */
	private String paypassword;// 用户的阿里支付密码，编码后进行传输
	/**
	 * SecurityAliUserDao neither stores nor restores a query password, so for an account loaded
	 * from the file it must be set on the AliUser before this request is built.
	 */
	private String qrypassword;// 查询密码
	private String extparam1;
	private String checkcode;// 验证码
	private String realname;// 真实姓名
	/**
	 * Null unless the five-argument constructor is used.
	 */
	private String machineextid;

	public BindRequest(User user, AliUser aliUser, String checkcode, String extparam1) {
		super(user);
		this.mobile = aliUser.getMobile();
		this.payaccount = aliUser.getPayaccount();
		// aliUser must be non-null, since every pay-account field is read from it here.
		this.paypassword = Utility.code32(aliUser.getPaypassword(), "UTF-8");
		this.qrypassword = Utility.code32(aliUser.getQueryPassword(), "UTF-8");
		this.extparam1 = extparam1;
		this.checkcode = checkcode;
		this.realname = aliUser.getRealname();
	}

	/**
	 * Repeats the four-argument constructor's steps and adds machineextid, so a change to one
	 * constructor must be copied to the other.
	 */
	public BindRequest(User user, AliUser aliUser, String checkcode, String extparam1, String machineextid) {
		super(user);
		this.mobile = aliUser.getMobile();
		this.payaccount = aliUser.getPayaccount();
		this.paypassword = Utility.code32(aliUser.getPaypassword(), "UTF-8");
		this.qrypassword = Utility.code32(aliUser.getQueryPassword(), "UTF-8");
		this.extparam1 = extparam1;
		this.checkcode = checkcode;
		this.realname = aliUser.getRealname();
		this.machineextid = machineextid;
	}

	public String getPayaccount() {
		return payaccount;
	}

	public void setPayaccount(String payaccount) {
		this.payaccount = payaccount;
	}

	public String getPaypassword() {
		return paypassword;
	}

	public String getQrypassword() {
		return qrypassword;
	}

	public void setQrypassword(String qrypassword) {
		this.qrypassword = qrypassword;
	}

	public String getExtparam1() {
		return extparam1;
	}

	public void setExtparam1(String extparam1) {
		this.extparam1 = extparam1;
	}

	public void setPaypassword(String paypassword) {
		this.paypassword = paypassword;
	}

	public String getCheckcode() {
		return checkcode;
	}

	public void setCheckcode(String checkcode) {
		this.checkcode = checkcode;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public void setMachineextid(String machineextid) {
		this.machineextid = machineextid;
	}

	public String getMachineextid() {
		return machineextid;
	}
	
}
