package com.caldevan.usagestats.model;

import androidx.annotation.Keep;

import java.util.HashMap;
import java.util.Map;

@Keep
public class DeviceInfo {

    public DpInfo dp;
    public String model;
    public String os;
    public String os_ver;

    /**
     * dp must be set before this is called. The result nests everything under "device".
     */
    public Map<String, Object> toPayload() {
        Map<String, Object> deviceMap = new HashMap<>();

        Map<String, Object> dpMap = new HashMap<>();
        dpMap.put("sw", dp.sw);
        dpMap.put("sh", dp.sh);

        deviceMap.put("dp", dpMap);
        deviceMap.put("model", model);
        deviceMap.put("os", os);
        deviceMap.put("os_ver", os_ver);

        Map<String, Object> map = new HashMap<>();
        map.put("device", deviceMap);

        return map;
    }
}
