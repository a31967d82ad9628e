/*
 * Runs the delayed actions that BluetoothConfig and GattUpdateReceiver queue: what 1 stops the
 * LopeAPI scan, 13 closes BluetoothLeService and 16 disconnects it; other codes are ignored.
 */
package com.lorlemex.bltlbrary.model;

import android.os.Handler;
import android.os.Message;

import com.dranoto.smartlife.sdk.LopeAPI;

class MessageHandler
        extends Handler {
    final BluetoothConfig config;

    MessageHandler(BluetoothConfig config) {
        this.config = config;
    }

    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1:
                LopeAPI.get().stopScan();
                return;
            case 13:
                this.config.bleService.close();
                return;
            case 16:
                this.config.bleService.disconnect();
                return;
        }
    }
}
