package com.lorlemex.bltlbrary.callback;

import com.lorlemex.bltlbrary.entity.DeviceBean;

/**
 * Receives connection status; the DeviceBean result code carries the state.
 */
public interface IBluetoothInitListener {
    /**
     * Bluetooth connection status callback
     *
     * @param bluconnect 连接状态
     */
    void BluInitState(DeviceBean bluconnect);
}
