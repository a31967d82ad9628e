/*
 * Exposes two JS methods that hand their callbacks to the shared PushPluginService for later push
 * events.
 */
package com.caldevan.uniplugin.push;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

/**
 * Registers the JS layer's callbacks for push messages and notification clicks.
 */
public class PushWXModule extends WXModule {
    /**
     * Registration only stores a reference, so it runs off the UI thread.
     */
    @JSMethod(uiThread = false)
    public void onNotificationOpened(JSCallback callback) {
        PushPluginService.get().registNotifyOpenCallback(callback);
    }
    @JSMethod(uiThread = false)
    public void onPushMessage(JSCallback callback) {
        PushPluginService.get().registPushMessageCallback(callback);
    }
}
