/*
 * Holds one site's range of bill codes as three strings. The constructor sets all three, and the
 * setters can change any of them later, with no check that start and end are ordered or non-null.
 */
package com.norbeto.ttk.data.download;

/**
 * A range of bill codes given to a site.
 */
public class BillComp {
    private String site;
    private String start;
    private String end;

    public BillComp(String site, String start, String end) {
        this.site = site;
        this.start = start;
        this.end = end;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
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
