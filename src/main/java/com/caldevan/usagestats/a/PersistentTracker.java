/*
 * Tracker that keeps each payload in the SQLite-backed EventStore and leaves uploading to an
 * EventEmitter. It also registers a receiver for the package-scoped event action, so payloads
 * broadcast by a BroadcastTracker in the same app are saved here too. Uploads are requested by
 * save once at least ten events are stored, and by flush whenever the network is up. Both cases
 * apply only while resetSending returns false.
 */
package com.caldevan.usagestats.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Parcelable;

import com.caldevan.usagestats.EventEmitter;
import com.caldevan.usagestats.SessionManager;
import com.caldevan.usagestats.store.EventPayloadBean;
import com.caldevan.usagestats.store.EventStore;
import com.caldevan.usagestats.utils.NetworkUtil;

// 事件缓存在 SQLite 数据库并上传到服务端
public class PersistentTracker extends EventTracker {

    private EventStore eventStore;
    private EventEmitter uploader;

    public PersistentTracker(Context context) {
        super(context);

        eventStore = new EventStore(this.context);
        uploader = new EventEmitter(this.context, eventStore);

        String eventPath = this.context.getPackageName() + ".usagestats.event";
        IntentFilter intentFilter = new IntentFilter(eventPath);
        // From Android 13 the receiver is registered as not exported, so only broadcasts from this
        // app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.context.registerReceiver(new EventReceiver(), intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.context.registerReceiver(new EventReceiver(), intentFilter);
        }
    }

    @Override
    protected void save(EventPayloadBean payloadBean) {
        eventStore.insertEvent(payloadBean);

        // Example: with 9 rows stored and the network up, nothing is sent. The tenth insert makes
        // count 10, which triggers requestSend.
        if (!uploader.resetSending()) { // Not yet send request.
            long count = eventStore.countEvents(null);
            if (NetworkUtil.isNetworkAvailable(context)
                    && count >= 10L) {
                uploader.requestSend();
            }
        }
    }

    @Override
    protected void flush() {
        // 未在上传且网络可用时触发上传
        if (!uploader.resetSending()) {
            if (NetworkUtil.isNetworkAvailable(context)) {
                uploader.requestSend();
            }
        }
    }

    @Override
    public void stop() {
        // Drops a session start that is still queued, so it cannot run after endSession.
        // endSession itself runs on the caller's thread, and the boot event is queued behind any
        // pending work.
        handler.removeMessages(103);
        SessionManager.getInstance().endSession();

        handler.sendEmptyMessage(101);
    }

    @Override
    public void start() {
        // The looper handles these in order, so the flush of stored events runs before the new
        // session starts.
        handler.sendEmptyMessage(1);

        handler.sendEmptyMessage(103);
    }

    class EventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // onReceive runs on the main thread by default, so this save runs there rather than on
            // the worker thread. Extras of any other type are ignored.
            Parcelable parcelable = intent.getParcelableExtra("event");
            if (parcelable instanceof EventPayloadBean) {
                EventPayloadBean eventPayloadBean = (EventPayloadBean) parcelable;
                save(eventPayloadBean);
            }
        }
    }

}
