/*
 * Small app helpers: opening the dialer and reading this app's version code.
 */
package com.caldevan.yuexiuhui.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.caldevan.yuexiuhui.utils.ActivityUtil;

public class AppUtil {

    /**
     * Opens the dialer with the number filled in.
     */
    public static void callPhone(Context context, String phoneNum) {
        // ACTION_DIAL only fills in the number; the user places the call, so no call permission is
        // needed.
        ActivityUtil.startActivitySafely(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum)));
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to 0 when the package info cannot be read.
            return 0;
        }
    }
}
