/*
 * Parses the trade-history reply into AliDetailEntity objects, with '#' given to DataResponse as
 * the separator.
 */
package com.norbeto.ttk.model.alipay;

import com.norbeto.ttk.data.download.DataResponse;

/**
 * response for querying detailInfo.
 * 
 */
public class QueryOptResponse extends
		DataResponse<AliDetailEntity> {
	public QueryOptResponse() {
		super("#");
	}

	@Override
	protected AliDetailEntity convert(String[] splits) {
		final int length = splits.length;
		final AliDetailEntity entity;
		// At least five fields are needed, else the result is null. Positions 0, 2, 3 and 4 map to
		// create time, deal type, cost type and account; position 1 is not read.
		if (5 > length) {
			entity = null;
		} else {
			entity = new AliDetailEntity();
			entity.setCreateTime(splits[0]);
			entity.setDealType(splits[2]);
			entity.setCostType(splits[3]);
			entity.setAccount(splits[4]);
			// A sixth field, when present, becomes the description; with exactly five it stays
			// unset.
			if (length > 5) {
				entity.setDesc(splits[5]);
			}
			if (length == 7) {
				entity.setCostType(splits[3]);
				entity.setAccount(splits[4]);
			}
		}
		return entity;
	}
}
