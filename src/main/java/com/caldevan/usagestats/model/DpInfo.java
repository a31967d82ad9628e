/*
 * Holds two integer dimensions that DeviceInfo nests under its dp key.
 */
package com.caldevan.usagestats.model;

import androidx.annotation.Keep;

@Keep
public class DpInfo {
    public int sw;
    public int sh;

    public DpInfo(int w, int h) {
        sw = w;
        sh = h;
    }
}
