/*
 * Reads the platform's status-bar height by its resource name, in pixels for the current screen
 * density.
 */
package com.caldevan.yuexiuhui.utils;

import android.content.res.Resources;

import com.caldevan.yuexiuhui.MainApplication;

public class StatusBarUtil {

    /**
     * The status bar height in pixels, 0 where the system does not say.
     */
    public static int getStatusBarHeight() {
        Resources resources = MainApplication.getInstance().getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when no such resource exists.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
