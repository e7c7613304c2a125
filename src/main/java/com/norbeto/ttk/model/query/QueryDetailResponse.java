/*
 * Configures DataResponse with "#" and turns each two-element string array into a QueryDetail,
 * returning null for any other length.
 */
package com.norbeto.ttk.model.query;

import com.norbeto.ttk.data.download.DataResponse;
import com.norbeto.ttk.model.TTKException;

public class QueryDetailResponse extends DataResponse<QueryDetail> {
    public QueryDetailResponse() {
        super("#");
    }

    @Override
    protected QueryDetail convert(String[] splits) throws TTKException {
        return splits.length != 2 ? null : new QueryDetail(splits[0], splits[1]);
    }
}
