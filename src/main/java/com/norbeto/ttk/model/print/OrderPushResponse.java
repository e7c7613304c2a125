/*
 * Unlike the other replies it doesn't extend Response. Its code and message are plain strings,
 * null until set.
 */
package com.norbeto.ttk.model.print;

/**
 * The reply to an order push: code "1000" is success.
 */
public class OrderPushResponse {
    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
