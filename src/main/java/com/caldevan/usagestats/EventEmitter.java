package com.caldevan.usagestats;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.caldevan.usagestats.store.EventEmittableBean;
import com.caldevan.usagestats.store.EventStore;
import com.caldevan.usagestats.b.EventUploader;
import com.caldevan.usagestats.utils.NetworkUtil;

import java.util.List;

/**
 * Sends stored events on its own HandlerThread, so uploads never run on the caller's thread.
 */
public class EventEmitter {
    private Handler handler;
    private EventStore store;
    private Context context;
    private volatile boolean sending = false;

    public EventEmitter(Context context, EventStore store) {
        this.context = context;
        this.store = store;
        HandlerThread thread = new HandlerThread("EmitterWorker", Thread.NORM_PRIORITY);
        thread.start();
        this.handler = new EmitterHandler(thread.getLooper());
    }

    /**
     * 发送待发送事件
     */
    private void sendPending() {
        // Cleared before the store is read, so a request made while this runs queues another run
        // and its events are not left unsent.
        sending = false;
        // 无待发送事件,停止发送
        while (store.countEvents(null) > 0) {
            // 获取待发送事件集
            List<EventEmittableBean> pendingEvents = store.getPendingEvents();
            // 当前无网络,停止发送
            if (!NetworkUtil.isNetworkAvailable(context)) {
                Log.w("Emitter", "Network is not available, skip.");
                break;
            }
            // 尝试发送成功,删除
            if (EventUploader.getInstance(context).upload(pendingEvents) ||
                    EventUploader.getInstance(context).upload(pendingEvents)) {
                for (EventEmittableBean emittableBean : pendingEvents) {
                    store.deleteEvent(emittableBean.getId());
                }
            } else {
                break;
            }
        }
    }

    /**
     * 请求发送,请求成功后,sending = true
     * 其余信息在sendPending()中处理
     */
    public void requestSend() {
        // While a send is queued and not yet started, this flag collapses repeated requests into
        // one message.
        if (!sending) {
            sending = true;
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * 重置发送状态
     *
     * @return false
     */
    public boolean resetSending() {
        sending = false;
        return sending;
    }

    class EmitterHandler extends Handler {
        public EmitterHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // 1 is the only message requestSend posts.
            if (msg.what == 1) {
                sendPending();
            }
        }
    }
}
