/*
 * Holds the app key, session id and device id shared by all events, and wraps them in a map under
 * the global key.
 */
package com.caldevan.usagestats.model;

import androidx.annotation.Keep;

import com.caldevan.usagestats.ParamConstants;

import java.util.HashMap;
import java.util.Map;

@Keep
public class GlobalInfo {
    public String appkey;
    public String sesstionId;
    public String uniqueid;

    public Map<String, Object> toPayload() {
        Map<String, Object> map = new HashMap<>();
        map.put(ParamConstants.KEY_UNIQUEID, uniqueid);
        map.put(ParamConstants.KEY_APPKEY, appkey);
        // The session id is sent under the op id key.
        map.put(ParamConstants.KEY_OP_ID, sesstionId);

        Map<String, Object> rmap = new HashMap<>();
        rmap.put(ParamConstants.KEY_GLOBAL, map);

        return rmap;
    }
}
