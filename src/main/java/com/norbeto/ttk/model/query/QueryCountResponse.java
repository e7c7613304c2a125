/*
 * Configures DataResponse with "#" and turns each three-element string array into a QueryCount,
 * returning null for any other length.
 */
package com.norbeto.ttk.model.query;

import com.norbeto.ttk.data.download.DataResponse;
import com.norbeto.ttk.model.TTKException;

public class QueryCountResponse extends DataResponse<QueryCount> {
    public QueryCountResponse() {
        super("#");
    }

    @Override
    protected QueryCount convert(String[] splits) throws TTKException {
        return splits.length != 3 ? null : new QueryCount(splits[0], splits[1], splits[2]);
    }
}
