/*
 * Version and package go out as empty strings unless a subclass overrides their getters.
 */
package com.norbeto.ttk.network;

/**
 * Base of the requests to the main server; Jackson sends its getters as JSON fields.
 */
public class Request {

    public String getVersion() {
        return "";
    }

    public String getPackage() {
        return "";
    }
}
