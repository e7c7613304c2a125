/*
 * Stand-in for the Wukong SDK's sign-in result.
 */
package com.alibaba.wukong.auth;

public class AuthInfo {
    private final long openId;
    private final String status;

    public AuthInfo(long openId, String status) {
        this.openId = openId;
        this.status = status;
    }

    public long getOpenId() {
        return openId;
    }

    public String getStatus() {
        return status;
    }
}
