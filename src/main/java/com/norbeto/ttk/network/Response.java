/*
 * Jackson fills both fields through the setters, and a field missing from the reply stays null;
 * Server.read then treats a null resultcode as failure, since only "0" passes.
 */
package com.norbeto.ttk.network;

import java.io.Serializable;

/**
 * Base of the main server's replies: resultcode "0" is success, otherwise resultdesc tells why.
 */
@SuppressWarnings("serial")
public class Response implements Serializable {
    private String resultcode;
    private String resultdesc;

    public String getResultcode() {
        return resultcode;
    }

    public void setResultcode(String resultcode) {
        this.resultcode = resultcode;
    }

    public String getResultdesc() {
        return resultdesc;
    }

    public void setResultdesc(String resultdesc) {
        this.resultdesc = resultdesc;
    }
}
