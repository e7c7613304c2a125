/*
 * Parses the balance reply into AlipayBalanceEntity objects. The constructor passes '#' to
 * DataResponse as the separator, and convert maps each resulting field array.
 */
package com.norbeto.ttk.model.alipay;

import com.norbeto.ttk.data.download.DataResponse;

/**
 * 余额查询 Response.
 * 
 */
public class QueryMoneyResponse extends DataResponse<AlipayBalanceEntity> {
	public QueryMoneyResponse() {
		super("#");
	}

	@Override
	protected AlipayBalanceEntity convert(String[] splits) {
		final AlipayBalanceEntity balanceEntity;
		// Needs thirteen fields, positions 0 to 12. With fewer, the result is null rather than a
		// partial entity, so callers must handle null; a split of 12 parts, for example, yields
		// null. Fields past position 12 are ignored.
		if (13 > splits.length) {
			balanceEntity = null;
		} else {
			balanceEntity = new AlipayBalanceEntity();
			balanceEntity.setBalance(splits[0]);
			balanceEntity.setLastEditSite(splits[1]);
			balanceEntity.setLastEditEmp(splits[2]);
			balanceEntity.setLastWithDrawEmp(splits[3]);
			balanceEntity.setRealname(splits[4]);
			balanceEntity.setWithdrawAccount(splits[5]);
			balanceEntity.setAvailableBalance(splits[6]);
			balanceEntity.setDayMoney(splits[7]);
			balanceEntity.setFaceAlipayGrade(splits[8]);
			balanceEntity.setGradeUpdateTime(splits[9]);
			balanceEntity.setGradeReward(splits[10]);
			balanceEntity.setYunMoney(splits[11]);
			balanceEntity.setPaiMoney(splits[12]);
		}
		return balanceEntity;
	}
}
