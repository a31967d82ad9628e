/*
 * Starts an activity only after checking that some installed activity can handle the intent. It
 * returns whether the start was made, rather than letting an unmatched intent throw.
 */
package com.caldevan.yuexiuhui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.List;

public class ActivityUtil {
    private static final String TAG = "ActivityUtil";

    public static boolean startActivitySafely(Context context, Intent intent) {
        boolean success = false;
        if (intent != null) {
            PackageManager packageManager = context.getPackageManager();
            // MATCH_DEFAULT_ONLY limits the query to activities that accept CATEGORY_DEFAULT,
            // which is the set an implicit startActivity would consider.
            List<ResolveInfo> activityList= packageManager
                    .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (!activityList.isEmpty()) {
                // Android rejects a start from a non-Activity context, such as the application,
                // unless FLAG_ACTIVITY_NEW_TASK is set. The flag is added to the caller's own
                // intent object.
                if (!(context instanceof Activity))
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                success = true;
            } else {
                Log.d(TAG, "Start activity fail:" + intent);
            }
        } else {
            Log.d(TAG, "Can not start null intent!");
        }
        return success;
    }

}
