/*
 * Runs BleImplV2x tasks on the given looper by message code: command execution, write preparation
 * and execution, and firmware loading.
 */
package app.ble;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handle all tasks.
 */
final class TaskHandlerV2x extends Handler {

    final BleImplV2x owner;

    TaskHandlerV2x(BleImplV2x owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 2004: // execute a command, report the status on failure
            if (!owner.executeCommand((String) msg.obj)) {
                // Only a failed command triggers this status broadcast; success sends nothing from
                // here.
                owner.broadcastStatus("acme.lock.ACTION_BLE_RET_STATUS");
            }
            break;

        case 2003: // prepare a write
            if (!owner.prepareWrite(msg.arg1)) {
                return;
            }
            break;

        case 2001: // load firmware
            // obj must be the firmware file path String.
            String firmwareFile = (String) msg.obj;
            owner.loadFirmware(firmwareFile);
            break;

        case 2002: // write data
            byte[] payload = (byte[]) msg.obj;
            // arg1 and the byte array in obj are passed unchanged to executeWrite.
            owner.executeWrite(msg.arg1, payload);
            break;

        default:
        }
    }
}
