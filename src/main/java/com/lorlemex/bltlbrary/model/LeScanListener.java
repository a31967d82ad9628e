/*
 * Platform LE scan callback that records matching devices once per scan, keyed by address in
 * config.scannedDevices, and adds them with their RSSI to DeviceDataUtil for the scan report.
 */
package com.lorlemex.bltlbrary.model;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.lorlemex.bltlbrary.entity.BLEdeviceBean;
import com.lorlemex.bltlbrary.utils.DeviceDataUtil;
import com.lorlemex.bltlbrary.utils.LogUtil;
import com.lorlemex.bltlbrary.utils.Util;

/**
 * Devices with a numeric name are listed as style 0 by name, and devices named "door" as style 1
 * by address.
 */
class LeScanListener
        implements BluetoothAdapter.LeScanCallback {
    final BluetoothConfig config;

    LeScanListener(BluetoothConfig config) {
        this.config = config;
    }

    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (Util.isNumber(device.getName())) {
            if (!this.config.scannedDevices.containsKey(device.getAddress())) {
                this.config.scannedDevices.put(device.getAddress(), new BLEdeviceBean(0, device.getAddress()));
                // Updated only on the first sighting of each address, so the newest numeric device
                // becomes the address SelectOpenDoor connects to.
                this.config.lastDeviceAddress = device.getAddress();
                // Stored by name, not address, so the report shows the numeric name.
                DeviceDataUtil.getInstance().addDevice(new BLEdeviceBean(0, device.getName()), rssi);
            }
        }

        if ("door".equals(device.getName())) {
            if (!this.config.scannedDevices.containsKey(device.getAddress())) {
                this.config.scannedDevices.put(device.getAddress(), new BLEdeviceBean(1, device.getAddress()));
                DeviceDataUtil.getInstance().addDevice(new BLEdeviceBean(1, device.getAddress()), rssi);
                LogUtil.i(BluetoothConfig.TAG, "LeScanCallback:::" + device.getAddress());

            }
        }

    }
}
