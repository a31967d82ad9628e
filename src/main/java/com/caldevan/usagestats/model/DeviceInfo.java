/*
 * Holds device fields and turns them into a payload map nested under the device key. The screen
 * dimensions from dp go in their own map under the dp key.
 */
package com.caldevan.usagestats.model;

import androidx.annotation.Keep;

import com.caldevan.usagestats.ParamConstants;

import java.util.HashMap;
import java.util.Map;

@Keep
public class DeviceInfo {

    public DpInfo dp;
    public String model;
    public String os;
    public String os_ver;

    public Map<String, Object> toPayload() {
        Map<String, Object> deviceMap = new HashMap<>();

        Map<String, Object> dpMap = new HashMap<>();
        // dp must be set before toPayload is called, since its fields are read directly.
        dpMap.put(ParamConstants.KEY_SW, dp.sw);
        dpMap.put(ParamConstants.KEY_SH, dp.sh);

        deviceMap.put(ParamConstants.KEY_DP, dpMap);
        deviceMap.put(ParamConstants.KEY_MODEL, model);
        deviceMap.put(ParamConstants.KEY_OS, os);
        deviceMap.put(ParamConstants.KEY_OS_VER, os_ver);

        Map<String, Object> map = new HashMap<>();
        map.put(ParamConstants.KEY_DEVICE, deviceMap);

        return map;
    }
}
