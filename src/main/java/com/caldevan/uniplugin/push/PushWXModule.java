package com.caldevan.uniplugin.push;

import com.taobao.weex.bridge.JSCallback;

/**
 * Registers the JS layer's callbacks for push messages and notification clicks.
 */
public class PushWXModule {
    /**
     * Each call replaces the earlier callback; only the latest one receives events, repeatedly.
     */
    public void onNotificationOpened(JSCallback callback) {
        PushPluginService.get().registNotifyOpenCallback(callback);
    }
    public void onPushMessage(JSCallback callback) {
        PushPluginService.get().registPushMessageCallback(callback);
    }
}
