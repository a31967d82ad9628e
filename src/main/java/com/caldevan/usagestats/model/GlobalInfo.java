package com.caldevan.usagestats.model;

import androidx.annotation.Keep;

import java.util.HashMap;
import java.util.Map;

@Keep
public class GlobalInfo {
    public String appkey;
    public String sesstionId;
    public String uniqueid;

    /**
     * The result is nested under "global", and sesstionId is sent as "opid".
     */
    public Map<String, Object> toPayload() {
        Map<String, Object> map = new HashMap<>();
        map.put("uniqueid", uniqueid);
        map.put("appkey", appkey);
        map.put("opid", sesstionId);

        Map<String, Object> rmap = new HashMap<>();
        rmap.put("global", map);

        return rmap;
    }
}
