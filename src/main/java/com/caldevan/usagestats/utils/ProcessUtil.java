/*
 * Tells whether the calling process is the app's main one, by its name among the running
 * processes.
 */
package com.caldevan.usagestats.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

public class ProcessUtil {

    /**
     * The main process is the one named after the package.
     */
    public static boolean isMainProcess(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    // A process named after the package with a suffix, e.g. package + ":remote",
                    // returns false.
                    return context.getPackageName().equals(info.processName);
                }
            }
        }
        // If there is no list, or the current pid is not in it, the process counts as the main
        // one.
        return true;
    }
}
