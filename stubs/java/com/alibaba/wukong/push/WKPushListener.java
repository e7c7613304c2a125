/*
 * Stand-in for the Wukong SDK's push listener.
 */
package com.alibaba.wukong.push;

import java.util.List;

public interface WKPushListener {
    void onReceived(List<CustomData> list);
}
