/*
 * Stand-in for the UT analytics SDK's tracker: it keeps the hits instead of sending them.
 */
package com.ut.mini;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UTTracker {
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    public synchronized void send(Map<String, String> hit) {
        hits.add(hit);
    }

    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<Map<String, String>>(hits);
    }
}
