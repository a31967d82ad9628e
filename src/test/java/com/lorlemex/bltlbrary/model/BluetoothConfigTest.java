/*
 * Runs BluetoothConfig through init, scanning and door opening, with ListenerUtil listeners
 * logging each DeviceBean as its kind, result code and each device's id and style. The test sets
 * up ContextProvider and binds BluetoothLeService by hand. LockPeer then plays both a door reached
 * over the SPP UUIDs and a lock reached through the lock SDK. idleFor advances main-looper time,
 * while the local waitFor also sleeps, because some writes complete off the main thread.
 */
package com.lorlemex.bltlbrary.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Base64;

import com.lorlemex.bltlbrary.BleUuids;
import com.lorlemex.bltlbrary.BluetoothLeService;
import com.lorlemex.bltlbrary.entity.DeviceBean;
import com.lorlemex.bltlbrary.utils.ContextProvider;
import com.lorlemex.bltlbrary.utils.ListenerUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import app.ble.LockPeer;

@RunWith(RobolectricTestRunner.class)
public class BluetoothConfigTest {
    private static final String DOOR_MAC = "AA:BB:CC:DD:EE:10";
    private static final String TAG_MAC = "AA:BB:CC:DD:EE:11";
    private static final String LOCK_MAC = "AA:BB:CC:DD:EE:12";
    private final List<String> log = new ArrayList<>();

    /**
     * Builds for example "scan 10" for a bean without a device list, or appends " id/style" for
     * each device listed.
     */
    private static String describe(String kind, DeviceBean bean) {
        String text = kind + " " + bean.getResult();
        if (bean.getDevicelist() != null) {
            for (DeviceBean.DevicelistBean device : bean.getDevicelist()) {
                text += " " + device.getDeviceId() + "/" + device.getStyle();
            }
        }
        return text;
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void initScanAndOpenDoorsBothWays() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // Android creates the declared provider with the application and binds the declared
        // service; under Robolectric the test does both.
        Robolectric.setupContentProvider(ContextProvider.class);
        BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothLeService.class), service.onBind(new Intent()));
        ListenerUtil.getInstance().setmIBluetoothInitListener(bean -> log.add(describe("init", bean)));
        ListenerUtil.getInstance().setIBluetoothListener(bean -> log.add(describe("scan", bean)));
        ListenerUtil.getInstance().setmIBluetoothOpenResultListener(bean -> log.add(describe("open", bean)));
        BluetoothConfig config = BluetoothConfig.getInstance();

        config.init("app-key");
        // The SDK's own lock scan starts with init and times out (3, reported as 10) with no lock near.
        idleFor(3000);
        assertEquals(Arrays.asList("init 0", "scan 10"), log);

        log.clear();
        // Within 1000 ms both devices must come back together in one bean with result 0.
        config.startScanBlue(2000);
        BluetoothDevice door = adapter.getRemoteDevice(DOOR_MAC);
        // A name of 11 digits is listed by that name with style 0, while the device named "door"
        // is listed by its MAC with style 1.
        shadowOf(door).setName("12345678901");
        BluetoothDevice tag = adapter.getRemoteDevice(TAG_MAC);
        shadowOf(tag).setName("door");
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(door, -50, new byte[0]);
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(tag, -60, new byte[0]);
        idleFor(1000);
        assertEquals(Arrays.asList("scan 0 12345678901/0 " + TAG_MAC + "/1"), log);

        log.clear();
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With both location providers off the scan reports 8. With GPS on but the adapter off it
        // reports 3, and neither scan lists any devices.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        config.startScanBlue(2000);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(adapter).setEnabled(false);
        config.startScanBlue(2000);
        idleFor(1000);
        assertEquals(Arrays.asList("scan 8", "scan 3"), log);

        // A numeric lock number: the 20-byte frame goes to the last numeric door found, "OK" opens.
        log.clear();
        // This peer serves the SPP service with its notify and write characteristics, the path
        // that a numeric lock number takes.
        LockPeer doorPeer = new LockPeer(adapter, DOOR_MAC, UUID.fromString(BleUuids.sppServiceUuid),
                BleUuids.sppNotifyUuid, BleUuids.sppWriteUuid);
        List<Intent> writes = new ArrayList<>();
        // Counts WRITE_SUCCESSFUL broadcasts, one for each frame the service writes.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                writes.add(intent);
            }
        }, new IntentFilter("com.example.bluetooth.le.WRITE_SUCCESSFUL"), Context.RECEIVER_NOT_EXPORTED);
        config.SelectOpenDoor("12345678901", "12345678901");
        doorPeer.acceptConnection();
        idleFor(0);
        // Polls until the peer holds a 20-byte write, which may complete off the main thread.
        waitFor(() -> doorPeer.written() != null && doorPeer.written().length == 20);
        byte[] frame = new byte[20];
        frame[0] = -4;
        frame[1] = 3;
        frame[2] = 15;
        // The last five digits of the lock number fill bytes 3 to 7, and bytes 8 to 17 stay zero.
        System.arraycopy("78901".getBytes(), 0, frame, 3, 5);
        // '7'+'8'+'9'+'0'+'1' = 55+56+57+48+49 = 265, and the byte cast keeps 265 − 256 = 9.
        frame[18] = (byte) ('7' + '8' + '9' + '0' + '1');
        frame[19] = -86;
        assertArrayEquals(frame, doorPeer.written());
        // The door stays silent: the frame goes out twice more, then no more.
        waitFor(() -> writes.size() == 3);
        // A real-time wait followed by an idle shows that no fourth write comes after the third.
        Thread.sleep(1500);
        idleFor(0);
        assertEquals(3, writes.size());
        // A notify carrying 'O','K' on the notify characteristic must make the first open result
        // 0.
        doorPeer.notify(BleUuids.sppNotifyUuid, (byte) 0xFC, (byte) 3, (byte) 2, (byte) 'O', (byte) 'K', (byte) 0xAA);
        idleFor(0);
        assertEquals("open 0", log.get(0));

        // Any other key goes through the lock SDK: 85 opens, 95 is a wrong key.
        log.clear();
        LockPeer lock = LockPeer.lock(adapter, LOCK_MAC);
        String key = Base64.encodeToString("k3y".getBytes(), Base64.NO_WRAP);
        config.SelectOpenDoor(LOCK_MAC, key);
        lock.acceptConnection();
        idleFor(0);
        assertArrayEquals("k3y".getBytes(), lock.written());
        lock.answer(85);
        idleFor(0);
        config.SelectOpenDoor(LOCK_MAC, key);
        lock.acceptConnection();
        idleFor(0);
        lock.answer(95);
        idleFor(0);
        // An empty key must report open 4 at once, with no connection for the lock to accept.
        config.SelectOpenDoor(LOCK_MAC, "");
        assertEquals(Arrays.asList("open 0", "open 5", "open 4"), log);
    }

    /**
     * Only one GATT connection is kept: connecting to a second device must close the first one.
     */
    @Test
    public void connectingToAnotherDeviceClosesTheFirstConnection() {
        BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class).create().get();
        service.initialize();
        service.connect(DOOR_MAC);
        BluetoothGatt first = shadowOf(adapter.getRemoteDevice(DOOR_MAC)).getBluetoothGatts().get(0);
        service.connect(TAG_MAC);
        assertTrue(shadowOf(first).isClosed());
    }

    /**
     * Checks the condition every 10 ms for up to 5 s, idling the looper in between so main-thread
     * callbacks can run; the final assertTrue fails the test on timeout.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            idleFor(0);
        }
        assertTrue(condition.getAsBoolean());
    }
}
