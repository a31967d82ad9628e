/*
 * Turns Android activity lifecycle callbacks into foreground, background and page-stop reports for
 * UsageStatsManager. Each created, resumed, stopped or destroyed activity is passed to a
 * PageTracker by its class name, and this object, registered as that tracker's listener, forwards
 * onForeground, onBackground and onPageStop to the stats manager. Separately, each stop arms a
 * five-minute background report on the handler that a later resume cancels, and a resume after
 * that report fired reports foreground again.
 */
package com.caldevan.usagestats;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

public class LifecycleManager implements Application.ActivityLifecycleCallbacks, StatsListener {
    private boolean wasStopped = false;
    private boolean inForeground = false;
    private Runnable backgroundTask = null;
    /**
     * Handler() binds to the Looper of the constructing thread, so the delayed background task
     * runs on that thread.
     */
    private Handler handler = new Handler();
    private UsageStatsManager statsManager;
    private PageTracker pageTracker;

    public LifecycleManager(Application application) {
        statsManager = UsageStatsManager.getInstance(application);
        pageTracker = new PageTracker();
        pageTracker.addListener(this);
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onForeground() {
        statsManager.onForeground();
    }

    @Override
    public void onPageStart(String pageName, String lastName) {

    }

    @Override
    public void onPageStop(String pageName, String lastName, String duration) {
        statsManager.trackPageStop(pageName, lastName, duration);
    }

    @Override
    public void onBackground() {
        statsManager.onBackground();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        pageTracker.createPage(activity.getComponentName().getClassName());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        pageTracker.destroyPage(activity.getComponentName().getClassName());
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        pageTracker.resumePage(activity.getComponentName().getClassName());
        // The values from before this resume decide the case: stopped at t=0 and resumed at t=2 s
        // cancels the pending task while inForeground is still true, so nothing is reported;
        // resumed at t=6 min finds inForeground cleared by the task and reports foreground.
        boolean lastinForeground = inForeground;
        boolean lastWasStopped = wasStopped;
        wasStopped = false;
        inForeground = true;
        if (backgroundTask != null) {
            handler.removeCallbacks(backgroundTask);
        }
        if (lastWasStopped && !lastinForeground) {
            Log.i("LifecycleManager", "App go to foreground.");
            statsManager.onForeground();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        pageTracker.stopPage(activity.getComponentName().getClassName());
        this.wasStopped = true;
        if (backgroundTask != null) {
            handler.removeCallbacks(backgroundTask);
        }
        backgroundTask = new Runnable() {
            @Override
            public void run() {
                if (inForeground && wasStopped) {
                    inForeground = false;
                    Log.i("LifecycleManager", "App go to background.");
                    statsManager.onBackground();
                }
            }
        };
        // 5 * 60 * 1000 = 300,000 ms, counted from the most recent stop because each stop replaces
        // the pending task.
        long BACKGROUND_TIMEOUT_MS = 5*60*1000L;
        handler.postDelayed(backgroundTask, BACKGROUND_TIMEOUT_MS);
    }
}
