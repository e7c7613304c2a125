/*
 * Stand-in for the Wukong SDK's asynchronous result callback.
 */
package com.alibaba.wukong;

public interface Callback<T> {
    void onSuccess(T result);

    void onException(String code, String reason);

    void onProgress(T result, int progress);
}
