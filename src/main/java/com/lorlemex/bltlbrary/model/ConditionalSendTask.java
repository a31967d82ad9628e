package com.lorlemex.bltlbrary.model;

import java.util.TimerTask;

class ConditionalSendTask
        extends TimerTask {
    final GattUpdateReceiver receiver;

    ConditionalSendTask(GattUpdateReceiver receiver) {
        this.receiver = receiver;
    }

    /**
     * Resends the whole command, at most twice an open, only if no GATT data has arrived. Any
     * pending disconnect is replaced by a new 4 s one.
     */
    public void run() {
        if (this.receiver.config.responseReceived == false && this.receiver.config.retryCount++ < 2) {
            this.receiver.config.buildCommand();
            this.receiver.config.writeNextChunk();
            this.receiver.config.handler.removeMessages(16);
            this.receiver.config.handler.sendEmptyMessageDelayed(16, 4000L);
        }
    }
}
