/*
 * Runs BleImpl's queue processing and firmware programming on the looper it is built with, chosen
 * by message code.
 */
package app.ble;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handle all tasks
 */
final class TaskHandlerV1x extends Handler {

    final BleImpl owner;

    TaskHandlerV1x(BleImpl owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 2000: // process the queue
            owner.processQueue();
            break;

        case 2001: // program firmware
            // For code 2001, obj must be the firmware file path as a String, or the cast throws.
            String firmwareFile = (String) msg.obj;
            owner.programFirmware(firmwareFile);
            break;

        default:
        }
    }
}
