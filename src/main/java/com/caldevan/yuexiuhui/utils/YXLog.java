/*
 * Forwards error messages to Android's log only while the static logInput switch is true.
 */
package com.caldevan.yuexiuhui.utils;

import android.util.Log;

/**
 * 打印log工具类
 */
public class YXLog {
    public static boolean logInput = false;

    public static void e(String tag, String msg) {
        if (logInput) {
            Log.e(tag, msg);
        }
    }
}
