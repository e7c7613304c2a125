/*
 * Stand-in for the UT analytics SDK's entry: one default tracker that keeps the hits it is sent.
 */
package com.ut.mini;

public class UTAnalytics {
    private static final UTAnalytics instance = new UTAnalytics();
    private final UTTracker tracker = new UTTracker();

    public static UTAnalytics getInstance() {
        return instance;
    }

    public UTTracker getDefaultTracker() {
        return tracker;
    }
}
