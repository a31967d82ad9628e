package com.lorlemex.bltlbrary.model;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.lorlemex.bltlbrary.entity.BLEdeviceBean;
import com.lorlemex.bltlbrary.utils.DeviceDataUtil;
import com.lorlemex.bltlbrary.utils.LogUtil;
import com.lorlemex.bltlbrary.utils.Util;

/**
 * Devices with a numeric name are listed as style 0 by name, and devices named "door" as style 1
 * by address. paramInt is the RSSI.
 */
class LeScanListener
        implements BluetoothAdapter.LeScanCallback {
    final BluetoothConfig config;

    LeScanListener(BluetoothConfig paramBluetoothConfig) {
        this.config = paramBluetoothConfig;
    }

    public void onLeScan(BluetoothDevice paramBluetoothDevice, int paramInt, byte[] paramArrayOfByte) {
        if (Util.isNumber(paramBluetoothDevice.getName())) {
            // scannedDevices is keyed by address, so each device is added once per scan until
            // startScanBlue clears it.
            if (!this.config.scannedDevices.containsKey(paramBluetoothDevice.getAddress())) {
                this.config.scannedDevices.put(paramBluetoothDevice.getAddress(), new BLEdeviceBean(0, paramBluetoothDevice.getAddress()));
                // The last new numeric-named device found is the one SelectOpenDoor connects to.
                this.config.lastDeviceAddress = paramBluetoothDevice.getAddress();
                DeviceDataUtil.getInstance().addDevice(new BLEdeviceBean(0, paramBluetoothDevice.getName()), paramInt);
            }
        }

        if ("door".equals(paramBluetoothDevice.getName())) {
            if (!this.config.scannedDevices.containsKey(paramBluetoothDevice.getAddress())) {
                this.config.scannedDevices.put(paramBluetoothDevice.getAddress(), new BLEdeviceBean(1, paramBluetoothDevice.getAddress()));
                DeviceDataUtil.getInstance().addDevice(new BLEdeviceBean(1, paramBluetoothDevice.getAddress()), paramInt);
                LogUtil.i(BluetoothConfig.TAG, "LeScanCallback:::" + paramBluetoothDevice.getAddress());

            }
        }

    }
}
