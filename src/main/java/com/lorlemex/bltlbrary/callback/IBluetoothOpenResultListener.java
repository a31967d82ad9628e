package com.lorlemex.bltlbrary.callback;

import com.lorlemex.bltlbrary.entity.DeviceBean;

/**
 * Receives open results. GattCallback also calls this on disconnect, passing result 5.
 */
public interface IBluetoothOpenResultListener {
    /**
     * Bluetooth open result callback
     *
     * @param bluOpenresult 返回结果
     */
    void BluInitOpenResult(DeviceBean bluOpenresult);
}
