/*
 * Runs the numeric-key open by reacting to BluetoothLeService broadcasts. Service discovery
 * schedules the first send, each write success sends the next chunk or starts the response wait,
 * and incoming data ends the exchange. Message 16 (disconnect) and message 13 (close) on
 * config.handler handle the end, and the timer tasks run off the main thread.
 */
package com.lorlemex.bltlbrary.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorlemex.bltlbrary.R;
import com.lorlemex.bltlbrary.entity.DeviceBean;
import com.lorlemex.bltlbrary.utils.ListenerUtil;
import com.lorlemex.bltlbrary.utils.LogUtil;
import com.lorlemex.bltlbrary.utils.Util;

import java.util.Timer;

class GattUpdateReceiver
        extends BroadcastReceiver {
    final BluetoothConfig config;

    GattUpdateReceiver(BluetoothConfig config) {
        this.config = config;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtil.i(BluetoothConfig.TAG, "mGattUpdateReceiver::" + action);

        // ACTION_GATT_CONNECTED is ignored; sending waits for service discovery.
        if (!"com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
            if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                this.config.handler.sendEmptyMessage(16);
            } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                if (this.config.autoConnect) {
                    new Timer().schedule(new DelayedSendTask(this), 100L);
                } else if (Util.isApplicationBroughtToBackground(context)) {
                    new Timer().schedule(new FastSendTask(this), 100L);
                }
            } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
                byte[] data = intent.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA");
                String hex = Util.bytesToHex(data, data.length);
                // The length check keeps substring(6, 10) in range. Characters 6 to 9 of the hex
                // must decode to OK for success, which reports result 0 and queues a disconnect.
                if (hex.length() > 10 && "OK".equals(Util.hexStr2Str(hex.substring(6, 10)))) {
                    if (ListenerUtil.getInstance().getmIBluetoothOpenResultListener() != null)
                        ListenerUtil.getInstance().getmIBluetoothOpenResultListener().BluInitOpenResult(new DeviceBean(0, BluetoothConfig.context.getResources().getString(R.string.success_open)));
                    this.config.handler.sendEmptyMessage(16);
                }
                // Any data, OK or not, stops resends and queues one close, which on success runs
                // after the disconnect queued above.
                this.config.responseReceived = true;
                this.config.retryCount = 0;
                this.config.handler.removeMessages(13);
                this.config.handler.sendEmptyMessage(13);
            } else if ("com.example.bluetooth.le.WRITE_SUCCESSFUL".equals(action)) {
                // After the last chunk, the disconnect timeout restarts at 3 s and
                // ConditionalSendTask waits 1 s for a reply before resending.
                if (this.config.pendingBytes > 0) {
                    this.config.writeNextChunk();
                } else {
                    this.config.handler.removeMessages(16);
                    this.config.handler.sendEmptyMessageDelayed(16, 3000L);
                    new Timer().schedule(new ConditionalSendTask(this), 1000L);
                }
            }
        }
    }
}
