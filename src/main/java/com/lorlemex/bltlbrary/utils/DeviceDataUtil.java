/*
 * Process-wide store of scan results as two parallel lists, so the device at index i was found
 * with the RSSI at index i. addDevice appends to both lists, which keeps the indices aligned.
 * There is no removal and no duplicate check, so a device reported twice appears twice. The
 * getters hand out the live lists, and a change made through one of them affects the store.
 */
package com.lorlemex.bltlbrary.utils;

import com.lorlemex.bltlbrary.entity.BLEdeviceBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Devices found by the current scan, with the signal strength each was found at.
 */
public class DeviceDataUtil {

    private static final DeviceDataUtil instance = new DeviceDataUtil();
    private final List<BLEdeviceBean> mLeDevices = new ArrayList<>();
    private final List<Integer> rssiLists = new ArrayList<>();

    public static DeviceDataUtil getInstance() {
        return instance;
    }

    public void addDevice(BLEdeviceBean device, int rssi) {
        mLeDevices.add(device);
        rssiLists.add(rssi);
    }

    public int deviceSize() {
        return mLeDevices.size();
    }

    /**
     * Throws IndexOutOfBoundsException for any index outside 0 to deviceSize() - 1.
     */
    public BLEdeviceBean getDevice(int index) {
        return mLeDevices.get(index);
    }

    public List<BLEdeviceBean> getmLeDevices() {
        return mLeDevices;
    }

    public List<Integer> getRssiLists() {
        return rssiLists;
    }
}
