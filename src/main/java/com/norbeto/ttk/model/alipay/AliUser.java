/*
 * Serializable holder of the wallet login details: phone, pay account, pay password, query
 * password and real name, all plain strings set through setters. QueryOptRequest reads the phone
 * and the query password from it to build a trade query.
 */
package com.norbeto.ttk.model.alipay;

import java.io.Serializable;

/**
 * The courier's wallet account.
 */
@SuppressWarnings("serial")
public class AliUser implements Serializable {
    private String mobile;
    private String payaccount;
    private String paypassword;
    /**
     * Kept apart from the pay password; QueryOptRequest uses only this one.
     */
    private String queryPassword;
    private String realname;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPayaccount() {
        return payaccount;
    }

    public void setPayaccount(String payaccount) {
        this.payaccount = payaccount;
    }

    public String getPaypassword() {
        return paypassword;
    }

    public void setPaypassword(String paypassword) {
        this.paypassword = paypassword;
    }

    public String getQueryPassword() {
        return queryPassword;
    }

    public void setQueryPassword(String queryPassword) {
        this.queryPassword = queryPassword;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }
}
