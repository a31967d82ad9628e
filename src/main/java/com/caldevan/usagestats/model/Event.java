/*
 * Describes one tracked event by type, sub type and string properties. It converts these into the
 * map that sendEvent merges into each payload.
 */
package com.caldevan.usagestats.model;

import androidx.annotation.Keep;

import com.caldevan.usagestats.ParamConstants;

import java.util.HashMap;
import java.util.Map;

@Keep
public class Event {
    public String type;
    public String subType;
    public Map<String, String> properties;

    public Event(String type, String subType, Map<String, String> properties) {
        this.type = type;
        this.subType = subType;
        this.properties = properties;
    }

    public Map<String, Object> toPayload() {
        Map<String, Object> map = new HashMap<>();
        map.put(ParamConstants.KEY_TYPE, type);
        map.put(ParamConstants.KEY_SUB_TYPE, subType);
        // A null property map becomes an empty one, so the params entry is always a map.
        map.put(ParamConstants.KEY_PARAMS, properties == null ? new HashMap<String, String>() : properties);

        return map;
    }
}
