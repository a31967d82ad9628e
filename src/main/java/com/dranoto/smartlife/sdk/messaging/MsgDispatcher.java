/*
 * Routes Android Messages posted to the main looper to registered handlers, chosen by message
 * type. Handlers are held only by weak reference, so a handler that nothing else references stops
 * receiving and is pruned on the next dispatch. Each send method goes through one Handler. Every
 * registered handler whose type set contains msg.what gets the message, and a warning is logged
 * when none does.
 */
package com.dranoto.smartlife.sdk.messaging;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import lib.common.log.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 消息通过当前handler分发
 */
public final class MsgDispatcher {
    /**
     * Read and pruned during dispatch on the main thread with no locking.
     */
    List<WeakReference<MessageHandler>> messages = new ArrayList();
    private Handler handler = null;

    /**
     * 消息处理
     */
    public interface MessageHandler {
        HashSet<Integer> getMessageTypes();

        boolean handle(Message msg);
    }

    public MsgDispatcher() {
        // The dispatcher may only be built on the UI thread; any other thread gets an Error.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new Error("Trying to create MsgDispatcher in non-UI thread!");
        }
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public final void handleMessage(Message msg) {
                boolean hasHandler = false;
                // Walking backwards lets remove(i) drop cleared references without skipping the
                // next entry.
                for (int i = MsgDispatcher.this.messages.size() - 1; i >= 0; i--) {
                    MessageHandler handler = MsgDispatcher.this.messages.get(i).get();
                    if (handler == null) {
                        Logger.forTag("MsgDispatcher").debug("detect an un-referred IMessageHandler, remove it");
                        MsgDispatcher.this.messages.remove(i);
                    } else {
                        HashSet<Integer> types = handler.getMessageTypes();
                        // Every matching handler receives the message; the boolean from handle
                        // does not stop dispatch.
                        if (types != null && types.contains(msg.what)) {
                            handler.handle(msg);
                            hasHandler = true;
                        }
                    }
                }
                if (!hasHandler) {
                    Logger.forTag("MsgDispatcher").warn("No handler found for message: " + msg);
                }
            }
        };
    }

    /**
     * 注册消息处理
     *
     * @param msgHandler 消息处理
     */
    public final void register(MessageHandler msgHandler) {
        // The same instance, compared by identity, is registered at most once; registering it
        // twice leaves one entry.
        for (WeakReference ref : this.messages) {
            if (ref.get() != null && ref.get() == msgHandler) {
                return;
            }
        }
        Logger.forTag("MsgDispatcher").debug("[weak-ref] register: " + msgHandler);
        this.messages.add(new WeakReference(msgHandler));
    }


    public final boolean sendMessage(int what, int arg1) {
        return sendMessage(what, arg1, 0, null);
    }

    public final boolean sendMessage(int what, int arg1, int arg2, Object obj) {
        return sendMessageDelayed(what, arg1, arg2, obj, 0L);
    }

    public final boolean sendMessageDelayed(int what, int arg1, int arg2, Object obj, long delayMillis) {
        // obtainMessage takes a pooled Message already targeted at this handler; the delay is in
        // milliseconds and 0 queues it for delivery with no delay.
        return this.handler.sendMessageDelayed(this.handler.obtainMessage(what, arg1, arg2, obj), delayMillis);
    }

    public final boolean sendEmptyMessageDelayed(int what, long delayMillis) {
        return this.handler.sendMessageDelayed(this.handler.obtainMessage(what), delayMillis);
    }

    public final boolean sendMessageDelayed(Message message, long delayMillis) {
        return this.handler.sendMessageDelayed(message, delayMillis);
    }

    public final void cancelMessages(int msgType) {
        // Removes only messages with this what that are still queued; ones already delivered are
        // unaffected.
        this.handler.removeMessages(msgType);
    }
}
