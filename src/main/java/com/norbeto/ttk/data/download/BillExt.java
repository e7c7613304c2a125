/*
 * Pairs a bill code with its restriction type as a string. Neither field is checked, so a null or
 * a type outside 0 to 4 passes through unchanged.
 */
package com.norbeto.ttk.data.download;

/**
 * A bill code with a restriction: type 0 is none, 1 to 4 a restriction.
 */
public class BillExt {
    private String billCode;
    private String type;

    public BillExt(String billCode, String type) {
        this.billCode = billCode;
        this.type = type;
    }

    public String getBillCode() {
        return billCode;
    }

    public void setBillCode(String billCode) {
        this.billCode = billCode;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
