/*
 * Stand-in for the Wukong SDK's push message: the bytes that were pushed.
 */
package com.alibaba.wukong.push;

public class CustomData {
    private final byte[] content;

    public CustomData(byte[] content) {
        this.content = content;
    }

    public byte[] getContent() {
        return content;
    }
}
