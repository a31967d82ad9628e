/*
 * Timer task that GattUpdateReceiver schedules 100 ms after service discovery: it builds the
 * command, sends its first chunk and queues a disconnect in 4 s.
 */
package com.lorlemex.bltlbrary.model;

import java.util.TimerTask;

class DelayedSendTask
        extends TimerTask {
    final GattUpdateReceiver receiver;

    DelayedSendTask(GattUpdateReceiver receiver) {
        this.receiver = receiver;
    }

    public void run() {
        this.receiver.config.buildCommand();
        this.receiver.config.writeNextChunk();
        this.receiver.config.handler.sendEmptyMessageDelayed(16, 4000L);
    }
}
