/*
 * Immutable scan result, keyed by MAC in LopeAPI; the rssi is from the first sighting during a
 * scan.
 */
package com.dranoto.smartlife.frame.model;

/**
 * 扫描到的门锁: MAC 地址与信号强度
 */
public class Lock {
    private final String mac;
    private final int rssi;

    public Lock(String mac, int rssi) {
        this.mac = mac;
        this.rssi = rssi;
    }

    public String getMac() {
        return mac;
    }

    public int getRssi() {
        return rssi;
    }
}
