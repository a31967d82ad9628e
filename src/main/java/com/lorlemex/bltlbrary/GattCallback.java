/*
 * Receives GATT events from the Android Bluetooth stack for one BluetoothLeService, turns them
 * into broadcasts, and writes that service's package-private fields directly. When the device
 * connects, the connection state becomes 2 and service discovery starts. Discovery stores the
 * notify and write characteristics of the current or legacy layout, then enables notifications.
 * From then on, notifications and reads are broadcast as data and successful writes as
 * WRITE_SUCCESSFUL. On disconnect the state becomes 0, the open-result listener gets result 5, and
 * a broadcast follows.
 */
package com.lorlemex.bltlbrary;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import com.lorlemex.bltlbrary.entity.DeviceBean;
import com.lorlemex.bltlbrary.utils.ListenerUtil;

import java.util.UUID;

class GattCallback extends BluetoothGattCallback {
    /**
     * This is the owning service, whose state, GATT handle and characteristic fields this callback
     * updates.
     */
    final BluetoothLeService service;

    GattCallback(BluetoothLeService service) {
        super();
        this.service = service;
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // broadcastCharacteristic attaches the bytes only when the characteristic has one of the
        // two notify UUIDs.
        service.broadcastCharacteristic("com.example.bluetooth.le.ACTION_DATA_AVAILABLE", characteristic);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

        // Failed reads are dropped without any broadcast.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            service.broadcastCharacteristic("com.example.bluetooth.le.ACTION_DATA_AVAILABLE", characteristic);
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Only a successful write is broadcast, so a failed write produces no event for listeners.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            service.broadcastAction("com.example.bluetooth.le.WRITE_SUCCESSFUL");
            Log.v("log", "Write OK");
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        String intentAction;
        // Only newState decides what happens and status is not checked; intermediate states such
        // as connecting match neither branch and do nothing.
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            intentAction = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
            service.connectionState = 2; // connected
            service.broadcastAction(intentAction);
            Log.i(BluetoothLeService.logTag, "Connected to GATT server.");
            Log.i(BluetoothLeService.logTag, "Attempting to start service discovery:");
            // This uses the service's stored handle, which close() sets to null. The result
            // arrives in onServicesDiscovered.
            if (service.bluetoothGatt != null) {
                service.bluetoothGatt.discoverServices();
            }

        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            intentAction = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
            service.connectionState = 0; // disconnected
            Log.i(BluetoothLeService.logTag, "Disconnected from GATT server.");
            // The listener is optional. It gets result code 5 with a localized message before the
            // disconnect broadcast goes out.
            if (ListenerUtil.getInstance().getmIBluetoothOpenResultListener() != null) {
                ListenerUtil.getInstance().getmIBluetoothOpenResultListener()
                        .BluInitOpenResult(new DeviceBean(5, service.getApplicationContext().getResources().getString(R.string.success_faled)));
            }
            service.broadcastAction(intentAction);
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // The current layout is looked up first.
            BluetoothGattService bluetoothGattService = gatt.getService(UUID.fromString(BleUuids.sppServiceUuid));
            if (bluetoothGattService != null) {
                service.notifyCharacteristic = bluetoothGattService.getCharacteristic(UUID.fromString(BleUuids.sppNotifyUuid));
                service.writeCharacteristic = bluetoothGattService.getCharacteristic(UUID.fromString(BleUuids.sppWriteUuid));
            } else {
                // This is the legacy fallback. Because its notify and write UUIDs are equal, both
                // fields end up pointing to the same characteristic.
                bluetoothGattService = gatt.getService(UUID.fromString(BleUuids.legacySppServiceUuid));
                if (bluetoothGattService != null) {
                    service.notifyCharacteristic = bluetoothGattService.getCharacteristic(UUID.fromString(BleUuids.legacySppNotifyUuid));
                    service.writeCharacteristic = bluetoothGattService.getCharacteristic(UUID.fromString(BleUuids.legacySppWriteUuid));
                }
            }
            // If neither service exists, the fields keep whatever value they already held.
            if (service.notifyCharacteristic != null) {
                service.broadcastAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
                // The discovery broadcast goes out before the descriptor write that enables
                // notifications is requested.
                service.setCharacteristicNotification(service.notifyCharacteristic, true);
            }
            if (bluetoothGattService == null) {
                Log.v("log", "service is null");

            }
        } else {
            // A failed discovery is only logged, and no broadcast is sent.
            Log.w(BluetoothLeService.logTag, "onServicesDiscovered received: " + status);
        }
    }
}
