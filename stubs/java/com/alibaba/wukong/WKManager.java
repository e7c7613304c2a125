/*
 * Stand-in for the Wukong push SDK's WKManager (the real SDK can't be had here): it keeps the
 * registered push listeners and hands each of them what a caller pushes.
 */
package com.alibaba.wukong;

import com.alibaba.wukong.push.CustomData;
import com.alibaba.wukong.push.WKPushListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WKManager {
    private static final List<WKPushListener> listeners = new ArrayList<WKPushListener>();

    public static synchronized void registerListener(WKPushListener listener) {
        listeners.add(listener);
    }

    public static synchronized void unregisterListener(WKPushListener listener) {
        listeners.remove(listener);
    }

    /** Delivers one push message, on the caller's thread, to every registered listener. */
    public static void push(byte[] content) {
        List<WKPushListener> now;
        synchronized (WKManager.class) {
            now = new ArrayList<WKPushListener>(listeners);
        }
        for (WKPushListener listener : now) {
            listener.onReceived(Collections.singletonList(new CustomData(content)));
        }
    }
}
