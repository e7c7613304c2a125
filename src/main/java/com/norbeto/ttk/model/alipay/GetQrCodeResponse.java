/*
 * Adds two strings to the shared Response fields, the QR code's content and the trade number, both
 * stored exactly as set and null until then.
 */
package com.norbeto.ttk.model.alipay;

import com.norbeto.ttk.network.Response;

/**
 * The face-to-face payment's QR code and trade number.
 */
@SuppressWarnings("serial")
public class GetQrCodeResponse extends Response {
    private String qr_code;
    private String out_trade_no;

    public String getQr_code() {
        return qr_code;
    }

    public void setQr_code(String qr_code) {
        this.qr_code = qr_code;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }
}
