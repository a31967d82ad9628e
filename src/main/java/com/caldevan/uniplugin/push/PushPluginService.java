/*
 * Keeps one callback per event kind in a shared instance and forwards string data to it;
 * re-registering replaces the old callback, and events that arrive before any registration are
 * dropped.
 */
package com.caldevan.uniplugin.push;

import com.taobao.weex.bridge.JSCallback;

public class PushPluginService {
    private JSCallback notifyOpenCallback;
    private JSCallback pushMessageCallback;

    private PushPluginService(){}

    private static final class Holder {
        /**
         * Created on the first call to get(), through class initialization of this holder.
         */
        public static PushPluginService instance = new PushPluginService();
    }

    public static PushPluginService get() {
        return Holder.instance;
    }

    public void registNotifyOpenCallback(JSCallback callback) {
        this.notifyOpenCallback = callback;
    }

    public void registPushMessageCallback(JSCallback callback) {
        this.pushMessageCallback = callback;
    }

    /**
     * 用于返回消息推送/通知点击之后的数据给js层
     */
    public void onNotificationOpened(String data) {
        // The local copy keeps the null check and the call on the same callback.
        JSCallback callback = this.notifyOpenCallback;
        if (callback != null) {
            // Keep-alive lets this callback fire again for every later event.
            callback.invokeAndKeepAlive(data);
        }
    }

    public void onPushMessage(String data) {
        JSCallback callback = this.pushMessageCallback;
        if (callback != null) {
            callback.invokeAndKeepAlive(data);
        }
    }

}
