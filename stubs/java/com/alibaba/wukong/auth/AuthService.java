/*
 * Stand-in for the Wukong SDK's sign-in service (a sign-in service is not rebuilt here): login
 * answers at once with the open id it was given.
 */
package com.alibaba.wukong.auth;

import com.alibaba.wukong.Callback;

public class AuthService {
    private static final AuthService instance = new AuthService();

    public static AuthService getInstance() {
        return instance;
    }

    public void login(ALoginParam param, Callback<AuthInfo> callback) {
        callback.onSuccess(new AuthInfo(param.openId, "LOGIN"));
    }
}
