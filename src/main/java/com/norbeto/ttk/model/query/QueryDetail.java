/*
 * A Bill built only from a bill code and a parsed timestamp, used as one row of a detail query;
 * its bill type is null.
 */
package com.norbeto.ttk.model.query;

import com.norbeto.ttk.model.Bill;
import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.utils.Utility;

import java.io.Serializable;

public class QueryDetail extends Bill implements Serializable {
    public QueryDetail(String billCode, String date) throws TTKException {
        this.billCode = billCode;
        this.date = Utility.parseTimeFull(date);
    }

    @Override
    public BillType getBillType() {
        return null;
    }
}
