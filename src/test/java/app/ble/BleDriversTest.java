/*
 * Robolectric tests for the lock drivers, with LockPeer playing the peripheral on the shadowed
 * Bluetooth adapter. listen() records the status number of each broadcast of a given action, and
 * idle() delivers whatever is queued on the main looper. The tests cover command dispatch without
 * a driver, the v1x status mapping, and the v2x connect, key, parameter and release sequence.
 * Writes happen on a driver thread, so the tests poll with waitFor instead of asserting at once.
 */
package app.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BleDriversTest {
    private static final String MAC = "AA:BB:CC:DD:EE:01";
    /**
     * An instance field, so each test starts with an empty list, since JUnit makes a new instance
     * for every test.
     */
    private final List<Integer> statuses = new ArrayList<>();
    private Application app;
    private BluetoothManager manager;
    private LockPeer lock;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        // Installs the fake lock for MAC before each test, so any connect to that address
        // discovers its service.
        lock = LockPeer.lock(manager.getAdapter(), MAC);
    }

    private void listen(String action, String extra) {
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // -1 is recorded when a broadcast carries no status extra.
                statuses.add(intent.getIntExtra(extra, -1));
            }
        }, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
    }

    private static void idle() {
        // Runs queued main-looper work, including broadcast delivery, which Robolectric holds
        // until the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void nothingIsSentWithoutADriverOrADecodableKey() {
        // With no driver set, dispatch fails, and so does sending a key that decodes.
        assertFalse(BleController.getInstance().dispatchCommand(1, null));
        assertFalse(BleUtils.sendDecoded("a2V5"));
        List<String> sent = new ArrayList<>();
        // Replaces the controller's driver with a stub that records each key it is asked to send.
        BleController.getInstance().driver = new BleDriver() {
            public boolean sendData(int cmd, byte[] data) { return true; }
            public boolean sendCommand(int command, String bondInfo) { return true; }
            public boolean sendKey(String key) { return sent.add(key); }
            public boolean connect(String address, boolean refresh) { return true; }
            public void release() { }
        };
        assertFalse(BleUtils.sendDecoded(""));
        assertFalse(BleUtils.sendDecoded("!!!"));
        // The test shows the decoded key "key" reaching the driver; "" and "!!!" are rejected
        // before any send.
        assertTrue(BleUtils.sendDecoded("a2V5"));
        assertEquals(Arrays.asList("key"), sent);
    }

    @Test
    public void v1xReportsEachOfTwoQuickAnswersByItsOwnValue() {
        listen("lope.door.ACTION_BLE_RET_STATUS", "lope.door.EXTRA_STATUS");
        BleImpl impl = new BleImpl(app);
        // Points the driver at the shadowed adapter that created LockPeer's device.
        impl.bluetoothAdapter = manager.getAdapter();
        impl.connect(MAC, false);
        lock.acceptConnection();
        idle();
        // Two answers arrive before the looper runs, yet 85 is reported as 7 and 95 as 8, each by
        // its own value, after connect's 3.
        lock.answer(85);
        lock.answer(95);
        idle();
        assertEquals(Arrays.asList(3, 7, 8), statuses);
    }

    @Test
    public void v2xConnectsDiscoversOpensWithTheKeyOnTheWorkThreadAndDisconnects() throws Exception {
        listen("acme.lock.ACTION_BLE_RET_STATUS", "acme.lock.EXTRA_STATUS");
        BleImplV2x impl = new BleImplV2x(app);
        impl.bluetoothAdapter = manager.getAdapter();

        assertTrue(impl.connect(MAC, false));
        lock.acceptConnection();
        idle();
        assertEquals(Arrays.asList(3), statuses);

        // The key is written on the driver's work thread, so the test polls until LockPeer sees
        // bytes.
        assertTrue(impl.sendKey("k3y"));
        waitFor(() -> lock.written() != null);
        // The bytes written are the key's ISO-8859-1 encoding.
        assertArrayEquals("k3y".getBytes(StandardCharsets.ISO_8859_1), lock.written());
        lock.answer(95);
        idle();
        impl.release();
        idle();
        // The sequence is 3 on connect, 8 for the wrong-key answer 95, then 0 after release.
        assertEquals(Arrays.asList(3, 8, 0), statuses);
    }

    @Test
    public void v2xParamWriteSendsTheLowByteOnlyWhenConnected() throws Exception {
        listen("acme.lock.ACTION_BLE_RET_STATUS", "acme.lock.EXTRA_STATUS");
        BleImplV2x impl = new BleImplV2x(app);
        impl.bluetoothAdapter = manager.getAdapter();
        // Not connected: nothing is queued.
        assertEquals(false, impl.sendCommand(1, "300"));

        impl.connect(MAC, false);
        lock.acceptConnection();
        idle();
        // 300 is 0x12C, so the low byte 0x2C, which is 44, is what gets written.
        assertTrue(impl.sendCommand(1, "300"));
        waitFor(() -> lock.written() != null);
        // Only the low byte of the number is sent; a successful param1 write reports 20.
        assertArrayEquals(new byte[]{44}, lock.written());
        // The status broadcast is posted from another thread, so the loop idles the looper on each
        // poll until it appears.
        waitFor(() -> {
            idle();
            return statuses.size() == 2;
        });
        assertEquals(Arrays.asList(3, 20), statuses);
        // Command 4 is refused even while connected.
        assertEquals(false, impl.sendCommand(4, "1"));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms for up to 5 s, then asserts, so a condition that never holds fails the
        // test instead of hanging it.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) Thread.sleep(10);
        assertTrue(condition.getAsBoolean());
    }
}
