/*
 * Holds the GATT UUID strings for a current and a legacy serial-port layout, plus the notification
 * descriptor, and maps them to readable names. GattCallback tries the current service first and
 * falls back to the legacy one.
 */
package com.lorlemex.bltlbrary;

import java.util.HashMap;

public class BleUuids {
    private static HashMap<String, String> uuidNames = new HashMap<String, String>();
    public static String legacySppServiceUuid = "0000fee0-0000-1000-8000-00805f9b34fb";                // service uuid
    public static String legacySppNotifyUuid = "0000fee1-0000-1000-8000-00805f9b34fb";           // Notify === Read
    /**
     * This is the same string as the legacy notify UUID, so one characteristic both notifies and
     * takes writes, and the later put in uuidNames replaces its notify name.
     */
    public static String legacySppWriteUuid = "0000fee1-0000-1000-8000-00805f9b34fb";             // Write

    public static String sppServiceUuid = "00001910-0000-1000-8000-00805f9b34fb";         // 0x00001910 service uuid
    public static String sppNotifyUuid = "00002B10-0000-1000-8000-00805f9b34fb";         // 0x00002B10 Notify === Read
    public static String sppWriteUuid = "00002B11-0000-1000-8000-00805f9b34fb";          // 0x00002B11 Write
    /**
     * BluetoothLeService writes this descriptor to turn notifications on or off.
     */
    public static String descriptorUuid = "00002902-0000-1000-8000-00805f9b34fb";


    static {
        // Legacy sample Services.
        uuidNames.put(legacySppServiceUuid, "BLE SPP Service_0");
        uuidNames.put(legacySppNotifyUuid, "BLE SPP Notify Characteristic_0");
        uuidNames.put(legacySppWriteUuid, "BLE SPP Write Characteristic_0");
        uuidNames.put(sppServiceUuid, "BLE SPP Service");
        uuidNames.put(sppNotifyUuid, "BLE SPP Notify Characteristic");
        uuidNames.put(sppWriteUuid, "BLE SPP Write Characteristic");
    }

}
