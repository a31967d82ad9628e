/*
 * Stand-in for EMAS MAN analytics (not served): builds a custom event hit as its fields.
 */
package com.alibaba.android.emas.man.hit;

import java.util.HashMap;
import java.util.Map;

public class EMASMANCustomHitBuilder {
    private final Map<String, String> hit = new HashMap<>();

    public EMASMANCustomHitBuilder(String eventId) {
        hit.put("eventId", eventId);
    }

    public void setEventPage(String page) {
        hit.put("page", page);
    }

    public void setDurationOnEvent(long duration) {
        hit.put("duration", String.valueOf(duration));
    }

    public void setProperties(Map<String, String> properties) {
        if (properties != null) {
            hit.putAll(properties);
        }
    }

    public Map<String, String> build() {
        return hit;
    }
}
