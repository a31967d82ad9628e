/*
 * Process-wide singleton that holds the application context and one EventTracker backend, and
 * forwards page, event, user and foreground/background calls to it. start must run first, because
 * it is the only place the backend is assigned; it picks PersistentTracker in the main process and
 * BroadcastTracker elsewhere.
 */
package com.caldevan.usagestats;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.caldevan.usagestats.a.BroadcastTracker;
import com.caldevan.usagestats.a.EventTracker;
import com.caldevan.usagestats.a.PersistentTracker;
import com.caldevan.usagestats.utils.ProcessUtil;

import java.util.Map;

class UsageStatsManager {

    private static UsageStatsManager instance;
    private Context appContext;
    private EventTracker backend;

    private UsageStatsManager(Context context) {
        // Keeps the application context, so the singleton holds no Activity passed in.
        this.appContext = context.getApplicationContext();
    }

    public static UsageStatsManager getInstance(@NonNull Context context) {
        if (context == null)
            throw new IllegalStateException("Context can not be null!");
        // Only the first call creates the instance; later callers get it whatever context they
        // pass.
        if (instance == null) {
            synchronized (UsageStatsManager.class) {
                instance = new UsageStatsManager(context);
            }
        }
        return instance;
    }

    public void onBackground(){
        backend.start();
    }

    public void start(String appKey, @Nullable Config config){
        backend = ProcessUtil.isMainProcess(appContext) ? new PersistentTracker(appContext) : new BroadcastTracker(appContext);
        backend.init(appKey, config);
    }

    public void trackPageStop(@NonNull String pageName, String lastPage, @NonNull String duration){
        backend.trackPageView(pageName, lastPage, duration);
    }

    public void trackEvent(@NonNull String eventName, Map<String, String> param) {
        backend.trackEvent(eventName, param);
    }

    public void trackUser(Map<String, String> param) {
        backend.trackUserEvent(param);
    }

    public void onForeground() {
        backend.stop();
    }

    public String getUniqueId() {
        return backend.getUniqueId();
    }
}
