/*
 * Builds the GetTWWalletInfoEx balance query from a User, handled by UserRequest, and the
 * account's mobile and query password. The query password is stored code32-encoded with UTF-8, so
 * getQrypassword returns the encoded text.
 */
package com.norbeto.ttk.model.alipay;

import com.norbeto.ttk.model.user.User;
import com.norbeto.ttk.model.utils.Utility;
import com.norbeto.ttk.network.UserRequest;

/**
 * 查询余额的Request.
 * 
 */
public class QueryMoneyRequest extends UserRequest {
	private String mobile;// 手机号
	private String qrypassword; // 查询密码

	/**
	 * aliUser must be non-null. Calling setQrypassword afterwards replaces the encoded value with
	 * whatever text is given.
	 */
	public QueryMoneyRequest(final User user, final AliUser aliUser) {
		super(user);
		this.mobile = aliUser.getMobile();
		this.qrypassword = Utility.code32(aliUser.getQueryPassword(), "UTF-8");
	}

	public String getQrypassword() {
		return qrypassword;
	}

	public void setQrypassword(String qrypassword) {
		this.qrypassword = qrypassword;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
