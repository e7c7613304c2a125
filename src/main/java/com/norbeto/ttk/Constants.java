/*
 * Preference key names shared by the classes that implement this interface, chiefly
 * TtkSharedPrefrence, plus an integer UPLOAD_COUNT of 20.
 */
package com.norbeto.ttk;

public interface Constants {

	/** 钱包查询开关 */
	String WALLET_SWITCH = "wallet_switch";
	/** 钱包查询密码 */
	String WALLET_PWD = "wallet_pwd";
	
	/** 营业厅号码 */
	String SITECODE = "siteCode";
	/** 手机号码 */
	String PHONE = "phone";
	/** 登录密码 */
	String LOGIN_PWD = "loginPwd";
	
	/** 提现时间 */
	String TIXIAN_TIME = "tixian_time";
	/** IMEI号 */
	String IMEI = "imei";	
	
	/**
	 * Preference key for the string saved by setPrintBarCode.
	 */
	String PRINT_BARCODE = "print_barcode";
	
	int UPLOAD_COUNT = 20;
}
