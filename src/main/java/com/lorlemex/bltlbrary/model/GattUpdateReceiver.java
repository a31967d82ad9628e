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

/**
 * Drives the lock exchange from BluetoothLeService broadcasts. CONNECTED is ignored; work starts
 * at SERVICES_DISCOVERED.
 */
class GattUpdateReceiver
        extends BroadcastReceiver {
    final BluetoothConfig config;

    GattUpdateReceiver(BluetoothConfig paramBluetoothConfig) {
        this.config = paramBluetoothConfig;
    }

    public void onReceive(Context paramContext, Intent paramIntent) {
        String str = paramIntent.getAction();
        LogUtil.i(BluetoothConfig.TAG, "mGattUpdateReceiver::" + str);

        if (!"com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(str)) {
            if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(str)) {
                this.config.handler.sendEmptyMessage(16);
            } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(str)) {
                // With autoConnect the command goes out 100 ms after discovery. Otherwise it goes
                // out only when Util.isApplicationBroughtToBackground is true.
                if (this.config.autoConnect) {
                    new Timer().schedule(new DelayedSendTask(this), 100L);
                } else if (Util.isApplicationBroughtToBackground(paramContext)) {
                    new Timer().schedule(new FastSendTask(this), 100L);
                }
            } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(str)) {
                byte[] data = paramIntent.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA");
                String str2 = Util.bytesToHex(data, data.length);
                // Each byte is two hex characters, so characters 6–10 are bytes 3 and 4. Success
                // is reported only when those two bytes read "OK" and the reply has at least 6
                // bytes.
                if (str2.length() > 10 && "OK".equals(Util.hexStr2Str(str2.substring(6, 10)))) {
                    if (ListenerUtil.getInstance().getmIBluetoothOpenResultListener() != null)
                        ListenerUtil.getInstance().getmIBluetoothOpenResultListener().BluInitOpenResult(new DeviceBean(0, BluetoothConfig.instance.getResources().getString(R.string.success_open)));
                    this.config.handler.sendEmptyMessage(16);
                }
                // Any reply, OK or not, stops resends and closes the service. Removing message 13
                // first keeps only one close queued.
                this.config.responseReceived = true;
                this.config.retryCount = 0;
                this.config.handler.removeMessages(13);
                this.config.handler.sendEmptyMessage(13);
            } else if ("com.example.bluetooth.le.WRITE_SUCCESSFUL".equals(str)) {
                // Each acknowledged write sends the next packet. After the last one, the
                // disconnect timeout restarts at 3 s and a resend check runs after 1 s.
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
