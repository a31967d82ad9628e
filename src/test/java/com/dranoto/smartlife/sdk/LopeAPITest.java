/*
 * Tests the LopeAPI singleton through a listener that logs each callback. The sequence covers init
 * and scanning, locks reported one at a time and then together after the scan window, and opening
 * a lock over GATT with a base64 key. It also covers the failure codes of each step. LockPeer
 * plays the lock on the shadow adapter: it accepts the connection, keeps what was written and
 * answers with a value. idleFor advances the main looper's clock, so scan windows and timeouts
 * fire without real waiting.
 */
package com.dranoto.smartlife.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Base64;

import com.dranoto.smartlife.frame.model.Access;
import com.dranoto.smartlife.frame.model.Lock;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ble.LockPeer;

// LopeAPI is a singleton: the test before any working init runs first.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class LopeAPITest {
    private static final String MAC = "AA:BB:CC:DD:EE:02";
    /**
     * Recreated for each test, while LopeAPI keeps its state across tests.
     */
    private final List<String> log = new ArrayList<>();
    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        // The phone stand-in has Bluetooth LE.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        adapter = ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // Replacing the listener at every setUp stops the previous test's listener, which the
        // singleton still holds, from writing into an old log.
        LopeAPI.get().setListener(new ILopeStateListener() {
            public void onInitSuccess() { log.add("init"); }
            public void onInitFail() { log.add("initFail"); }
            public void onScanning() { log.add("scanning"); }
            public void onScanDetectedImmediately(Lock lock) { log.add("found " + lock.getMac() + " " + lock.getRssi()); }
            public void onScanDetectedTogether(List<Lock> locks) { log.add("locks " + locks.size()); }
            public void onScanFail(int code) { log.add("scanFail " + code); }
            public void onConnected() { log.add("connected"); }
            public void onDisconnected() { log.add("disconnected"); }
            public void onOpenSuccess() { log.add("open"); }
            public void onOpenFailed(int code) { log.add("openFail " + code); }
            public void onSetLockSetSuccess() { }
            public void onSetLockSetFail() { }
            public void onTagAccessNotify(List<Access> accesses) { }
        });
    }

    /**
     * Advances the looper clock by millis and runs every task due by then; idleFor(0) runs only
     * what is already due.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void initScansForLocksThenOpensOneWithItsKey() {
        LopeAPI.get().init("app-key");
        // Running the posted start work registers the LE scan callback, which the next line
        // fetches; getSingleLeScanCallback expects exactly one.
        idleFor(0);
        // One device at RSSI -60 with an empty scan record is reported at once as "found".
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(adapter.getRemoteDevice(MAC), -60, new byte[0]);
        // When the scan window ends, every lock seen is delivered together, giving "locks 1".
        idleFor(LopeAPI.SCAN_WINDOW_MS);
        LopeAPI.get().stopScan();
        assertEquals(Arrays.asList("init", "scanning", "found " + MAC + " -60", "locks 1"), log);
        // stopScan must leave no LE scan callback registered on the adapter.
        assertEquals(0, shadowOf(adapter).getLeScanCallbacks().size());

        log.clear();
        LockPeer lock = LockPeer.lock(adapter, MAC);
        // The key is sent base64-encoded; the bytes written to the lock must equal the decoded
        // "k3y".
        LopeAPI.get().openLock(MAC, Base64.encodeToString("k3y".getBytes(), Base64.NO_WRAP), 32);
        lock.acceptConnection();
        idleFor(0);
        assertArrayEquals("k3y".getBytes(), lock.written());
        lock.answer(85);
        idleFor(0);
        assertEquals(Arrays.asList("connected", "open"), log);

        log.clear();
        LopeAPI.get().openLock(MAC, Base64.encodeToString("bad".getBytes(), Base64.NO_WRAP), 32);
        lock.acceptConnection();
        idleFor(0);
        lock.answer(95);
        idleFor(0);
        // A lock that drops the connection before it answers.
        LopeAPI.get().openLock(MAC, Base64.encodeToString("k3y".getBytes(), Base64.NO_WRAP), 32);
        lock.acceptConnection();
        idleFor(0);
        shadowOf(lock.gatt()).notifyDisconnection(MAC);
        idleFor(0);
        // A 95 answer gives openFail 8 with no disconnect entry, and a dropped connection gives
        // disconnected with no openFail.
        assertEquals(Arrays.asList("connected", "openFail 8", "connected", "disconnected"), log);
    }

    @Test
    public void scanAndOpenReportTheirFailures() {
        // With the adapter off, init is still reported but scanning fails with 2. After
        // re-enabling, a scan that finds nothing fails with 3 when the window ends.
        shadowOf(adapter).setEnabled(false);
        LopeAPI.get().init("app-key");
        idleFor(0);
        shadowOf(adapter).setEnabled(true);
        LopeAPI.get().init("app-key");
        idleFor(LopeAPI.SCAN_WINDOW_MS);
        // A lock that never answers.
        LopeAPI.get().openLock(MAC, "a2V5", 32);
        // No peer answers this open, so advancing 32000 ms lets the open time out and report
        // openFail 3.
        idleFor(32000);
        assertEquals(Arrays.asList("init", "scanFail 2", "init", "scanning", "scanFail 3", "openFail 3"), log);
    }

    @Test
    public void beforeAWorkingInitOpeningFails() {
        // Without the Bluetooth LE feature init fails; openLock then fails at once with code 1 and
        // no scan is attempted.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        LopeAPI.get().init("app-key");
        LopeAPI.get().openLock(MAC, "a2V5", 32);
        idleFor(0);
        assertEquals(Arrays.asList("initFail", "openFail 1"), log);
    }
}
