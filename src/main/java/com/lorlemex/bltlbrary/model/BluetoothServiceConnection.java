/*
 * Links the bound BluetoothLeService to BluetoothConfig. On connect it stores the service in
 * config.bleService and initializes it, and on disconnect it clears the field, so calls on
 * bleService only work between the two.
 */
package com.lorlemex.bltlbrary.model;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lorlemex.bltlbrary.BluetoothLeService;

class BluetoothServiceConnection
        implements ServiceConnection {
    final BluetoothConfig config;

    BluetoothServiceConnection(BluetoothConfig config) {
        this.config = config;
    }

    public void onServiceConnected(ComponentName name, IBinder service) {
        this.config.bleService = ((BluetoothLeService.LocalBinder) service).getService();
        this.config.bleService.initialize();
    }

    public void onServiceDisconnected(ComponentName name) {
        this.config.bleService = null;
    }
}
