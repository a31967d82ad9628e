package com.lorlemex.bltlbrary;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.UUID;

/**
 * Bound service that owns a single GATT connection. Results come back through GattCallback as
 * broadcasts, so callers must register receivers for the action strings it sends.
 */
public class BluetoothLeService extends Service {
    public static final UUID notifyUuid = UUID.fromString(BleUuids.sppNotifyUuid);
    public static final UUID legacyNotifyUuid = UUID.fromString(BleUuids.legacySppNotifyUuid);
    static final String logTag = "BluetoothLeService";
    BluetoothGattCharacteristic notifyCharacteristic;
    BluetoothGatt bluetoothGatt;
    BluetoothGattCharacteristic writeCharacteristic;
    /**
     * Set to 1 here when a connect starts; GattCallback sets 2 or 0. disconnect() leaves it
     * unchanged until the callback fires.
     */
    int connectionState = 0;           // ble connection state: 0 disconnected, 1 connecting, 2 connected
    private final BluetoothGattCallback gattCallback = new GattCallback(this);
    private final IBinder binder = new LocalBinder();
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothManager bluetoothManager;
    private String deviceAddress;


    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * close() drops bluetoothGatt, so the next connect() after a rebind builds a new connection
     * instead of reusing the old one.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        // After using a given device, you should make sure that BluetoothGatt.close() is called
        // such that resources are cleaned up properly.  In this particular example, close() is
        // invoked when the UI is disconnected from the Service.
        close();
        return super.onUnbind(intent);
    }

    final void broadcastAction(final String action) {
        final Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    public void close() {
        if (bluetoothGatt == null) {
            return;
        }
        bluetoothGatt.close();
        bluetoothGatt = null;
    }

    /**
     * Only requests the disconnect; the state change comes later through onConnectionStateChange.
     */
    public void disconnect() {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Log.w(logTag, "BluetoothAdapter not initialized");
            return;
        }
        bluetoothGatt.disconnect();
    }

    /**
     * Must succeed before connect(), disconnect() or setCharacteristicNotification(); each of
     * those returns early while bluetoothAdapter is null.
     */
    public boolean initialize() {
        // Get a reference to BluetoothAdapter through BluetoothManager.
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                Log.e(logTag, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Log.e(logTag, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        return true;
    }

    // 广播读取的数据
    void broadcastCharacteristic(final String action, final BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent(action);
        if (notifyUuid.equals(characteristic.getUuid()) || legacyNotifyUuid.equals(characteristic.getUuid())) {
            final byte[] data = characteristic.getValue();
            if (data != null && data.length > 0) {
                intent.putExtra("com.example.bluetooth.le.EXTRA_DATA", data);
            }
        }
        sendBroadcast(intent);
    }

    /**
     * Connects to the GATT server hosted on the Bluetooth LE device.
     *
     * @param address The device address of the destination device.
     * @return Return true if the connection is initiated successfully. The connection result
     * is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    public boolean connect(final String address) {
        if (bluetoothAdapter == null || address == null) {
            Log.w(logTag, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        // Previously connected device.  Try to reconnect.
        if (deviceAddress != null && address.equals(deviceAddress)
                && bluetoothGatt != null) {
            Log.d(logTag, "Trying to use an existing mBluetoothGatt for connection.");
            if (bluetoothGatt.connect()) {
                connectionState = 1; // connecting
                return true;
            } else {
                return false;
            }
        }

        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.w(logTag, "Device not found.  Unable to connect.");
            return false;
        }
        // A connection to another device is closed first, so that it does not stay open.
        close();
        // We want to directly connect to the device, so we are setting the autoConnect
        // parameter to false.
        bluetoothGatt = device.connectGatt(this, false, gattCallback);
        Log.d(logTag, "Trying to create a new connection.");
        // Stored only after connectGatt, so the reuse check above compares against the last
        // address that started a connection.
        deviceAddress = address;
        connectionState = 1; // connecting
        return true;
    }

    public void setCharacteristicNotification(final BluetoothGattCharacteristic characteristic,
                                              final boolean enabled) {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Log.w(logTag, "BluetoothAdapter not initialized");
            return;
        }

        // This call only enables local delivery of changes. The peripheral also needs the
        // descriptor write below before it sends notifications.
        bluetoothGatt.setCharacteristicNotification(characteristic, enabled);

        if (notifyUuid.equals(characteristic.getUuid()) || legacyNotifyUuid.equals(characteristic.getUuid())) {
            // 0x2902 is the Client Characteristic Configuration Descriptor.
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID
                    .fromString(BleUuids.descriptorUuid));

            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            bluetoothGatt.writeDescriptor(descriptor);
        }
    }

    /**
     * Does nothing until onServicesDiscovered has set writeCharacteristic, and nothing when data
     * is null.
     */
    public void writeData(byte[] data) {
        if (writeCharacteristic == null || data == null) {
            return;
        }
        writeCharacteristic.setValue(data);
        if (bluetoothGatt != null) {
            bluetoothGatt.writeCharacteristic(writeCharacteristic);
        }
    }
}
