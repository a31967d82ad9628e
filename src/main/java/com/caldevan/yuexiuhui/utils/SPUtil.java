/*
 * Static access to one private preferences file, "yuexiuhui", opened through the application
 * instance.
 */
package com.caldevan.yuexiuhui.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.caldevan.yuexiuhui.MainApplication;

/**
 * The app's SharedPreferences; values are stored as strings.
 */
public class SPUtil {

    private static SharedPreferences preferences() {
        return MainApplication.getInstance().getSharedPreferences("yuexiuhui", Context.MODE_PRIVATE);
    }

    public static void put(String key, Object value) {
        // Any value is stored as its String.valueOf text, so 5 reads back as "5"; null removes the
        // key. apply writes in the background.
        preferences().edit().putString(key, value == null ? null : String.valueOf(value)).apply();
    }

    public static Object get(String key, Object defaultValue) {
        // defaultValue is cast to String, so it must be a String or null.
        return preferences().getString(key, (String) defaultValue);
    }
}
