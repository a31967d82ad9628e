package app.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import lib.common.log.Logger;

/**
 * Handles the messages posted by the GATT callback.
 */
final class HandlerV1x extends Handler {

    final BleImpl owner;
    
    HandlerV1x(BleImpl owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        Logger.forTag("BleImplV1x").debug("receive msg: " + msg.what);
        // Codes 1000-1007 match what GattCallbackV1x posts, so any new callback needs a case here.
        switch (msg.what) {
        case 1000: // connection state changed
            // arg1 is the GATT status and arg2 the new connection state, as packed by
            // GattCallbackV1x.
            BleImpl.handleConnectionStateChange(owner, msg.arg1, msg.arg2);
            break;

        case 1001: // services discovered
            BleImpl.handleServicesDiscovered(owner, msg.arg1);
            break;

        case 1002: // characteristic changed
            // obj is the characteristic the callback received, and "data" the value it carried then.
            BleImpl.handleCharacteristicChanged(owner, (BluetoothGattCharacteristic) msg.obj, msg.getData().getByteArray("data"));
            break;

        case 1003: // characteristic read
            BleImpl.handleCharacteristicRead(owner, (BluetoothGattCharacteristic) msg.obj, msg.arg1);
            break;

        case 1004: // characteristic write
            BleImpl.handleCharacteristicWrite(owner, (BluetoothGattCharacteristic) msg.obj, msg.arg1);
            break;

        case 1005: // descriptor read
            // The status and descriptor sent with 1005 and 1006 are not passed on.
            BleImpl.clearBusy(owner);
            break;

        case 1006: // descriptor write
            BleImpl.resetBusy(owner);
            break;

        case 1007: // connect again to the stored address
            owner.connect(owner.address, owner.refreshOnConnect);
            break;

        default:
        }
    }
}
