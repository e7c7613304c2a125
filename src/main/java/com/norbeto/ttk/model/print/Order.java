/*
 * Links an order id to a bill code and the two AddressInfo parties, all set at construction and
 * replaceable by setters; there is no empty constructor. The sender and receiver are held by
 * reference, so later changes to those AddressInfo objects show through.
 */
package com.norbeto.ttk.model.print;

/**
 * The order pushed for a printed bill.
 */
public class Order {
    private String orderId;
    private String billCode;
    private AddressInfo sender;
    private AddressInfo receiver;

    public Order(String orderId, String billCode, AddressInfo sender, AddressInfo receiver) {
        this.orderId = orderId;
        this.billCode = billCode;
        this.sender = sender;
        this.receiver = receiver;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getBillCode() {
        return billCode;
    }

    public void setBillCode(String billCode) {
        this.billCode = billCode;
    }

    public AddressInfo getSender() {
        return sender;
    }

    public void setSender(AddressInfo sender) {
        this.sender = sender;
    }

    public AddressInfo getReceiver() {
        return receiver;
    }

    public void setReceiver(AddressInfo receiver) {
        this.receiver = receiver;
    }
}
