/*
 * Calls two library paths directly, outside the app's start. The SDK's AsyncHttpClient posts "{}"
 * to a known path and a missing one on a fresh StandInServer, and LopeAPI opens a lock that
 * LockPeer plays over Robolectric's Bluetooth shadows. The lock half depends on its order: init,
 * idle, stopScan, openLock, the lock accepting, idle, reading what was written, then answer and a
 * final idle so the listener's outcome prints.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Base64;

import com.dranoto.smartlife.frame.model.Access;
import com.dranoto.smartlife.frame.model.Lock;
import com.dranoto.smartlife.sdk.ILopeStateListener;
import com.dranoto.smartlife.sdk.LopeAPI;
import com.dranoto.smartlife.sdk.core.http.AsyncHttpClient;
import com.dranoto.smartlife.sdk.core.http.ResponseCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import app.ble.LockPeer;
import standin.StandInServer;

/**
 * The library parts the app's start does not reach: the SDK's HTTP client against the stand-in
 * server, and the lock SDK opening a lock (the lock played over Robolectric's Bluetooth shadows).
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {

    @Test
    public void run() throws Exception {
        StandInServer server = StandInServer.start(StandInServer.DATA_FILE);
        // Two paths show two outcomes: a path the server serves and one it does not, so the
        // failure callbacks get exercised too.
        for (String path : new String[]{"apiv2/app/check", "missing"}) {
            // A new latch for each request; each of the three callbacks counts it down, so await
            // returns whichever one fires. await has no timeout, so the loop waits until one of
            // them does.
            CountDownLatch done = new CountDownLatch(1);
            AsyncHttpClient.getInstance().send(server.url() + path, "{}".getBytes(StandardCharsets.UTF_8), new ResponseCallback() {
                public void onSuccess(byte[] response) {
                    System.out.println("» POST " + path + ": onSuccess " + new String(response, StandardCharsets.UTF_8));
                    done.countDown();
                }

                public void onFailure() {
                    System.out.println("» POST " + path + ": onFailure");
                    done.countDown();
                }

                public void onError() {
                    System.out.println("» POST " + path + ": onError");
                    done.countDown();
                }
            });
            done.await();
        }
        // The lock half makes no HTTP calls, so the server is stopped before it.
        server.stop();

        Context app = RuntimeEnvironment.getApplication();
        // The BLE feature and an enabled adapter are set before LopeAPI.init, which runs against
        // them.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // The lock's device is registered under this address on the adapter, and openLock later
        // targets lock.device's address.
        LockPeer lock = LockPeer.lock(adapter, "AA:BB:CC:DD:EE:30");
        // The listener is set before init so that the init and scan callbacks are printed too.
        LopeAPI.get().setListener(new ILopeStateListener() {
            public void onInitSuccess() { System.out.println("» lock SDK: init success"); }
            public void onInitFail() { System.out.println("» lock SDK: init fail"); }
            public void onScanning() { System.out.println("» lock SDK: scanning"); }
            public void onScanDetectedImmediately(Lock l) { System.out.println("» lock SDK: found " + l.getMac()); }
            public void onScanDetectedTogether(List<Lock> locks) { System.out.println("» lock SDK: locks " + locks.size()); }
            public void onScanFail(int code) { System.out.println("» lock SDK: scan fail " + code); }
            public void onConnected() { System.out.println("» lock SDK: connected"); }
            public void onDisconnected() { System.out.println("» lock SDK: disconnected"); }
            public void onOpenSuccess() { System.out.println("» lock SDK: opened"); }
            public void onOpenFailed(int code) { System.out.println("» lock SDK: open failed " + code); }
            public void onSetLockSetSuccess() { }
            public void onSetLockSetFail() { }
            public void onTagAccessNotify(List<Access> accesses) { }
        });
        LopeAPI.get().init("app-key");
        // Runs what init posted to the main looper before the scan is stopped.
        shadowOf(Looper.getMainLooper()).idle();
        LopeAPI.get().stopScan();
        // The key text is Base64 without line breaks; the final argument is passed through as
        // given.
        LopeAPI.get().openLock(lock.device.getAddress(), Base64.encodeToString("k3y".getBytes(), Base64.NO_WRAP), 32);
        // The lock side accepts the connection, and the idle after it lets the SDK's connect and
        // write callbacks run on the main looper.
        lock.acceptConnection();
        shadowOf(Looper.getMainLooper()).idle();
        // ISO_8859_1 maps each written byte to one char, so the bytes show up unchanged as text.
        System.out.println("» the lock received the key: " + new String(lock.written(), StandardCharsets.ISO_8859_1));
        // The lock sends one value back; the idle that follows delivers it so the listener prints
        // the result.
        lock.answer(85);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
