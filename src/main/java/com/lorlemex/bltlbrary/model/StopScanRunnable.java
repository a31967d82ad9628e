/*
 * Posted by setScanning to end a platform scan after 1000 ms, unless it already ended.
 */
package com.lorlemex.bltlbrary.model;

class StopScanRunnable
        implements Runnable {
    final BluetoothConfig config;

    StopScanRunnable(BluetoothConfig config) {
        this.config = config;
    }

    public void run() {
        if (this.config.scanning)
            this.config.finishScan();
    }
}
