/*
 * Serializable pair of a time and a description, both kept as strings; the time isn't parsed, so
 * any format passes through.
 */
package com.norbeto.ttk.model.track;

import java.io.Serializable;

/**
 * A step of a waybill's track: when and what.
 */
@SuppressWarnings("serial")
public class TrackStep implements Serializable {
    private String time;
    private String desc;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
