/*
 * Builds the device description once and keeps it in a static field, so later calls ignore the
 * context they pass.
 */
package com.caldevan.usagestats.utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.caldevan.usagestats.model.DeviceInfo;
import com.caldevan.usagestats.model.DpInfo;

public class DeviceInfoProvider {

    private static DeviceInfo deviceInfo;

    /**
     * Screen size in dp, model and OS version; read once per process.
     */
    public static synchronized DeviceInfo getDeviceInfo(Context context) {
        // Synchronized so two first calls cannot both build the description.
        if (deviceInfo == null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            DeviceInfo info = new DeviceInfo();
            // Pixels divided by density and rounded: 1080 px at density 2.75 is 392.7, stored as
            // 393.
            info.dp = new DpInfo(Math.round(metrics.widthPixels / metrics.density),
                    Math.round(metrics.heightPixels / metrics.density));
            info.model = Build.MODEL;
            info.os = "android";
            info.os_ver = Build.VERSION.RELEASE;
            deviceInfo = info;
        }
        return deviceInfo;
    }
}
