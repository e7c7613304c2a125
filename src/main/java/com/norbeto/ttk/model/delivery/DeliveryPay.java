/*
 * Pairs a bill code with the amount to collect, the amount kept as a string. id starts at -1 and
 * changes only through setId; the empty constructor leaves the code and the amount null for
 * setters to fill.
 */
package com.norbeto.ttk.model.delivery;

/**
 * The amount to collect on delivery of a bill.
 */
public class DeliveryPay {
    private long id = -1;
    private String billCode;
    private String money;

    public DeliveryPay() {
    }

    public DeliveryPay(String billCode, String money) {
        this.billCode = billCode;
        this.money = money;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getBillCode() {
        return billCode;
    }

    public void setBillCode(String billCode) {
        this.billCode = billCode;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }
}
