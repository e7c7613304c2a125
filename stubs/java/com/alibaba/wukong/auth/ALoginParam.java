/*
 * Stand-in for the Wukong SDK's sign-in parameters (issued by the order platform's login).
 */
package com.alibaba.wukong.auth;

public class ALoginParam {
    public String domain;
    public String nonce;
    public long openId;
    public String signature;
    public long timestamp;
}
