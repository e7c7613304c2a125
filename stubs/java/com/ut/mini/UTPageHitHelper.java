/*
 * Stand-in for the UT analytics SDK's page tracking: it keeps the page on screen and its
 * properties.
 */
package com.ut.mini;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class UTPageHitHelper {
    private static final UTPageHitHelper instance = new UTPageHitHelper();
    private Activity page;
    private final Map<String, String> properties = new HashMap<String, String>();

    public static UTPageHitHelper getInstance() {
        return instance;
    }

    public synchronized void pageAppear(Activity activity) {
        page = activity;
        properties.clear();
    }

    public synchronized void pageDisAppear(Activity activity) {
        if (page == activity) {
            page = null;
        }
    }

    public synchronized void updatePageProperties(Map<String, String> map) {
        properties.putAll(map);
    }
}
