package app.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Message;

import java.util.Arrays;

import lib.common.log.Logger;

/**
 * Every callback does no work itself and only posts a message to owner.mainHandler. BleImpl
 * therefore handles GATT events on that handler's looper, in arrival order. The what codes must
 * stay in step with HandlerV1x.
 */
final class GattCallbackV1x extends BluetoothGattCallback {

    final BleImpl owner;

    GattCallbackV1x(BleImpl owner) {
        this.owner = owner;
    }

    /**
     * Callback triggered as a result of a remote characteristic notification.
     */
    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        Logger.forTag("BleImplV1x").print("onCharacteristicChanged.");

        // notify implementor, with the value copied now: the next notification may change it
        // before the handler runs.
        Message msg = owner.mainHandler.obtainMessage(1002, characteristic);
        byte[] value = characteristic.getValue();
        msg.getData().putByteArray("data", Arrays.copyOf(value, value.length));
        owner.mainHandler.sendMessage(msg);
    }

    /**
     * Callback reporting the result of a characteristic read operation.
     */
    @Override
    public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
            int status) {
        // A non-success status is only logged and is still forwarded, so the owner decides how to
        // react.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            Logger.forTag("BleImplV1x").warn("onCharacteristicRead. " + status);
        }

        // arg1 carries the status and arg2 is unused (0).
        Message msg = owner.mainHandler.obtainMessage(1003, status, 0, characteristic);
        owner.mainHandler.sendMessage(msg);
    }

    /**
     * Callback indicating the result of a characteristic write operation.
     */
    @Override
    public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
            int status) {
        if (status != BluetoothGatt.GATT_SUCCESS) {
            Logger.forTag("BleImplV1x").warn("onCharacteristicWrite. " + status);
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
        // A failed status is forwarded too, so HandlerV1x sees failures as well as state changes.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            Logger.forTag("BleImplV1x").warn("onConnectionStateChange, " + status + ", " + newState);
        }

        // The gatt object rides along as obj, but HandlerV1x reads only arg1 and arg2.
        Message msg = owner.mainHandler.obtainMessage(1000, status, newState, gatt);
        owner.mainHandler.sendMessage(msg);
    }

    /**
     * Callback reporting the result of a descriptor read operation.
     */
    @Override
    public final void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        if (status != BluetoothGatt.GATT_SUCCESS) {
            Logger.forTag("BleImplV1x").warn("onDescriptorRead. " + status);
        }

        // The status and descriptor are sent but ignored by HandlerV1x.
        Message msg = owner.mainHandler.obtainMessage(1005, status, 0, descriptor);
        owner.mainHandler.sendMessage(msg);
    }

    /**
     * Callback indicating the result of a descriptor write operation.
     */
    @Override
    public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        if (status != BluetoothGatt.GATT_SUCCESS) {
            Logger.forTag("BleImplV1x").warn("onDescriptorWrite. " + status);
        }

        Message msg = owner.mainHandler.obtainMessage(1006, status, 0, descriptor);
        owner.mainHandler.sendMessage(msg);
    }

    /**
     * Callback invoked when the list of remote services, characteristics and
     * descriptors for the remote device have been updated, ie new services have
     * been discovered.
     */
    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (status != BluetoothGatt.GATT_SUCCESS) {
            Logger.forTag("BleImplV1x").warn("onServicesDiscovered, " + status);
        }

        // Only the status is sent; the handler looks up services itself.
        Message msg = owner.mainHandler.obtainMessage(1001, status, 0);
        owner.mainHandler.sendMessage(msg);
    }

}
