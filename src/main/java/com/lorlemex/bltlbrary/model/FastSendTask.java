/*
 * Does the same send as DelayedSendTask, with a 3 s disconnect timeout. It is used when
 * autoConnect is false and Util.isApplicationBroughtToBackground reports true.
 */
package com.lorlemex.bltlbrary.model;

import java.util.TimerTask;

class FastSendTask
        extends TimerTask {
    final GattUpdateReceiver receiver;

    FastSendTask(GattUpdateReceiver receiver) {
        this.receiver = receiver;
    }

    public void run() {
        this.receiver.config.buildCommand();
        this.receiver.config.writeNextChunk();
        this.receiver.config.handler.sendEmptyMessageDelayed(16, 3000L);
    }
}
