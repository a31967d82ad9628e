/*
 * Drives BLE lock scanning and opening as a singleton that the helper classes in this package
 * share through package fields. Scan results come from two sources. The platform LE scan feeds
 * LeScanListener into DeviceDataUtil, and StopScanRunnable ends it through finishScan. The LopeAPI
 * SDK reports through the ILopeStateListener methods here. A numeric key opens a lock through
 * BluetoothLeService: GattUpdateReceiver and the timer tasks build and write a 20-byte command,
 * and MessageHandler disconnects or closes on timeouts. Other keys go to LopeAPI.openLock.
 * Outcomes reach the caller as DeviceBean result codes through the listeners held by ListenerUtil,
 * and init must run first.
 */
package com.lorlemex.bltlbrary.model;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.dranoto.smartlife.frame.model.Access;
import com.dranoto.smartlife.frame.model.Lock;
import com.dranoto.smartlife.sdk.ILopeStateListener;
import com.dranoto.smartlife.sdk.LopeAPI;
import com.lorlemex.bltlbrary.BluetoothLeService;
import com.lorlemex.bltlbrary.Checksum;
import com.lorlemex.bltlbrary.R;
import com.lorlemex.bltlbrary.entity.BLEdeviceBean;
import com.lorlemex.bltlbrary.entity.DeviceBean;
import com.lorlemex.bltlbrary.utils.ContextProvider;
import com.lorlemex.bltlbrary.utils.DeviceDataUtil;
import com.lorlemex.bltlbrary.utils.ListenerUtil;
import com.lorlemex.bltlbrary.utils.LogUtil;
import com.lorlemex.bltlbrary.utils.ToastUtil;
import com.lorlemex.bltlbrary.utils.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Implements ILopeStateListener so the LopeAPI SDK reports init, scan and open events here; init
 * registers it with setListener.
 */
public class BluetoothConfig implements ILopeStateListener {

    public static final String TAG = BluetoothConfig.class.getSimpleName();
    public boolean ready = false;
    /**
     * Application context from ContextProvider, used for resources, the receiver, the service
     * binding and system services.
     */
    public static Context context;
    /**
     * This is constructed before the static block assigns context, so nothing run during
     * construction may read context. The handler field created here needs the loading thread to
     * have a Looper.
     */
    private static BluetoothConfig sInstance = new BluetoothConfig();
    /**
     * Set by BluetoothServiceConnection once the bound service connects and cleared when it
     * disconnects, so SelectOpenDoor, writeNextChunk and MessageHandler need init to have run and
     * the service to be connected.
     */
    BluetoothLeService bleService;
    /**
     * True from setScanning(true) until finishScan; StopScanRunnable only finishes a scan still
     * marked running, and ensureBluetoothEnabled does not start a second one while it is true.
     */
    boolean scanning;
    /**
     * When true, every ACTION_GATT_SERVICES_DISCOVERED sends the open command; when false, it is
     * sent only if Util.isApplicationBroughtToBackground reports true.
     */
    boolean autoConnect = true;
    /**
     * Address of the newest numeric-named device that LeScanListener saw for the first time;
     * SelectOpenDoor connects to it, so a platform scan must have found one before a numeric key
     * can open.
     */
    String lastDeviceAddress;

    public static BluetoothConfig getInstance() {
        return sInstance;
    }

    /**
     * Chunking state: buildCommand fills commandBuffer, sets pendingBytes to 20 and writeOffset to
     * 0, and each writeNextChunk call moves writeOffset forward and pendingBytes down until
     * pendingBytes reaches 0.
     */
    private byte[] commandBuffer;
    private String lockNumber;
    private int writeOffset = 0;
    int pendingBytes = 0;
    /**
     * Set by GattUpdateReceiver on any ACTION_DATA_AVAILABLE; ConditionalSendTask resends only
     * while it is false. retryCount counts those resends, is reset to 0 by SelectOpenDoor and by
     * received data, and caps resends at two.
     */
    boolean responseReceived = false;
    int retryCount = 0;
    private int scanDuration;

    static {
        context = ContextProvider.get().getApplication();
    }

    private BluetoothAdapter bluetoothAdapter;
    /**
     * Follows the latest LopeAPI init result; set only by onInitSuccess and onInitFail.
     */
    private boolean initialized = false;

    /**
     * Both are built with this instance when sInstance is constructed; bindLeService and
     * registerGattReceiver hand them to the context.
     */
    private final ServiceConnection serviceConnection = new BluetoothServiceConnection(this);

    private final BroadcastReceiver gattReceiver = new GattUpdateReceiver(this);

    /**
     * Registered without a handler, so broadcasts for the actions in buildIntentFilter reach
     * GattUpdateReceiver on the main thread.
     */
    private void registerGattReceiver() {
        context.registerReceiver(gattReceiver, buildIntentFilter());
    }

    // Sends the command buffer in packets of at most 20 bytes
    void writeNextChunk() {
        // Each call sends one packet, and the next one is sent on WRITE_SUCCESSFUL. A 45-byte
        // buffer would go out as 20, 20 and 5 bytes. The 20-byte command from buildCommand goes
        // out in a single write. commandBuffer must hold writeOffset + pendingBytes bytes.
        // The counts move before the write: its WRITE_SUCCESSFUL may be handled on the main
        // thread before writeData returns on a timer thread, and must not send the packet again.
        if (pendingBytes > 20) {
            byte[] data = new byte[20];
            for (int i = 0; i < 20; i++) {
                data[i] = commandBuffer[(writeOffset + i)];
            }
            writeOffset += 20;
            pendingBytes -= 20;
            bleService.writeData(data);
        } else {
            byte[] data = new byte[pendingBytes];
            for (int i = 0; i < pendingBytes; i++) {
                data[i] = commandBuffer[(writeOffset + i)];
            }
            // Leaving pendingBytes at 0 tells the WRITE_SUCCESSFUL handler the whole command is
            // out, so it starts the response wait instead of sending another chunk.
            pendingBytes = 0;
            writeOffset = 0;
            bleService.writeData(data);
        }
    }

    /**
     * A numeric key uses this library's own protocol: it is kept for buildCommand, retries reset,
     * and the service connects to lastDeviceAddress, with deviceName unused on that path. Other
     * keys go to LopeAPI with deviceName as the MAC. An empty name or key reports result 4.
     */
    public void SelectOpenDoor(String deviceName, String key) {
        if ((!TextUtils.isEmpty(deviceName)) && (!TextUtils.isEmpty(key))) {

            if (Util.isNumber(key)) {
                this.lockNumber = key;
                this.retryCount = 0;
                bleService.connect(lastDeviceAddress);
            } else {
                openLock2(deviceName, key);
            }
        } else if (ListenerUtil.getInstance().getmIBluetoothOpenResultListener() != null)
            ListenerUtil.getInstance().getmIBluetoothOpenResultListener().BluInitOpenResult(new DeviceBean(4, context.getResources().getString(R.string.wrong_door_open_parameter)));
    }

    /**
     * The receiver must be registered and the service bound before SelectOpenDoor can connect and
     * write; LopeAPI answers the init through onInitSuccess or onInitFail.
     */
    public void init(String key) {
        LopeAPI.get().init(key);
        registerGattReceiver();
        bindLeService();
        LopeAPI.get().setListener(this);
        LogUtil.i(TAG, "initinit AppProcessName:::" + Util.getAppProcessName(context));
    }

    @Override
    public void onConnected() {
        LogUtil.e(TAG, "onConnected");
    }

    @Override
    public void onDisconnected() {
        LogUtil.e(TAG, "onDisconnected");
        // A LopeAPI disconnect is reported to the open listener as result 5, the same code as a
        // failed open.
        if (ListenerUtil.getInstance().getmIBluetoothOpenResultListener() != null)
            ListenerUtil.getInstance().getmIBluetoothOpenResultListener().BluInitOpenResult(new DeviceBean(5, context.getResources().getString(R.string.success_faled)));
    }

    /**
     * LopeAPI init results go to the init listener as 0 for success and 1 for failure.
     */
    @Override
    public void onInitFail() {
        LogUtil.e(TAG, "onInitFail");

        this.initialized = false;
        if (ListenerUtil.getInstance().getmIBluetoothInitListener() != null)
            ListenerUtil.getInstance().getmIBluetoothInitListener().BluInitState(new DeviceBean(1, context.getResources().getString(R.string.init_failed)));
    }

    @Override
    public void onInitSuccess() {
        this.initialized = true;
        if (ListenerUtil.getInstance().getmIBluetoothInitListener() != null)
            ListenerUtil.getInstance().getmIBluetoothInitListener().BluInitState(new DeviceBean(0, context.getResources().getString(R.string.init_success)));
        LogUtil.e(TAG, "onInitSuccess");

    }

    /**
     * LopeAPI open outcomes use the same codes as the numeric-key path: 0 for success, 5 for
     * failure.
     */
    @Override
    public void onOpenFailed(int code) {
        LogUtil.e(TAG, "onOpenFailed::" + code);
        if (ListenerUtil.getInstance().getmIBluetoothOpenResultListener() != null)
            ListenerUtil.getInstance().getmIBluetoothOpenResultListener().BluInitOpenResult(new DeviceBean(5, context.getResources().getString(R.string.success_faled)));
    }

    @Override
    public void onOpenSuccess() {
        LogUtil.e(TAG, "onOpenSuccess");

        if (ListenerUtil.getInstance().getmIBluetoothOpenResultListener() != null)
            ListenerUtil.getInstance().getmIBluetoothOpenResultListener().BluInitOpenResult(new DeviceBean(0, context.getResources().getString(R.string.success_open)));
    }

    @Override
    public void onScanDetectedImmediately(Lock lock) {
        LogUtil.e(TAG, "onScanDetectedImmediately：：" + lock.getMac());
    }

    @Override
    public void onScanDetectedTogether(List<Lock> locks) {
        LogUtil.e(TAG, "onScanDetectedTogether：：" + locks.size());

        // Each lock found by LopeAPI is stored as style 1 under its MAC with its RSSI, beside
        // devices from the platform scan.
        for (Lock lock : locks) {
            BLEdeviceBean deviceBean = new BLEdeviceBean(1, lock.getMac());
            DeviceDataUtil.getInstance().addDevice(deviceBean, lock.getRssi());
        }
        reportNearestDevices();
        // Message 1 makes MessageHandler stop the LopeAPI scan 100 ms after the results are
        // reported.
        Message message = Message.obtain();
        message.what = 1;
        handler.sendMessageDelayed(message, 100L);

    }

    @Override
    public void onScanFail(int code) {
        LogUtil.e(TAG, "onScanFail ：：" + code);

        String result = "";
        int resultCode = -1;
        // Maps LopeAPI scan failure codes to result codes: 1 gives 9, 3 gives 10, and 2 gives 3,
        // the same code ensureBluetoothEnabled uses for Bluetooth being off. Any other code
        // reports no failure.
        switch (code) {
            case 1:
                result = context.getResources().getString(R.string.scon_faled);
                resultCode = 9;
                break;
            case 3:
                result = context.getResources().getString(R.string.scon_out_tiem);
                resultCode = 10;
                break;
            case 2:
                result = context.getResources().getString(R.string.bluetooth_not_enabled);
                resultCode = 3;
                break;
        }
        if (result != "" && resultCode != -1)
            if (ListenerUtil.getInstance().getIBluetoothListener() != null)

                ListenerUtil.getInstance().getIBluetoothListener().BluInitDevicesState(new DeviceBean(resultCode, result));


        // Devices already stored are still reported after a failure.
        reportNearestDevices();
    }

    @Override
    public void onScanning() {
        LogUtil.e(TAG, "onScanning");
    }

    @Override
    public void onSetLockSetFail() {
        LogUtil.e(TAG, "onSetLockSetFail");

    }

    @Override
    public void onSetLockSetSuccess() {
        LogUtil.e(TAG, "onSetLockSetSuccess");

    }

    @Override
    public void onTagAccessNotify(List<Access> accesses) {
        LogUtil.e(TAG, "onTagAccessNotify::");

    }

    /**
     * Message 1 stops the LopeAPI scan, 13 closes the service connection and 16 disconnects it.
     * Message 16 is queued with a delay as the open timeout and removed when a newer timeout
     * replaces it.
     */
    public Handler handler = new MessageHandler(this);
    /**
     * Addresses seen in the platform scan, so LeScanListener records each device once;
     * startScanBlue clears it.
     */
    Map<String, BLEdeviceBean> scannedDevices = new TreeMap();

    /**
     * The same instance goes to startLeScan and stopLeScan, so the stop matches the start.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new LeScanListener(this);


    /**
     * Stops at the first missing precondition: location off reports result 8, and a missing
     * adapter returns after a toast. Otherwise the platform scan starts and setScanning ends it
     * after 1000 ms.
     */
    public void startScanBlue(int duration) {
        this.scanDuration = duration;
        if (isLocationEnabled()) {
            initBluetoothAdapter();
            if (bluetoothAdapter == null) {
                return;
            }
            ensureBluetoothEnabled();
            scannedDevices.clear();
        } else if (ListenerUtil.getInstance().getIBluetoothListener() != null)
            ListenerUtil.getInstance().getIBluetoothListener().BluInitDevicesState(new DeviceBean(8, context.getResources().getString(R.string.location_not_open)));
    }

    /**
     * When Bluetooth is off, this reports result 3 and asks the adapter to turn on, and
     * BluetoothAdapter.enable returns before the adapter is on. The scan is then started in either
     * case unless one is already running.
     */
    private void ensureBluetoothEnabled() {
        if (!this.bluetoothAdapter.isEnabled()) {

            if (ListenerUtil.getInstance().getIBluetoothListener() != null)
                ListenerUtil.getInstance().getIBluetoothListener().BluInitDevicesState(new DeviceBean(3, context.getResources().getString(R.string.bluetooth_not_enabled)));

            this.bluetoothAdapter.enable();
        }

        if (this.scanning == false) {
            setScanning(true);
        }
    }

    /**
     * Ends the platform scan and reports every device held by DeviceDataUtil as one DeviceBean
     * with result 0, then clears DeviceDataUtil's mLeDevices list. With no stored devices nothing
     * is reported.
     */
    void finishScan() {
        scanning = false;
        bluetoothAdapter.stopLeScan(leScanCallback);

        if (DeviceDataUtil.getInstance().deviceSize() > 0) {
            DeviceBean deviceBean = new DeviceBean();
            List<DeviceBean.DevicelistBean> devicelistBeans = new ArrayList<>();
            for (int i = 0; i < DeviceDataUtil.getInstance().deviceSize(); i++) {
                devicelistBeans.add(new DeviceBean.DevicelistBean(DeviceDataUtil.getInstance().getDevice(i).getDeviceId(), DeviceDataUtil.getInstance().getDevice(i).getStyle()));

            }
            deviceBean.setDevicelist(devicelistBeans);

            if (deviceBean.getDevicelist().size() > 0) {
                deviceBean.setResult(0);
                deviceBean.setMessage(context.getResources().getString(R.string.scon_success));
            }

            if (ListenerUtil.getInstance().getIBluetoothListener() != null) {
                ListenerUtil.getInstance().getIBluetoothListener().BluInitDevicesState(deviceBean);
            }
            DeviceDataUtil.getInstance().getmLeDevices().clear();
        }
    }


    /**
     * Sends the same device report as finishScan, but leaves any platform scan running; used for
     * LopeAPI results and after a LopeAPI scan failure.
     */
    public void reportNearestDevices() {
        int maxValues = -70;
        for (int i = 0; i < DeviceDataUtil.getInstance().getRssiLists().size(); i++) {
            if (DeviceDataUtil.getInstance().getRssiLists().get(i) > maxValues) {
                maxValues = DeviceDataUtil.getInstance().getRssiLists().get(i);
            }
        }

        DeviceDataUtil.getInstance().getRssiLists().indexOf(maxValues);

        if (DeviceDataUtil.getInstance().deviceSize() > 0) {
            DeviceBean deviceBean = new DeviceBean();
            List<DeviceBean.DevicelistBean> devicelistBeans = new ArrayList<>();
            for (int i = 0; i < DeviceDataUtil.getInstance().deviceSize(); i++) {
                devicelistBeans.add(new DeviceBean.DevicelistBean(DeviceDataUtil.getInstance().getDevice(i).getDeviceId(), DeviceDataUtil.getInstance().getDevice(i).getStyle()));

            }
            deviceBean.setDevicelist(devicelistBeans);

            if (deviceBean.getDevicelist().size() > 0) {
                deviceBean.setResult(0);
                deviceBean.setMessage(context.getResources().getString(R.string.scon_success));
            }

            if (ListenerUtil.getInstance().getIBluetoothListener() != null) {
                ListenerUtil.getInstance().getIBluetoothListener().BluInitDevicesState(deviceBean);
            }
            DeviceDataUtil.getInstance().getmLeDevices().clear();
        }
    }

    // Frame: 3 header bytes, lock digits from index 3, checksum at 18, terminator at 19
    void buildCommand() {
        // The full 20-byte frame is rebuilt on every send, so a resend from ConditionalSendTask
        // starts again from byte 0.
        this.writeOffset = 0;
        // Only characters from index 6 onward are sent. lockNumber needs at least 6 characters,
        // and at most 15 bytes may follow so they stay in indexes 3 to 17. For key 12345678901,
        // the bytes of 78901 fill indexes 3 to 7 and indexes 8 to 17 stay 0.
        byte[] lock = (this.lockNumber.substring(6, this.lockNumber.length())).getBytes();
        this.pendingBytes = 20;
        this.commandBuffer = null;
        this.commandBuffer = new byte[this.pendingBytes];
        this.commandBuffer[0] = -4;
        this.commandBuffer[1] = 3;
        this.commandBuffer[2] = 15;
        this.commandBuffer[19] = -86;
        for (int i = 0; i < lock.length; i++) {
            this.commandBuffer[(3 + i)] = lock[i];
        }
        // The checksum covers only the lock digits, not the header.
        this.commandBuffer[18] = Checksum.calculate(lock);
    }

    /**
     * From API 23, BLE scans find nothing while location services are off. When Util.isLocationOpen
     * reports false, this opens location settings and returns false.
     */
    private boolean isLocationEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Util.isLocationOpen(context) == false) {
            ToastUtil.s(context, "6.0版本以上的手机需要开启位置服务，否则蓝牙无法找到设备");
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // Started from the application context, so it needs a task of its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ContextProvider.get().getContext().startActivity(intent);
            return false;
        }
        return true;
    }

    /**
     * The toasts only inform the user; startScanBlue stops when there is no adapter.
     */
    private void initBluetoothAdapter() {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) == false) {
            Toast.makeText(context, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
        }

        bluetoothAdapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();

        if (bluetoothAdapter == null) {
            Toast.makeText(context, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * The outcome comes back through onOpenSuccess or onOpenFailed.
     */
    private void openLock2(String mac, String key) {
        LopeAPI.get().openLock(mac, key, 32);
    }


    /**
     * These action strings must match the ones GattUpdateReceiver compares; an action left out
     * here never reaches it.
     */
    private IntentFilter buildIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.example.bluetooth.le.WRITE_SUCCESSFUL");
        return intentFilter;
    }

    /**
     * BIND_AUTO_CREATE creates the service if needed; the binding completes later in
     * BluetoothServiceConnection.onServiceConnected, which sets bleService.
     */
    protected void bindLeService() {
        Intent intent = new Intent(context, BluetoothLeService.class);
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }


    /**
     * Starting posts StopScanRunnable 1000 ms ahead on a Handler for the calling thread's Looper,
     * so the caller must be on a Looper thread; the scanning flag lets that runnable end the scan.
     */
    private void setScanning(boolean start) {

        if (start) {
            new Handler().postDelayed(new StopScanRunnable(this), 1000);
            scanning = true;
            bluetoothAdapter.startLeScan(leScanCallback);
            return;
        } else {
            scanning = false;
            bluetoothAdapter.stopLeScan(leScanCallback);
        }


    }

}
