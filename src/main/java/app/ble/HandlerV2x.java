/*
 * Dispatches messages by their what code to the matching method of the owning BleImplV2x, running
 * them on the looper given at construction. Codes 1000 to 1006 match the ones GattCallbackV2x
 * posts, and 1007 reconnects to the stored address.
 */
package app.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import lib.common.log.Logger;

final class HandlerV2x extends Handler {

    final BleImplV2x owner;

    HandlerV2x(BleImplV2x owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        Logger.forTag("BleImplV2x").debug("receive msg: " + msg.what);
        switch (msg.what) {
        case 1000: // connection state changed
            // arg1 is the GATT status and arg2 the new connection state, as packed by
            // onConnectionStateChange.
            owner.handleConnectionState(msg.arg1, msg.arg2);
            break;

        case 1001: // services discovered
            owner.handleServicesDiscovered(msg.arg1);
            break;

        case 1002: // characteristic changed
            // The Bundle carries the uuid string and a copy of the notified bytes under "data"; no
            // characteristic object is sent.
            owner.handleCharacteristicChanged(msg.getData());
            break;

        case 1003: // characteristic read
            owner.handleCharacteristicRead(msg.arg1);
            break;

        case 1004: // characteristic write
            owner.handleCharacteristicWrite((BluetoothGattCharacteristic) msg.obj, msg.arg1);
            break;

        case 1005: // descriptor read
            owner.handleDescriptorRead();
            break;

        case 1006: // descriptor write
            owner.handleDescriptorWrite();
            break;

        case 1007: // connect again to the stored address
            owner.connect(owner.address, owner.refreshOnConnect);
            break;

        default:
        }
    }
}
