/*
 * Opens a BLE lock over GATT and moves state through its stages. connect opens GATT and sets state
 * 1. handleConnectionState starts service discovery (state 4), and handleServicesDiscovered caches
 * the five characteristics, turns on notifications and reaches 5, the only state from which the
 * send methods accept work. The send methods only check readiness and queue messages; the work
 * thread then calls prepareWrite followed by executeWrite, or executeCommand. busy is shared
 * across threads: executeWrite sets it, every read, write, descriptor or notify callback clears
 * it, and prepareWrite waits on it. A disconnect, or a failed discovery that ends in one, closes
 * GATT and reports status 0.
 */
package app.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import lib.common.log.Logger;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Second-generation driver on the same lock service and characteristics as BleImpl. GATT callbacks
 * reach HandlerV2x on the main looper; every write runs on the work thread (TaskHandlerV2x, messages
 * 2002-2004), and results go out as acme.lock.ACTION_BLE_RET_STATUS with the status codes of BleImpl.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class BleImplV2x implements BleDriver {
    public Context context;
    /**
     * Must be set before connect, which calls getRemoteDevice on it.
     */
    public BluetoothAdapter bluetoothAdapter = null;
    public boolean logEnabled = false;
    private BluetoothGattCallback gattCallback = new GattCallbackV2x(this);
    /**
     * Non-null from a successful connectGatt until closeGatt; handleConnectionState treats null as
     * already closed.
     */
    BluetoothGatt gatt = null;
    String address;
    boolean refreshOnConnect = false;
    /**
     * Filled from uuid(1) to uuid(5) in handleServicesDiscovered, and all reset to null by
     * closeGatt.
     */
    BluetoothGattCharacteristic keyCharacteristic = null;
    BluetoothGattCharacteristic param1Characteristic = null;
    BluetoothGattCharacteristic param2Characteristic = null;
    BluetoothGattCharacteristic notifyCharacteristic = null;
    BluetoothGattCharacteristic param3Characteristic = null;
    /**
     * 0 disconnected, 1 connecting, 4 discovering, 5 ready, 6 opening, as in BleImpl.
     */
    int state = 0;
    /**
     * The status that broadcastStatus sends.
     */
    int status = 0;
    /**
     * Volatile because main-thread callbacks clear it while the work thread polls it in
     * prepareWrite.
     */
    volatile boolean busy = false;
    Handler mainHandler;
    private Handler workHandler;
    /**
     * Allocated on the first loadFirmware call at 512 KiB and reused after that.
     */
    private byte[] firmwareBuffer;

    public BleImplV2x(Context context) {
        this.context = context;
        mainHandler = new HandlerV2x(this, Looper.getMainLooper());
        HandlerThread handlerThread = new HandlerThread("Acme BLE V2");
        handlerThread.start();
        // Each instance starts its own work thread here; all writes are queued to it.
        workHandler = new TaskHandlerV2x(this, handlerThread.getLooper());
    }

    /**
     * Two uppercase hex digits per byte, e.g. {0x0A, (byte) 0xFF} gives "0AFF"; null or empty
     * gives "".
     */
    static String bytesToHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                hex.append(String.format("%02X", b & 0xff));
            }
        }
        return hex.toString();
    }

    /**
     * Sends the status field, not a parameter, so callers must set status first, as reportStatus
     * does.
     */
    final void broadcastStatus(String action) {
        Intent intent = new Intent(action);
        intent.putExtra("acme.lock.EXTRA_STATUS", status);
        context.sendBroadcast(intent);
    }

    private void reportStatus(int status) {
        this.status = status;
        broadcastStatus("acme.lock.ACTION_BLE_RET_STATUS");
    }

    private boolean isConnected() {
        // Ready means a GATT handle and state 5 (ready) or 6 (opening).
        if (gatt == null || state < 5) {
            Logger.forTag("BleImplV2x").warn("Not connect. current state: " + state);
            return false;
        }
        return true;
    }

    @Override
    public final boolean connect(String address, boolean refresh) {
        // The address is checked before anything is stored, so a bad MAC leaves address and
        // refreshOnConnect unchanged.
        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            Logger.forTag("BleImplV2x").error("connect MAC error. " + address);
            return false;
        }
        // Stored even when the next check returns early, so a call made while connecting still
        // replaces the address.
        this.address = address;
        this.refreshOnConnect = refresh;
        // Any nonzero state, connecting included, counts as connected, and no second GATT is
        // opened.
        if (state != 0) {
            Logger.forTag("BleImplV2x").info("already connected. current state: " + state);
            return true;
        }
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        // A handle left from an earlier session is closed before a new one replaces it.
        if (gatt != null) {
            closeGatt();
        }
        gatt = device.connectGatt(context, false, gattCallback);
        if (gatt == null) {
            Logger.forTag("BleImplV2x").error("connecting to BluetoothDevice error");
            return false;
        }
        // State moves to 1 only once connectGatt has returned a handle.
        state = 1;
        return true;
    }

    private void closeGatt() {
        // Clearing busy ends a prepareWrite wait, which then fails on isConnected.
        busy = false;
        if (gatt != null) {
            gatt.close();
            gatt = null;
            keyCharacteristic = null;
            param1Characteristic = null;
            param2Characteristic = null;
            notifyCharacteristic = null;
            param3Characteristic = null;
        }
    }

    @Override
    public final void release() {
        // Only requests the disconnect; the handle is closed and status 0 reported when the
        // disconnect callback reaches handleConnectionState.
        state = 0;
        if (gatt != null) {
            Logger.forTag("BleImplV2x").info("disconnecting to Bluetooth Device");
            gatt.disconnect();
        }
    }

    @Override
    public final boolean sendKey(String key) {
        if (!isConnected() || TextUtils.isEmpty(key)) {
            return false;
        }
        // Queued as message 2004 with the key as obj; true means queued, not written.
        workHandler.obtainMessage(2004, key).sendToTarget();
        return true;
    }

    @Override
    public final boolean sendCommand(int command, String val) {
        // Only commands 1 to 3 pass here; command 9 goes through sendData.
        if (!isConnected() || command < 1 || command > 3) {
            return false;
        }
        byte[] payload;
        try {
            // Command 1 sends one byte parsed from decimal text: "12" becomes 0x0C, and "300" is
            // cut to (byte) 300 = 44. Commands 2 and 3 send the text with one byte per char.
            payload = command == 1 ? new byte[]{(byte) Integer.parseInt(val)} : val.getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException | NumberFormatException e) {
            return false;
        }
        // Both messages go to the same looper in this order, so the prepare step runs before its
        // write; a failed prepare removes the queued 2002.
        workHandler.obtainMessage(2003, command, 0).sendToTarget();
        workHandler.obtainMessage(2002, command, 0, payload).sendToTarget();
        return true;
    }

    @Override
    public final boolean sendData(int command, byte[] data) {
        if (!isConnected() || command != 9) {
            return false;
        }
        // The payload is 0xFE followed by the data: {1, 2} becomes {0xFE, 1, 2}.
        byte[] payload = new byte[1 + data.length];
        payload[0] = (byte) 254;
        System.arraycopy(data, 0, payload, 1, data.length);
        workHandler.obtainMessage(2003, command, 0).sendToTarget();
        workHandler.obtainMessage(2002, command, 0, payload).sendToTarget();
        return true;
    }

    private BluetoothGattCharacteristic characteristicFor(int command) {
        switch (command) {
            case 1:
            case 9:
                // Commands 1 and 9 share the first parameter characteristic.
                return param1Characteristic;
            case 2:
                return param2Characteristic;
            case 3:
                return param3Characteristic;
            default:
                return null;
        }
    }

    /**
     * Runs on the work thread: writes the key, and opening starts once the write is accepted.
     */
    final boolean executeCommand(String key) {
        boolean ok = isConnected() && keyCharacteristic != null;
        if (ok) {
            try {
                keyCharacteristic.setValue(key.getBytes("ISO-8859-1"));
                ok = gatt.writeCharacteristic(keyCharacteristic);
            } catch (UnsupportedEncodingException e) {
                ok = false;
            }
        }
        // On success state 6 marks an open in progress. On failure status becomes 8 but is not
        // broadcast here.
        if (ok) {
            state = 6;
        } else {
            Logger.forTag("BleImplV2x").warn("Open door command failed.");
            status = 8; // open failed
        }
        return ok;
    }

    /**
     * Runs on the work thread before a write: waits for the previous write to finish. A write that
     * cannot go out drops the queued payloads.
     */
    final boolean prepareWrite(int command) {
        // The pre-decrement allows at most 99 sleeps of 10 ms, about one second; an interrupt ends
        // the wait early.
        int tries = 100;
        while (busy && --tries > 0) {
            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                break;
            }
        }
        if (!busy && isConnected() && characteristicFor(command) != null) {
            return true;
        }
        // Removes every queued 2002, not only this command's, so one failed prepare drops all
        // pending payloads.
        workHandler.removeMessages(2002);
        return false;
    }

    final void executeWrite(int command, byte[] payload) {
        BluetoothGattCharacteristic characteristic = characteristicFor(command);
        if (gatt == null || characteristic == null) {
            return;
        }
        characteristic.setValue(payload);
        // Set before the write so a callback that arrives quickly cannot clear it first; reset
        // when writeCharacteristic refuses, since no callback will come.
        busy = true;
        if (!gatt.writeCharacteristic(characteristic)) {
            busy = false;
            Logger.forTag("BleImplV2x").info("set param fail. " + command);
        }
    }

    final boolean loadFirmware(String path) {
        if (firmwareBuffer == null) {
            firmwareBuffer = new byte[1024 * 512];
        }
        try (FileInputStream stream = new FileInputStream(path)) {
            // A single read into the buffer; true if it returned at least one byte, and false for
            // an empty file (-1). Only the first 512 KiB fit.
            return stream.read(firmwareBuffer, 0, firmwareBuffer.length) > 0;
        } catch (IOException e) {
            Logger.forTag("BleImplV2x").error("load firmware fail. " + path);
            return false;
        }
    }

    final void handleConnectionState(int status, int newState) {
        // A late callback after closeGatt only resets the state.
        if (gatt == null) {
            state = 0;
            return;
        }
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            // A repeated connected event while discovery is running is ignored.
            if (state == 4) {
                return;
            }
            state = 3;
            if (gatt.discoverServices()) {
                state = 4;
                return;
            }
            Logger.forTag("BleImplV2x").error("start discoverServices error!");
            // release asks for a disconnect, and that callback then closes GATT and reports status
            // 0.
            release();
            return;
        }
        // Any state other than connected counts as a disconnect.
        state = 0;
        closeGatt();
        Logger.forTag("BleImplV2x").warn("Disconnected from GATT server. " + status);
        reportStatus(0);
    }

    final void handleServicesDiscovered(int status) {
        // A failed discovery leaves service null, so the null check below fails and the code
        // releases.
        BluetoothGattService service = status == BluetoothGatt.GATT_SUCCESS ? gatt.getService(BleImpl.serviceUuid) : null;
        if (service != null) {
            keyCharacteristic = service.getCharacteristic(uuid(1));
            param1Characteristic = service.getCharacteristic(uuid(2));
            param2Characteristic = service.getCharacteristic(uuid(3));
            notifyCharacteristic = service.getCharacteristic(uuid(4));
            param3Characteristic = service.getCharacteristic(uuid(5));
        }
        // All five characteristics are required; if any is missing the connection is released and
        // never reaches state 5.
        if (keyCharacteristic == null || param1Characteristic == null || param2Characteristic == null
                || notifyCharacteristic == null || param3Characteristic == null) {
            Logger.forTag("BleImplV2x").error("getGattServices error " + status);
            release();
            return;
        }
        // Notifications on the notify characteristic feed handleCharacteristicChanged; only after
        // that does state 5 and status 3 go out.
        gatt.setCharacteristicNotification(notifyCharacteristic, true);
        state = 5;
        reportStatus(3);
    }

    /**
     * The lock characteristics 00002561..00002565 of BleImpl's service.
     */
    private static java.util.UUID uuid(int index) {
        // uuid(3) gives "00002563-0000-1000-8000-00805f9b34fb"; only a single-digit index fits the
        // eight-digit field.
        return java.util.UUID.fromString("0000256" + index + "-0000-1000-8000-00805f9b34fb");
    }

    final void handleCharacteristicChanged(Bundle data) {
        // Cleared on every notification, including the ones ignored below.
        busy = false;
        byte[] value = data.getByteArray("data");
        // Acts only when the bundle's "uuid" string equals the notify characteristic's UUID and
        // the value has at least one byte.
        if (notifyCharacteristic == null || value == null || value.length == 0
                || !notifyCharacteristic.getUuid().toString().equals(data.getString("uuid"))) {
            return;
        }
        // Only the first byte decides, read unsigned; codes not listed are ignored.
        switch (value[0] & 0xff) {
            case 85: // open door ok
                reportStatus(7);
                break;
            case 95: // open door password error
                reportStatus(8);
                break;
            case 101: // set key ok
                reportStatus(24);
                break;
            case 106: // set key error
                reportStatus(25);
                break;
            case 117: // set password ok
                reportStatus(26);
                break;
            case 122: // set password error
                reportStatus(27);
                break;
            default:
        }
    }

    final void handleCharacteristicRead(int status) {
        busy = false;
    }

    final void handleCharacteristicWrite(BluetoothGattCharacteristic characteristic, int status) {
        busy = false;
        // Only a successful write to the first parameter characteristic (commands 1 and 9) reports
        // 20; other writes and failures only clear busy.
        if (characteristic == param1Characteristic && status == BluetoothGatt.GATT_SUCCESS) {
            reportStatus(20);
        }
    }

    final void handleDescriptorRead() {
        busy = false;
    }

    final void handleDescriptorWrite() {
        busy = false;
    }
}
