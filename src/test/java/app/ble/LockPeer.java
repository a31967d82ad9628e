/*
 * Test double for a Bluetooth peripheral on Robolectric's shadows. The constructor builds a
 * primary service and installs a connection interceptor, so that every GATT connection to the
 * device can discover it. acceptConnection, written and notify then act on the most recent GATT
 * connection. Notifications call the GATT callback directly, on the calling thread.
 */
package app.ble;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.List;
import java.util.UUID;

/**
 * Test helper: plays a Bluetooth peripheral over Robolectric's shadows — its service and
 * characteristics, accepting a connection, the bytes written to it, its notifications.
 */
public class LockPeer {
    public final BluetoothDevice device;
    public final BluetoothGattService service;

    public LockPeer(BluetoothAdapter adapter, String mac, UUID serviceUuid, String... characteristicUuids) {
        device = adapter.getRemoteDevice(mac);
        service = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (String uuid : characteristicUuids) {
            // Every characteristic supports both write and notify, whichever role a driver gives
            // it.
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(uuid),
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
            // 0x2902 is the standard Client Characteristic Configuration descriptor, which a
            // driver writes to when it enables notifications.
            c.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(c);
        }
        // The interceptor runs for each new connection, so the service is found no matter how
        // often a driver reconnects.
        shadowOf(device).setGattConnectionInterceptor(gatt -> shadowOf(gatt).addDiscoverableService(service));
    }

    /**
     * A lock of the SDK: BleImpl's service with its characteristics 2561 to 2565 (2564 notifies).
     */
    public static LockPeer lock(BluetoothAdapter adapter, String mac) {
        String[] uuids = new String[5];
        for (int i = 0; i < 5; i++) {
            // i = 0 gives "00002561-0000-1000-8000-00805f9b34fb" and i = 4 gives "...2565...".
            uuids[i] = "0000256" + (i + 1) + "-0000-1000-8000-00805f9b34fb";
        }
        return new LockPeer(adapter, mac, BleImpl.serviceUuid, uuids);
    }

    public BluetoothGatt gatt() {
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        // Each connect creates a new BluetoothGatt, so the last one in the list is the current
        // one.
        return gatts.get(gatts.size() - 1);
    }

    public void acceptConnection() {
        shadowOf(gatt()).notifyConnection(device.getAddress());
    }

    public byte[] written() {
        // Null until a driver has written something, which is why the tests wait for a non-null
        // value.
        return shadowOf(gatt()).getLatestWrittenBytes();
    }

    public void notify(String uuid, byte... value) {
        BluetoothGattCharacteristic c = service.getCharacteristic(UUID.fromString(uuid));
        c.setValue(value);
        // The callback is invoked directly, so driver code runs on the test thread here.
        shadowOf(gatt()).getGattCallback().onCharacteristicChanged(gatt(), c);
    }

    /**
     * The lock's answer on 2564: 85 opened, 95 wrong key.
     */
    public void answer(int value) {
        // The answer is a single byte.
        notify("00002564-0000-1000-8000-00805f9b34fb", (byte) value);
    }
}
