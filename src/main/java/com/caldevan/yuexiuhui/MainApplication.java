/*
 * Sets up the process in onCreate. It publishes itself for getInstance and hooks the activity
 * tracker into lifecycle callbacks. It starts usage stats and registers the Weex modules and the
 * richtext component under the names JS calls them by.
 */
package com.caldevan.yuexiuhui;

import android.app.Application;

import com.caldevan.usagestats.Config;
import com.caldevan.usagestats.WdUsageStats;
import com.caldevan.uniplugin.push.PushWXModule;
import com.caldevan.uniplugin.toast.ToastWXModule;
import com.caldevan.yuexiuhui.common.ActivityManager;
import com.caldevan.yuexiuhui.opendoor.MyModule;
import com.caldevan.yuexiuhui.opendoor.RichText;
import com.caldevan.yuexiuhui.opendoor.WXTitleBar;
import com.caldevan.yuexiuhui.uniplugin.UniPlugin;
import com.caldevan.yuexiuhui.uniplugin.log.TLogWXModule;
import com.taobao.weex.WXSDKEngine;

public class MainApplication extends Application {

    /**
     * Null until onCreate runs, so getInstance returns null before that.
     */
    private static MainApplication instance;

    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Registered before any activity is created, so the tracker also sees the first screen.
        registerActivityLifecycleCallbacks(ActivityManager.getInstance());
        // The stats collector; the setting "yuexiuhui.stats.url" points it elsewhere.
        WdUsageStats.init(this, "yuexiuhui", new Config().setSource("android")
                .setUploadUrl(System.getProperty("yuexiuhui.stats.url")));
        // Each string is the name JS uses, e.g. UniPlugin for its openPage calls; renaming one
        // breaks those calls.
        WXSDKEngine.registerModule("UniPlugin", UniPlugin.class);
        WXSDKEngine.registerModule("MyModule", MyModule.class);
        WXSDKEngine.registerModule("WXTitleBar", WXTitleBar.class);
        WXSDKEngine.registerModule("toast", ToastWXModule.class);
        WXSDKEngine.registerModule("tlog", TLogWXModule.class);
        WXSDKEngine.registerModule("push", PushWXModule.class);
        WXSDKEngine.registerComponent("richtext", RichText.class);
    }
}
