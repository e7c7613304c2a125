/*
 * Carries only the phone number, null until setMobile is called; nothing checks its format.
 */
package com.norbeto.ttk.model.user.register;

import com.norbeto.ttk.network.Request;

/**
 * Asks for a code to be sent to the phone.
 */
public class GetVerifyCodeRequest extends Request {
    private String mobile;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
