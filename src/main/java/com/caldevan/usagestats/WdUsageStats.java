/*
 * Public entry point for usage statistics: one init call with an Application, an app key and an
 * optional Config builds the single instance, and getInstance then hands it out for event, user
 * and unique-id calls, each passed straight to UsageStatsManager. Building the instance starts the
 * stats manager and then registers lifecycle tracking, so page and foreground/background reporting
 * begins with no further calls.
 */
package com.caldevan.usagestats;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

/**
 * 数据埋点工具
 */

@Keep
public class WdUsageStats {

    private UsageStatsManager mUsageStatsManager;
    private static WdUsageStats sInstance;
    private static final Object lock = new Object();
    private LifecycleManager mLifecycleManager;
    private static Application mApplication;
    private static String TAG = WdUsageStats.class.getSimpleName();

    /**
     * start runs before LifecycleManager is created, so the backend exists by the time lifecycle
     * callbacks reach the manager.
     */
    private WdUsageStats(Application context, String appKey, Config config) {
        mApplication = context;
        mUsageStatsManager = UsageStatsManager.getInstance(mApplication);
        mUsageStatsManager.start(appKey, config);
        mLifecycleManager = new LifecycleManager(mApplication);
    }

    public static WdUsageStats getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("WdUsageStats is not initialised - invoke at " +
                    "least once with parameterised init");
        }
        return sInstance;
    }

    public static void init(@NonNull Application context, @NonNull String appKey, @Nullable Config config) {
        if (context == null)
            throw new IllegalStateException("Application can not be null!");
        // TextUtils.isEmpty rejects a null key as well as a zero-length one.
        if (TextUtils.isEmpty(appKey))
            throw new IllegalStateException("AppKey can not be empty!");
        synchronized (lock) {
            // A second init is ignored, including its app key and config; the first values stay in
            // force.
            if (sInstance == null) {
                sInstance = new WdUsageStats(context, appKey, config);
            }
        }
    }

    public String getUniqueId() {
        return mUsageStatsManager.getUniqueId();
    }

    public void trackEvent(@NonNull String eventName, Map<String, String> param) {
        mUsageStatsManager.trackEvent(eventName, param);
    }

    public void trackUser(Map<String, String> param) {
        mUsageStatsManager.trackUser(param);
    }

}
