/*
 * Adds only the trade status to the shared Response fields, kept as a plain string rather than an
 * enum, so any other value passes through.
 */
package com.norbeto.ttk.model.alipay;

import com.norbeto.ttk.network.Response;

/**
 * The state of a face-to-face payment: WAIT_BUYER_PAY, TRADE_SUCCESS, TRADE_FINISHED or
 * TRADE_CLOSED.
 */
@SuppressWarnings("serial")
public class FaceAlipayQueryResponse extends Response {
    private String trade_status;

    public String getTrade_status() {
        return trade_status;
    }

    public void setTrade_status(String trade_status) {
        this.trade_status = trade_status;
    }
}
