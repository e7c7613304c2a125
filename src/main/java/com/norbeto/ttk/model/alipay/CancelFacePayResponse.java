/*
 * Adds two strings to the shared Response fields, the retry flag and the action. Both are stored
 * exactly as set, null until then, with no check on their values.
 */
package com.norbeto.ttk.model.alipay;

import com.norbeto.ttk.network.Response;

/**
 * The reply to cancelling a face-to-face payment: retry_flag "N" means no retry is needed.
 */
@SuppressWarnings("serial")
public class CancelFacePayResponse extends Response {
    private String retry_flag;
    private String action;

    public String getRetry_flag() {
        return retry_flag;
    }

    public void setRetry_flag(String retry_flag) {
        this.retry_flag = retry_flag;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
