/*
 * Serializable pair of a reason number and its description, both strings. toString returns only
 * the description, so the number never shows, and toString returns null when the description is
 * unset.
 */
package com.norbeto.ttk.model.except;

import java.io.Serializable;

/**
 * A reason a bill is a problem parcel.
 */
@SuppressWarnings("serial")
public class ExceptReason implements Serializable {
    private String number;
    private String desc;

    public ExceptReason() {
    }

    public ExceptReason(String number, String desc) {
        this.number = number;
        this.desc = desc;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /** As a spinner shows it. */
    @Override
    public String toString() {
        return desc;
    }
}
