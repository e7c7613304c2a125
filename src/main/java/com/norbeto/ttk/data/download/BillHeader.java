/*
 * Holds the two ends of an issued range as strings, set in the constructor and changeable by
 * setters; nothing checks their order or format.
 */
package com.norbeto.ttk.data.download;

/**
 * A range of bill codes the company issues: start to end.
 */
public class BillHeader {
    private String start;
    private String end;

    public BillHeader(String start, String end) {
        this.start = start;
        this.end = end;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }
}
