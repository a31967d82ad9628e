/*
 * Base class for event trackers. The public track methods run on the calling thread, where they
 * build an Event or property map and post it as a Message to the tracker's worker thread. There
 * WorkerHandler turns the message code into an event, and sendEvent merges time, event, global and
 * device fields into one payload. It then passes that payload to the subclass's save. Subclasses
 * decide how events are stored (save), uploaded (flush) and started or stopped. Events handled
 * before init carry no app key.
 */
package com.caldevan.usagestats.a;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.caldevan.usagestats.Config;
import com.caldevan.usagestats.EventConstants;
import com.caldevan.usagestats.ParamConstants;
import com.caldevan.usagestats.SessionManager;
import com.caldevan.usagestats.b.EventUploader;
import com.caldevan.usagestats.model.Event;
import com.caldevan.usagestats.model.GlobalInfo;
import com.caldevan.usagestats.store.EventPayloadBean;
import com.caldevan.usagestats.utils.DeviceInfoProvider;

import java.util.HashMap;
import java.util.Map;

public abstract class EventTracker {
    protected Context context;
    private String appKey;
    private Config config;

    protected Handler handler;
    /**
     * Static, so every tracker instance shares it. Each constructor replaces it with a new object
     * holding the device's ANDROID_ID.
     */
    protected static GlobalInfo globalInfo;

    public EventTracker(Context context) {
        this.context = context.getApplicationContext();

        // Each tracker starts its own worker thread, so all its handler work runs one message at a
        // time, in posting order.
        HandlerThread workerThread = new HandlerThread("UsageStatsWorker", Thread.NORM_PRIORITY);
        workerThread.start();
        this.handler = new WorkerHandler(workerThread.getLooper());

        globalInfo = new GlobalInfo();
        globalInfo.uniqueid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    class WorkerHandler extends Handler {

        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            Event event;

            // Codes: 1 flushes, 100 sends the prebuilt Event in obj, 101 sends a boot event, 102
            // sends a page view from the map in obj, and 103 starts a session. Any other code is
            // ignored.
            switch (msg.what) {
                case 1: {  // 触发上传
                    flush();
                    break;
                }
                case 100: {  // 自定义事件
                    event = (Event) msg.obj;
                    sendEvent(event);
                    break;
                }
                case 101: {  // 停止时发送 boot 事件
                    event = new Event(EventConstants.TYPE_BOOT, EventConstants.SUB_TYPE_BOOT, null);
                    sendEvent(event);
                    break;
                }
                case 102: {  // 页面切换事件
                    event = new Event(EventConstants.TYPE_PAGE, EventConstants.SUB_TYPE_VIEW, (Map<String, String>) msg.obj);
                    sendEvent(event);
                    break;
                }
                case 103: {  // 会话开始
                    SessionManager.getInstance().startSession();
                    break;
                }
            }
        }
    }

    /**
     * Runs on the worker thread. The session id is read when the message is handled, not when it
     * was posted, so an event takes whatever session is current at that moment.
     */
    private void sendEvent(Event event) {
        EventPayloadBean eventPayloadBean = new EventPayloadBean();
        eventPayloadBean.add(ParamConstants.KEY_OPTIME, System.currentTimeMillis());
        eventPayloadBean.addMap(event.toPayload());
        globalInfo.sesstionId = SessionManager.getInstance().getSessionId();
        eventPayloadBean.addMap(globalInfo.toPayload());
        eventPayloadBean.addMap(DeviceInfoProvider.getDeviceInfo(context).toPayload());
        save(eventPayloadBean);
    }

    protected abstract void flush();

    protected abstract void save(EventPayloadBean payloadBean);

    public abstract void start();

    public abstract void stop();

    /**
     * Sets the package name and app key as request params on the shared EventUploader. The upload
     * URL and source are applied only when config is non-null and the value is non-empty;
     * otherwise the uploader keeps what it had.
     */
    public void init(String appKey, @Nullable Config config) {
        this.appKey = appKey;
        this.config = config;
        globalInfo.appkey = appKey;

        EventUploader.getInstance(context).addParam(ParamConstants.KEY_PACKAGE_NAME, context.getPackageName());
        EventUploader.getInstance(context).addParam(ParamConstants.KEY_KEY, appKey);

        if (config != null && !TextUtils.isEmpty(config.getUploadUrl())) {
            EventUploader.getInstance(context).setServerUrl(config.getUploadUrl());
        }

        if (config != null && !TextUtils.isEmpty(config.getSource())) {
            EventUploader.getInstance(context).addParam(ParamConstants.KEY_SOURCE, config.getSource());
        }
    }

    /**
     * A null or empty lru becomes an empty string, so the payload always has that key. The map is
     * turned into an event later, on the worker thread, as code 102.
     */
    public void trackPageView(@NonNull String ru, String lru, @NonNull String duration) {
        Map<String, String> map = new HashMap<>();
        map.put(ParamConstants.KEY_ROUTER_NAME, ru);
        map.put(ParamConstants.KEY_LAST_ROUTER_NAME, TextUtils.isEmpty(lru) ? "" : lru);
        map.put(ParamConstants.KEY_DURATION, duration);

        Message.obtain(handler, 102, map).sendToTarget();
    }

    /**
     * Custom events and user events both go through code 100. User events use a fixed sub type
     * instead of a caller-given id.
     */
    public void trackEvent(@NonNull String eventId, Map<String, String> map) {
        Event event = new Event(EventConstants.TYPE_EVENT, eventId, map);

        Message.obtain(handler, 100, event).sendToTarget();
    }

    public void trackUserEvent(Map<String, String> map) {
        Event event = new Event(EventConstants.TYPE_EVENT, EventConstants.SUB_TYPE_USER, map);

        Message.obtain(handler, 100, event).sendToTarget();
    }

    public String getUniqueId() {
        return globalInfo.uniqueid;
    }
}
