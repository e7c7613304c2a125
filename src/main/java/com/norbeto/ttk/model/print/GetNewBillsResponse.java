/*
 * Adds the raw number string to the shared Response fields.
 */
package com.norbeto.ttk.model.print;

import com.norbeto.ttk.network.Response;

/**
 * The e-waybill numbers the server hands out, each followed by "#".
 */
@SuppressWarnings("serial")
public class GetNewBillsResponse extends Response {
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /** The first number in the data, or "" when there is none. */
    public String getFirstBill(String data) {
        // Reads its argument, not the data field. Pieces are trimmed and blank ones skipped, so "
        // #A1#B2#" gives "A1", and null or all-blank input gives "".
        if (data != null) {
            for (String bill : data.split("#")) {
                if (!bill.trim().isEmpty()) {
                    return bill.trim();
                }
            }
        }
        return "";
    }
}
