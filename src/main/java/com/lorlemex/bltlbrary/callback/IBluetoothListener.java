/*
 * Callback interface that receives a DeviceBean reporting device binding status.
 */
package com.lorlemex.bltlbrary.callback;

import com.lorlemex.bltlbrary.entity.DeviceBean;

public interface IBluetoothListener {
    /**
     * Bluetooth binding status callback
     */
    void BluInitDevicesState(DeviceBean bluDevices);
}
