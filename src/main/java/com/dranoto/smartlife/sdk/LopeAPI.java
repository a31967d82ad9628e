/*
 * Drives door-lock Bluetooth LE work for one listener. init reaches the application by reflection,
 * builds BleImpl, installs it in BleController and registers for lope.door status broadcasts. Scan
 * results and broadcasts are only posted to MsgDispatcher, and handle turns each message into
 * listener calls, so scan, open and timeout state change in one place. A successful init starts a
 * scan whose windows report the locks found so far; openLock connects, sends the key on status 3
 * and ends on 7, 8, loss, failure or timeout. setListener must come before messages arrive, since
 * handle does nothing without a listener.
 */
package com.dranoto.smartlife.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Message;

import com.dranoto.smartlife.frame.model.Lock;
import com.dranoto.smartlife.sdk.messaging.MsgDispatcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import app.ble.BleController;
import app.ble.BleImpl;
import app.ble.BleUtils;
import lib.common.log.Logger;

/**
 * 门锁SDK入口: 初始化后扫描门锁 (广播 BleImpl 服务的设备), 开锁. 驱动为 BleImpl, 其 lope.door.*
 * 状态广播与扫描结果经 MsgDispatcher 在主线程交给 ILopeStateListener.
 */
public final class LopeAPI implements MsgDispatcher.MessageHandler {
    private static final int MSG_INIT = 1;
    private static final int MSG_LOCK_FOUND = 2;
    private static final int MSG_SCAN_WINDOW = 3;
    private static final int MSG_STATUS = 4;
    private static final int MSG_OPEN_TIMEOUT = 5;
    /**
     * At the end of each window all locks found since the scan began are reported together, until
     * stopScan; if the first window finds none, the scan ends.
     */
    static final long SCAN_WINDOW_MS = 3000L;

    private static LopeAPI instance;
    private final MsgDispatcher dispatcher = new MsgDispatcher();
    /**
     * Locks of the current scan by MAC, in discovery order; cleared when a scan starts.
     */
    private final Map<String, Lock> locks = new LinkedHashMap<>();
    private ILopeStateListener listener;
    private String appKey;
    private BleImpl driver;
    /**
     * True while an LE scan runs; it gates lock reports and tells stopScan whether to stop the
     * adapter.
     */
    private boolean scanning;
    /**
     * Marks an open attempt in progress; status messages outside one are ignored.
     */
    private boolean opening;
    private String openKey;

    private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Runs on whatever thread the platform uses for scan results, so it only posts the
            // rssi as arg1 and the MAC as obj for handle.
            dispatcher.sendMessage(MSG_LOCK_FOUND, rssi, 0, device.getAddress());
        }
    };

    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra posts -1, which handleStatus treats as a failed
            // connection.
            dispatcher.sendMessage(MSG_STATUS, intent.getIntExtra("lope.door.EXTRA_STATUS", -1));
        }
    };

    private LopeAPI() {
        dispatcher.register(this);
    }

    /**
     * 须在主线程首次调用
     */
    public static synchronized LopeAPI get() {
        if (instance == null) {
            instance = new LopeAPI();
        }
        return instance;
    }

    public void setListener(ILopeStateListener listener) {
        this.listener = listener;
    }

    /**
     * 初始化蓝牙驱动; 结果 onInitSuccess / onInitFail 稍后在主线程回调, 成功后开始扫描门锁.
     *
     * @param key 应用的SDK key
     */
    public void init(String key) {
        this.appKey = key;
        Context context = currentApplication();
        BluetoothManager manager = null;
        // Without a context, BLE support, a manager or an adapter, ok stays false and init still
        // reports, as onInitFail.
        if (context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        }
        boolean ok = manager != null && manager.getAdapter() != null;
        if (ok) {
            if (driver != null) {
                // A repeated init releases the previous driver before replacing it.
                driver.release();
            }
            driver = new BleImpl(context);
            driver.bluetoothManager = manager;
            driver.bluetoothAdapter = manager.getAdapter();
            BleController.getInstance().v1Impl = driver;
            BleController.getInstance().driver = driver;
            IntentFilter filter = new IntentFilter("lope.door.ACTION_BLE_RET_STATUS");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From API 33 the not-exported flag limits the receiver to broadcasts sent within
                // the app.
                context.registerReceiver(statusReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(statusReceiver, filter);
            }
        }
        // The result is posted, not called, so onInitSuccess or onInitFail always arrives later
        // through handle, after init returns.
        dispatcher.sendMessage(MSG_INIT, ok ? 1 : 0);
    }

    /**
     * 连接门锁并在其就绪后发送钥匙.
     *
     * @param mac     门锁 MAC
     * @param key     base-64 编码的开锁钥匙
     * @param timeout 等待门锁应答的秒数
     */
    public void openLock(String mac, String key, int timeout) {
        if (driver == null) {
            Logger.forTag("LopeAPI").error("openLock before init.");
            // opening is set so the -1 status below gets past handleStatus's guard and reaches
            // onOpenFailed(1) rather than being ignored.
            opening = true;
            dispatcher.sendMessage(MSG_STATUS, -1);
            return;
        }
        openKey = key;
        opening = true;
        // Any earlier timeout is cancelled first; a timeout of 10 schedules 10,000 ms, multiplied
        // as long.
        dispatcher.cancelMessages(MSG_OPEN_TIMEOUT);
        dispatcher.sendMessageDelayed(MSG_OPEN_TIMEOUT, 0, 0, null, timeout * 1000L);
        // A refused connect takes the same path as a failed connection: status -1, then
        // onOpenFailed(1).
        if (!driver.connect(mac, false)) {
            dispatcher.sendMessage(MSG_STATUS, -1);
        }
    }

    public void stopScan() {
        // The window is cancelled even when no scan runs, so a pending window cannot fire after
        // stopScan.
        dispatcher.cancelMessages(MSG_SCAN_WINDOW);
        if (scanning) {
            scanning = false;
            driver.bluetoothAdapter.stopLeScan(scanCallback);
        }
    }

    private void startScan() {
        BluetoothAdapter adapter = driver.bluetoothAdapter;
        if (!adapter.isEnabled()) {
            // With Bluetooth off, the scan fails with code 2 without starting.
            listener.onScanFail(2);
            return;
        }
        // Each scan starts empty, so its windows report only its own locks.
        locks.clear();
        // The filter on BleImpl's service UUID limits results to devices advertising that service.
        if (!adapter.startLeScan(new UUID[]{BleImpl.serviceUuid}, scanCallback)) {
            listener.onScanFail(1);
            return;
        }
        scanning = true;
        listener.onScanning();
        // The first window ends SCAN_WINDOW_MS after the scan starts; handle re-arms it while
        // locks are found.
        dispatcher.sendMessageDelayed(MSG_SCAN_WINDOW, 0, 0, null, SCAN_WINDOW_MS);
    }

    private void finishOpen() {
        // opening is cleared first so statuses that follow are ignored, and the timeout is
        // cancelled before the driver is released.
        opening = false;
        dispatcher.cancelMessages(MSG_OPEN_TIMEOUT);
        driver.release();
    }

    private void handleStatus(int status) {
        if (!opening) {
            return;
        }
        switch (status) {
            case 3: // lock ready: send the key
                listener.onConnected();
                // If sendDecoded refuses the key stored by openLock, the attempt ends at once with
                // code 1 instead of waiting for the timeout.
                if (!BleUtils.sendDecoded(openKey)) {
                    finishOpen();
                    listener.onOpenFailed(1);
                }
                break;
            case 7: // opened
                finishOpen();
                listener.onOpenSuccess();
                break;
            case 8: // wrong key
                finishOpen();
                listener.onOpenFailed(8);
                break;
            case 0: // connection lost before a result
                // Loss and refusal end the attempt and its timeout without calling finishOpen, so
                // the driver is not released here.
                opening = false;
                dispatcher.cancelMessages(MSG_OPEN_TIMEOUT);
                listener.onDisconnected();
                break;
            case -1: // could not connect
                opening = false;
                dispatcher.cancelMessages(MSG_OPEN_TIMEOUT);
                listener.onOpenFailed(1);
                break;
            default:
        }
    }

    @Override
    public HashSet<Integer> getMessageTypes() {
        // Must list every type handle switches on; a fresh set is built on each call.
        return new HashSet<>(Arrays.asList(MSG_INIT, MSG_LOCK_FOUND, MSG_SCAN_WINDOW, MSG_STATUS, MSG_OPEN_TIMEOUT));
    }

    @Override
    public boolean handle(Message msg) {
        // Without a listener this handler acts on nothing, so an init result arriving before
        // setListener starts no scan.
        if (listener == null) {
            return false;
        }
        switch (msg.what) {
            case MSG_INIT:
                if (msg.arg1 == 1) {
                    listener.onInitSuccess();
                    startScan();
                } else {
                    listener.onInitFail();
                }
                break;
            case MSG_LOCK_FOUND:
                String mac = (String) msg.obj;
                // Late results after stopScan and repeat sightings are dropped; only the first
                // sighting of a MAC is reported, with its rssi.
                if (scanning && !locks.containsKey(mac)) {
                    Lock lock = new Lock(mac, msg.arg1);
                    locks.put(mac, lock);
                    listener.onScanDetectedImmediately(lock);
                }
                break;
            case MSG_SCAN_WINDOW:
                // Only the first window can be empty, since locks is cleared only when a scan
                // starts. If nothing appears in the first 3 s the scan stops with code 3;
                // otherwise every 3 s the listener gets a copy of all locks so far, so A found at
                // 1 s and B at 4 s give [A] at 3 s and [A, B] at 6 s.
                if (locks.isEmpty()) {
                    stopScan();
                    listener.onScanFail(3);
                } else {
                    listener.onScanDetectedTogether(new ArrayList<>(locks.values()));
                    dispatcher.sendMessageDelayed(MSG_SCAN_WINDOW, 0, 0, null, SCAN_WINDOW_MS);
                }
                break;
            case MSG_STATUS:
                handleStatus(msg.arg1);
                break;
            case MSG_OPEN_TIMEOUT:
                // A result that arrived first already cancelled this, but the check also covers a
                // timeout message already queued.
                if (opening) {
                    finishOpen();
                    listener.onOpenFailed(3);
                }
                break;
            default:
        }
        return true;
    }

    /**
     * The SDK is started with a key alone, so it takes the application the way the framework
     * keeps it.
     */
    private static Context currentApplication() {
        try {
            // Reaches ActivityThread.currentApplication by reflection; any failure logs and
            // returns null, which makes init report onInitFail.
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            Logger.forTag("LopeAPI").error("no application: " + e);
            return null;
        }
    }
}
