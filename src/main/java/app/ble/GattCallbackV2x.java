package app.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Bundle;
import android.os.Message;

import java.util.Arrays;

import lib.common.log.Logger;

/**
 * Like GattCallbackV1x, but notifications are copied into a Bundle on the callback thread rather
 * than passed as the live characteristic.
 */
final class GattCallbackV2x extends BluetoothGattCallback {

    final BleImplV2x owner;

    GattCallbackV2x(BleImplV2x owner) {
        this.owner = owner;
    }

    /**
     * Callback triggered as a result of a remote characteristic notification.
     */
    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic  characteristic) {
        // A null characteristic is logged and dropped, so nothing is posted.
        if (characteristic == null) {
            Logger.forTag("BleImplV2x").error("onCharacteristicChanged fail.");
            return;
        }
        
        final String uuid = characteristic.getUuid().toString();
        final byte[] value = characteristic.getValue();
        // The hex string is built only when logging is on, which keeps the cost off every
        // notification.
        if (owner.logEnabled) {
            Logger.forTag("BleImplV2x").verbose("onCharacteristicChanged. uuid:%s, value:%s", uuid, BleImplV2x.bytesToHex(value));
        }
        
        // notify implementor
        Bundle b = new Bundle();
        b.putString("uuid", uuid);
        // The copy is taken now, so the bytes delivered are the ones this notification carried,
        // even if the characteristic's value changes before the handler runs.
        b.putByteArray("data", Arrays.copyOf(value, value.length));
        final Message msg = owner.mainHandler.obtainMessage(1002);
        msg.setData(b);
        owner.mainHandler.sendMessage(msg);
    }

    /**
     * Callback reporting the result of a characteristic read operation.
     */
    @Override
    public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (status != BluetoothGatt.GATT_SUCCESS) {
            Logger.forTag("BleImplV2x").warn("onCharacteristicRead. " + status);
        }

        // The characteristic is attached, but HandlerV2x uses only the status.
        Message msg = owner.mainHandler.obtainMessage(1003, status, 0,  characteristic);
        owner.mainHandler.sendMessage(msg);
    }

    /**
     * Callback indicating the result of a characteristic write operation.
     */
    @Override
    public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (status != BluetoothGatt.GATT_SUCCESS) {
            Logger.forTag("BleImplV2x").warn("onCharacteristicWrite. " + status);
        }

        Message msg = owner.mainHandler.obtainMessage(1004, status, 0, characteristic);
        owner.mainHandler.sendMessage(msg);
    }

    /**
     * Callback indicating when GATT client has connected/disconnected to/from a
     * remote GATT server.
     * 
     * <pre>
     * status:
     *      0x00: success
     *      0x85: fail to connect
     * newState:
     *      0x00: disconnected
     *      0x02: connected
     * </pre>
     */
    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (status != BluetoothGatt.GATT_SUCCESS) {
            Logger.forTag("BleImplV2x").warn("onConnectionStateChange, " + status + ", " + newState);
        }

        // Unlike V1x, no gatt object is attached; only status and newState.
        Message msg = owner.mainHandler.obtainMessage(1000, status, newState);
        owner.mainHandler.sendMessage(msg);
    }

    /**
     * Callback reporting the result of a descriptor read operation.
     */
    @Override
    public final void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        if (status != BluetoothGatt.GATT_SUCCESS) {
            Logger.forTag("BleImplV2x").warn("onDescriptorRead. " + status);
        }

        Message msg = owner.mainHandler.obtainMessage(1005, status, 0, descriptor);
        owner.mainHandler.sendMessage(msg);
    }

    /**
     * Callback indicating the result of a descriptor write operation.
     */
    @Override
    public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        if (status != BluetoothGatt.GATT_SUCCESS) {
            Logger.forTag("BleImplV2x").warn("onDescriptorWrite. " + status);
        }

        Message msg = owner.mainHandler.obtainMessage(1006, status, 0, descriptor);
        owner.mainHandler.sendMessage(msg);
    }

    /**
     * Callback invoked when the list of remote services, characteristics and descriptors
     * for the remote device have been updated, ie new services have been discovered.
     */
    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // A failed discovery is logged and still posted with its status.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            Logger.forTag("BleImplV2x").warn("onServicesDiscovered, " + status);
        }
        Message msg = owner.mainHandler.obtainMessage(1001, status, 0);
        owner.mainHandler.sendMessage(msg);
    }

}
