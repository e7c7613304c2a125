/*
 * Serializable pair of a reason number and its description, built empty or with both. toString
 * returns only the description, so the number stays hidden, and an unset description gives null.
 */
package com.norbeto.ttk.model.unreach;

import java.io.Serializable;

/**
 * A reason a parcel could not be delivered.
 */
@SuppressWarnings("serial")
public class UnreachReason implements Serializable {
    private String number;
    private String desc;

    public UnreachReason() {
    }

    public UnreachReason(String number, String desc) {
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
