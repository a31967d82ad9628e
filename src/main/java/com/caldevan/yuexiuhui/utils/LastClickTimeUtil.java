/*
 * Debounces clicks with one shared timestamp and tag. A new tag resets the timestamp, so its first
 * click passes. For example, with expectTime 800, accepted clicks at 1000 and 1500 ms give 500 <
 * 800, so the second is fast. Without refresh the stamp stays at 1000, so a click at 1850 passes.
 */
package com.caldevan.yuexiuhui.utils;

/**
 * 点击限制器：true表示是快速点击，不能进行操作；false表示非快速点击，可以进行操作
 * 注：不能用在列表重复使用，如recyclerView.adapter.onclick
 */
public class LastClickTimeUtil {
    private static long lastClickTime;
    private static String TAG = "";

    public static final int TIME_MILLS = 800;

    public synchronized static boolean isFastClick(int expectTime, String tag) {
        return isFastClick(expectTime,false,tag);
    }

    public synchronized static boolean isFastClick(int expectTime, boolean refreshWhenFastClick, String tag) {
        if (!TAG.equals(tag)) {
            lastClickTime = 0L;
            TAG = tag;
        }
        long time = System.currentTimeMillis();
        if (time - lastClickTime < expectTime) {
            if (refreshWhenFastClick) {
                lastClickTime = time;
            }
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
