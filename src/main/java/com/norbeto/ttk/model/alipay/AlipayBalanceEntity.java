/*
 * Holds one balance record from the GetTWWalletInfoEx reply. QueryMoneyResponse fills the fields
 * in declaration order from positions 0 to 12 of a '#'-split line. Every value is kept as the raw
 * text from the server, so callers must parse amounts, grades and times themselves and handle
 * malformed text.
 */
package com.norbeto.ttk.model.alipay;

import java.io.Serializable;

/**
 * 账户余额.
 * 
 */
public class AlipayBalanceEntity implements Serializable {
	/**
	 * Position 0 of the split reply; availableBalance comes separately from position 6, and no
	 * relation between the two is enforced here.
	 */
	private String balance;// 账户余额
	private String lastEditSite;// 最后操作Site编码
	private String lastEditEmp;// 最后操作Emp编码
	private String lastWithDrawEmp;// 最后一次提现网点Emp编号
	/**
	 * realname and withdrawAccount come from positions 4 and 5 and are personal data that toString
	 * prints in full.
	 */
	private String realname;// 真实姓名
	private String withdrawAccount;// 提现账号
	private String availableBalance;// 可用余额
	/**
	 * dayMoney through paiMoney fill positions 7 to 12. All thirteen positions must be present, or
	 * QueryMoneyResponse builds no entity at all.
	 */
	private String dayMoney; //日流量
	private String faceAlipayGrade; //面对面等级
	private String gradeUpdateTime; //升级时间
	private String gradeReward; //可领取的升级奖励
	private String yunMoney; //额度点
	private String paiMoney; //欠款余额

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getLastEditSite() {
		return lastEditSite;
	}

	public void setLastEditSite(String lastEditSite) {
		this.lastEditSite = lastEditSite;
	}

	public String getLastEditEmp() {
		return lastEditEmp;
	}

	public void setLastEditEmp(String lastEditEmp) {
		this.lastEditEmp = lastEditEmp;
	}

	public String getLastWithDrawEmp() {
		return lastWithDrawEmp;
	}

	public void setLastWithDrawEmp(String lastWithDrawEmp) {
		this.lastWithDrawEmp = lastWithDrawEmp;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getWithdrawAccount() {
		return withdrawAccount;
	}

	public void setWithdrawAccount(String withdrawAccount) {
		this.withdrawAccount = withdrawAccount;
	}

	public String getAvailableBalance() {
		return availableBalance;
	}

	public void setAvailableBalance(String availableBalance) {
		this.availableBalance = availableBalance;
	}

	public String getDayMoney() {
		return dayMoney;
	}

	public void setDayMoney(String dayMoney) {
		this.dayMoney = dayMoney;
	}

	public String getFaceAlipayGrade() {
		return faceAlipayGrade;
	}

	public void setFaceAlipayGrade(String faceAlipayGrade) {
		this.faceAlipayGrade = faceAlipayGrade;
	}

	public String getGradeUpdateTime() {
		return gradeUpdateTime;
	}

	public void setGradeUpdateTime(String gradeUpdateTime) {
		this.gradeUpdateTime = gradeUpdateTime;
	}

	public String getGradeReward() {
		return gradeReward;
	}

	public void setGradeReward(String gradeReward) {
		this.gradeReward = gradeReward;
	}

	public String getYunMoney() {
		return yunMoney;
	}

	public void setYunMoney(String yunMoney) {
		this.yunMoney = yunMoney;
	}

	public String getPaiMoney() {
		return paiMoney;
	}

	public void setPaiMoney(String paiMoney) {
		this.paiMoney = paiMoney;
	}

	@Override
	public String toString() {
		// Prints every field, including realname and withdrawAccount. A null field appears as the
		// text null inside quotes, for example balance='null'.
		return "AlipayBalanceEntity{" + "balance='" + balance + '\'' + ", lastEditSite='" + lastEditSite + '\'' + ", lastEditEmp='" + lastEditEmp + '\'' + ", lastWithDrawEmp='" + lastWithDrawEmp + '\'' + ", realname='" + realname + '\'' + ", withdrawAccount='" + withdrawAccount + '\'' + ", availableBalance='" + availableBalance + '\'' + ", dayMoney='" + dayMoney + '\'' + ", faceAlipayGrade='" + faceAlipayGrade + '\'' + ", gradeUpdateTime='" + gradeUpdateTime + '\'' + ", gradeReward='" + gradeReward + '\'' + ", yunMoney='" + yunMoney + '\'' + ", paiMoney='" + paiMoney + '\'' + '}';
	}
}
