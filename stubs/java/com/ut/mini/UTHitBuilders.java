/*
 * Stand-in for the UT analytics SDK's hit builders: a custom hit is the event name.
 */
package com.ut.mini;

import java.util.HashMap;
import java.util.Map;

public class UTHitBuilders {
    public static class UTCustomHitBuilder {
        private final String eventName;

        public UTCustomHitBuilder(String eventName) {
            this.eventName = eventName;
        }

        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put("event", eventName);
            return hit;
        }
    }
}
