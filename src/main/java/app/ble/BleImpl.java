/*
 * Drives one BLE peripheral through Android's GATT API. It connects with a bounded number of
 * retries, picks a fixed set of characteristics out of service discovery, writes keys and
 * parameters, and streams a firmware image in 16-byte blocks. Outgoing calls run on the caller's
 * thread, while GATT results come in through the static handle* methods. The two sides share the
 * state number and the volatile busy flag: blocking writes set busy and then poll until a result
 * method clears it. Most outcomes reach the rest of the app as broadcast Intents carrying a status
 * code rather than as return values.
 */
package app.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import lib.common.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class BleImpl implements BleDriver {
    /**
     * Descriptor written with ENABLE_NOTIFICATION_VALUE in enableIdentifyNotification; on the
     * remote side notifications only flow once this descriptor write succeeds, not just the local
     * setCharacteristicNotification call.
     */
    static final UUID clientConfigUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * This service and connControlServiceUuid are only matched during discovery while oadSupported
     * is true.
     */
    static final UUID oadServiceUuid = UUID.fromString("f000ffc0-0451-4000-b000-000000000000");
    static final UUID connControlServiceUuid = UUID.fromString("0000ccc0-0000-1000-8000-00805f9b34fb");
    /**
     * Primary service; handleServicesDiscovered matches its five characteristics by full UUID
     * string, and discovery fails unless all five are found.
     */
    public static final UUID serviceUuid = UUID.fromString("00002560-0000-1000-8000-00805f9b34fb");
    public Context context;
    /**
     * Implements callback methods for GATT events that the app cares about. For example,
     * connection change and services discovered.
     */
    private BluetoothGattCallback gattCallback = new GattCallbackV1x(this);
    /**
     * Both are public and assigned outside this class; connect calls bluetoothAdapter without a
     * null check, so it must be set before connect is used.
     */
    public BluetoothManager bluetoothManager = null;
    public BluetoothAdapter bluetoothAdapter = null;
    /**
     * Non-null from connectGatt until closeGatt; every characteristic field below comes from this
     * instance and is cleared together with it.
     */
    BluetoothGatt gatt = null;
    String address;
    BluetoothGattService oadService = null;
    BluetoothGattService connControlService = null;
    BluetoothGattCharacteristic connControlChar3 = null;
    BluetoothGattCharacteristic keyCharacteristic = null;
    BluetoothGattCharacteristic param1Characteristic = null;
    BluetoothGattCharacteristic param2Characteristic = null;
    BluetoothGattCharacteristic notifyCharacteristic = null;
    BluetoothGattCharacteristic param3Characteristic = null;
    BluetoothGattCharacteristic identifyCharacteristic = null;
    BluetoothGattCharacteristic blockCharacteristic = null;
    BluetoothGattCharacteristic connRequestCharacteristic = null;
    /**
     * Connection stage: 0 idle, 1 connectGatt issued, 3 connected, 4 discovery running, 5 all
     * required characteristics found, 6 key written; release, a disconnect and a retried failure
     * all return it to 0.
     */
    int state = 0;
    /**
     * Counts failed connection attempts while in state 1; reset to 0 by any callback that is not
     * retried, so at most two retries happen in a row.
     */
    int retryCount = 0;
    /**
     * Set just before a GATT write and cleared by the result methods; volatile because waitIdle
     * polls it on one thread while another thread clears it.
     */
    volatile boolean busy = false;
    boolean oadSupported = false;
    boolean refreshOnConnect = false;
    /**
     * Bound to the main looper; takes the delayed retry message 1007 from
     * handleConnectionStateChange.
     */
    Handler mainHandler;
    private HandlerThread handlerThread;
    /**
     * Runs on handlerThread's looper and takes message 2000 after discovery, so the blocking
     * identify steps run away from the main looper.
     */
    private Handler workHandler;
    private ProgramState progress = new ProgramState();
    private PacketBuffer firmwareHeader = new PacketBuffer();
    private boolean programming = false;
    /**
     * Allocated once at 512 KiB on first load and reused for later images, so bytes from a longer
     * earlier image can remain past the end of a shorter one.
     */
    private byte[] firmwareBuffer;
    /**
     * Reused for every block: two bytes of block index followed by 16 firmware bytes.
     */
    private final byte[] blockBuffer = new byte[18];

    public BleImpl(Context context) {
        this.context = context;
        mainHandler = new HandlerV1x(this, Looper.getMainLooper());
        handlerThread = new HandlerThread("Acme BLE V1");
        handlerThread.start();
        workHandler = new TaskHandlerV1x(this, handlerThread.getLooper());
    }

    /**
     * Gate for each blocking write; the busy check makes a second write fail at once instead of
     * overlapping one that is still pending.
     */
    final boolean isReady() {
        if (bluetoothAdapter == null) {
            Logger.forTag("BleImplV1x").error("check Gatt. bt adapter null");
            return false;
        }
        if (gatt == null) {
            Logger.forTag("BleImplV1x").error("check Gatt.Gatt null");
            return false;
        }
        if (busy) {
            Logger.forTag("BleImplV1x").error("check Gatt. Busy now.");
            return false;
        }
        return true;
    }

    /**
     * Polls busy at most 99 times with 10 ms sleeps, roughly one second in all; it returns true as
     * soon as busy is seen clear, including on the first check, and false when the count runs out.
     * An interrupt is logged and polling goes on.
     */
    final boolean waitIdle() {
        int i = 100;
        while (--i > 0) {
            if (busy) {
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else
                break;
        }
        return i > 0;
    }

    /**
     * Clears busy first, so a thread inside waitIdle stops waiting, then drops every
     * characteristic because they belong to the closed gatt; state is left for the caller to set.
     */
    final void closeGatt() {
        busy = false;
        if (gatt != null) {
            Logger.forTag("BleImplV1x").info("close BluetoothDevice");
            gatt.close();
            gatt = null;
            oadService = null;
            connControlService = null;
            connControlChar3 = null;
            keyCharacteristic = null;
            param1Characteristic = null;
            param2Characteristic = null;
            notifyCharacteristic = null;
            param3Characteristic = null;
            identifyCharacteristic = null;
            blockCharacteristic = null;
            connRequestCharacteristic = null;
        }
    }

    /**
     * Only state 5 counts as connected, so the calls that use it reject a link that is still
     * discovering or has already had a key written (state 6).
     */
    private boolean isConnected() {
        if (gatt == null) {
            Logger.forTag("BleImplV1x").warn("Gatt null.");
            return false;
        } else if (state != 5) {
            Logger.forTag("BleImplV1x").warn("Not connect. current state: " + state);
            return false;
        }
        return true;
    }

    /**
     * Starts an asynchronous connection and returns true once the attempt is issued; the outcome
     * arrives later through handleConnectionStateChange.
     */
    @Override
    public final boolean connect(String address, boolean refresh) {

        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            Logger.forTag("BleImplV1x").error("connect MAC error. " + address);
            return false;
        }
        this.address = address;
        this.refreshOnConnect = refresh;
        // The address and refresh flag are stored before this check, so a repeated call while busy
        // connecting updates them but starts no second connection.
        if (state != 0) {// already connecting or connected
            Logger.forTag("BleImplV1x").info("already connected. current state: " + state);
            return true;
        }

        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Logger.forTag("BleImplV1x").error("BluetoothDevice not found.");
            return false;
        }

        // A gatt left over from an earlier session is closed here so two client connections are
        // never open at once.
        if (gatt != null) {
            Logger.forTag("BleImplV1x").warn("Ble gatt not close gracefully.");
            closeGatt();
        }

        // autoConnect is false, so this is a direct connection attempt that fails after a timeout
        // instead of waiting for the device indefinitely.
        gatt = device.connectGatt(context, false, gattCallback);
        if (gatt == null) {
            Logger.forTag("BleImplV1x").error("connecting to BluetoothDevice error");
            return false;
        }

        // The cache refresh is requested straight after connectGatt, before the link is up, so
        // discovery on this connection can see fresh services.
        if (refresh)
            refreshGattCache(gatt);
        Logger.forTag("BleImplV1x").debug("connecting to Bluetooth Device. " + address);
        // Set only after connectGatt succeeds; handleConnectionStateChange retries a failure only
        // while the state is still 1.
        state = 1;
        return true;
    }

    // Enables notifications on the identify characteristic, then writes 0 and 1 to it
    static boolean enableIdentifyNotification(BleImpl impl) {
        // Each later step runs only if the one before it succeeded, and each write waits through
        // waitIdle, so this blocks for up to about three seconds and must not run on the thread
        // that delivers GATT results.
        if (impl.gatt != null) {
            BluetoothGattCharacteristic identify = impl.identifyCharacteristic;
            if (identify != null) {
                BluetoothGattDescriptor descriptor;
                boolean ok;
                if (impl.isReady() && impl.gatt.setCharacteristicNotification(identify, true)
                        && (descriptor = identify.getDescriptor(clientConfigUuid)) != null) {
                    ok = descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    if (ok) {
                        // busy is raised before writeDescriptor so a result that arrives quickly
                        // cannot clear it before it is set; it is lowered again if the write is
                        // refused at once.
                        impl.busy = true;
                        ok = impl.gatt.writeDescriptor(descriptor);
                        if (!ok) {
                            impl.busy = false;
                        }
                    }
                } else {
                    ok = false;
                }
                if (ok) {
                    ok = impl.waitIdle();
                }
                if (ok) {
                    ok = impl.writeByteCharacteristic(impl.identifyCharacteristic, (byte) 0);
                }
                return ok && impl.writeByteCharacteristic(impl.identifyCharacteristic, (byte) 1);
            }
        }
        Logger.forTag("BleImplV1x").error("Gatt or Identify characteristic null. ");
        return false;
    }

    /**
     * Blocks the calling thread for the whole transfer. Failures before streaming broadcast status
     * 3 for an unreadable file and 2 for anything else and return false; once streaming starts the
     * result is sent as a final broadcast, and the method returns true.
     */
    final boolean programFirmware(String path) {
        boolean ok = true;
        // All four characteristics are filled only when discovery ran with oadSupported set;
        // identifyCharacteristic is not part of this check.
        if (gatt == null || connRequestCharacteristic == null || blockCharacteristic == null || connControlChar3 == null) {
            ok = false;
            Logger.forTag("BleImplV1x").error("Gatt or characteristic null.");
        }

        if (!ok) {
            broadcastStatus("lope.door.ACTION_FIRMWARE_UPDATE_PROGRESS", 2);
            return false;
        }

        // Load firmware file
        if (!loadFirmware(path)) {
            broadcastStatus("lope.door.ACTION_FIRMWARE_UPDATE_PROGRESS", 3);
            return false;
        }


        // Set connection parameters before programming
        ok = writeByteCharacteristic(connControlChar3, (byte) 255);
        if (!ok) {
            Logger.forTag("BleImplV1x").error("setConnectionParameters writeCharacteristic cc_service_char3 fail..");
        } else {
            // Eight fixed bytes written to the connection request characteristic after 255 goes to
            // connControlChar3; both writes wait for their result before programming starts.
            connRequestCharacteristic.setValue(new byte[]{8, 0, 12, 0, 0, 0, 50, 0});
            ok = writeCharacteristicAndWait(connRequestCharacteristic);
            if (!ok) {
                Logger.forTag("BleImplV1x").error("setConnectionParameters writeCharacteristic mCharConnReq fail..");
            }
        }

        if (!ok) {
            broadcastStatus("lope.door.ACTION_FIRMWARE_UPDATE_PROGRESS", 2);
            return false;
        }

        // The counters are reset on every call, so a new run always starts at block 0 and offset
        // 0.
        progress.offset = 0;
        progress.blockIndex = 0;
        progress.status = 0;
        progress.blockCount = 0;

        PacketBuffer fwHeader = firmwareHeader;
        // The header length counts 4-byte words and a block carries 16 bytes, hence four words per
        // block: a length of 4096 gives 1024 blocks, or 16384 bytes. Because the length is masked
        // to 16 bits it is at most 65535, so the count stays within 16383 and fits the short.
        progress.blockCount = (short) (firmwareHeader.length / 4);
        // Identify packet: bytes 0-1 hold the type and bytes 2-3 the word length, both low byte
        // first; bytes 4-7 come from the header payload; bytes 8-11 stay zero.
        byte[] identify = new byte[12];
        short type = (short) fwHeader.type;
        identify[0] = (byte) (type & 0xff);
        identify[1] = (byte) (type >> 8);
        int len = fwHeader.length;
        identify[2] = (byte) (len & 0xff);
        identify[3] = (byte) (len >> 8);
        System.arraycopy(fwHeader.payload, 0, identify, 4, 4);
        identifyCharacteristic.setValue(identify);
        if ((ok = writeCharacteristicAndWait(identifyCharacteristic))) {
            programming = true;
        } else {
            Logger.forTag("BleImplV1x").error("startProgramming writeCharacteristic mCharIdentify fail..");
        }

        if (!ok) {
            broadcastStatus("lope.door.ACTION_FIRMWARE_UPDATE_PROGRESS", 2);
            return false;
        }

        // start programming
        while (programming) {
            // Each pass sleeps 20 ms and then sends up to four blocks, so the peripheral gets a
            // short pause after every four writes.
            try {
                Thread.sleep(20L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            int i = 0;

            while (i < 4 && (ok = programming)) {
                ok = false;
                if (programming) {
                    // The block index goes out low byte first ahead of 16 image bytes; offset
                    // always equals blockIndex times 16, so block 3 reads image bytes 48 to 63.
                    blockBuffer[0] = (byte) (progress.blockIndex & 0xff);
                    blockBuffer[1] = (byte) (progress.blockIndex >> 8);
                    System.arraycopy(firmwareBuffer, progress.offset, blockBuffer, 2, 16);

                    blockCharacteristic.setValue(blockBuffer);
                    ok = writeCharacteristicAndWait(blockCharacteristic);
                    if (ok) {
                        progress.blockIndex++;
                        progress.offset += 16;

                        // A progress broadcast goes out every 100 blocks; with 1024 blocks, index
                        // 200 reports 200*100/1024 = 19 percent.
                        if ((progress.blockIndex % 100) == 0) {
                            Intent intent = new Intent("lope.door.ACTION_FIRMWARE_UPDATE_PROGRESS");
                            intent.putExtra("lope.door.EXTRA_STATUS", 0);
                            intent.putExtra("lope.door.EXTRA_PROGRESS", progress.blockIndex * 100 / progress.blockCount);
                            context.sendBroadcast(intent);
                        }
                    } else {
                        Logger.forTag("BleImplV1x").error("programBlock writeCharacteristic mCharBlock fail..");
                    }
                }
                // One failed block write ends the whole run; there is no retry of a single block.
                if (!ok) {
                    programming = false;
                    break;
                }

                if (progress.blockIndex >= progress.blockCount) {
                    programming = false;
                    break;
                }
                i++;
            }
        }

        Intent intent = new Intent("lope.door.ACTION_FIRMWARE_UPDATE_PROGRESS");
        // Status 1 means every block was written and 2 means the run stopped early; progress is
        // then the share sent, for example 512 of 1024 gives 50.
        intent.putExtra("lope.door.EXTRA_STATUS", progress.blockIndex >= progress.blockCount ? 1 : 2);
        intent.putExtra("lope.door.EXTRA_PROGRESS", progress.blockIndex * 100 / progress.blockCount);
        context.sendBroadcast(intent);
        Logger.forTag("BleImplV1x").debug("Programming result: " + progress.blockIndex + " | " + progress.blockCount);
        return true;
    }


    /**
     * Runs the queued identify step: notifications on, then the firmware version query.
     */
    final void processQueue() {
        enableIdentifyNotification(this);
    }

    /**
     * Reads the image into firmwareBuffer and decodes its header from bytes 4 to 11; it returns
     * false for a missing file, a read error, or a length under 4 words.
     */
    private boolean loadFirmware(String path) {
        File file = new File(path);
        if (!file.exists())
            return false;

        if (firmwareBuffer == null) {
            firmwareBuffer = new byte[1024 * 512];
        }

        FileInputStream stream = null;
        try {
            stream = new FileInputStream(file);
            // A single read call takes at most 512 KiB, and the number of bytes actually read is
            // not checked.
            stream.read(firmwareBuffer, 0, firmwareBuffer.length);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

        PacketBuffer fwHeader = firmwareHeader;
        // Bytes 4-5 hold the type and 6-7 the length, both low byte first; bytes 6=0x00 and 7=0x10
        // give a length of 4096.
        fwHeader.type = toShort(firmwareBuffer[5], firmwareBuffer[4]);
        // Addition binds tighter than &, so the 0xFFFF mask applies to the whole sum and the
        // result is always between 0 and 65535.
        fwHeader.length = (firmwareBuffer[6] & 0xFF) + (firmwareBuffer[7] << 8) & 0xFFFF;
        // The low bit of type selects flags: an odd type gives 2 and an even one gives 1, the same
        // rule handleCharacteristicChanged uses for the reported firmware type.
        fwHeader.flags = (fwHeader.type & 1) == 1 ? 2 : 1;
        System.arraycopy(firmwareBuffer, 8, firmwareHeader.payload, 0, 4);

        // A length under 4 words holds no block, and there is nothing to program.
        return fwHeader.length >= 4;
    }

    /**
     * Only asks for a disconnect; the gatt is closed later, when the disconnect reaches
     * handleConnectionStateChange, which finds state 0, skips the retry branch, closes the gatt
     * and broadcasts 0.
     */
    @Override
    public final void release() {
        state = 0;
        if (gatt == null) {
            Logger.forTag("BleImplV1x").info("already disconnected to Bluetooth Device");
            return;
        }
        Logger.forTag("BleImplV1x").info("disconnecting to Bluetooth Device");
        gatt.disconnect();
    }


    /**
     * Writes the key without waiting and reports only whether the write was queued; the device's
     * answer comes later as a notification, with 85 broadcast as status 7 and 95 as status 8.
     */
    @Override
    public final boolean sendKey(String key) {
        // State 6 is still connected, and is answered as already opening below.
        if (state != 6 && !isConnected()) {
            return false;
        }
        if (TextUtils.isEmpty(key)) {
            Logger.forTag("BleImplV1x").error("Invalid key. " + key);
            return false;
        }

        if (state == 6) {
            Logger.forTag("BleImplV1x").warn("already opening.");
            return true;
        } else if (state != 5) {
            Logger.forTag("BleImplV1x").error("open failed. current state: " + state);
            return false;
        }

        if (keyCharacteristic == null) {
            Logger.forTag("BleImplV1x").error("open failed. Characteristic null!");
            return false;
        }

        try {
            // ISO-8859-1 turns each character into one byte, and characters above 255 become '?'.
            byte[] val = key.getBytes("ISO-8859-1");
            keyCharacteristic.setValue(val);
        } catch (Exception e) {
            Logger.forTag("BleImplV1x").error("getBytes ISO-8859-1 error");
            return false;
        }
        boolean result = gatt.writeCharacteristic(keyCharacteristic);
        if (!result) {
            Logger.forTag("BleImplV1x").warn("Open door command ret = " + result);
            return false;
        }
        // Moving to state 6 makes a repeated call return true without writing the key again.
        state = 6;
        return true;
    }

    /**
     * Commands 1 to 4 each write one characteristic without waiting; any other command number, or
     * a characteristic that was never found, returns false.
     */
    @Override
    public final boolean sendCommand(int command, String val) {
        if (!isConnected()) {
            return false;
        }

        boolean ok;
        try {
            if (command == 1) {
                ok = param1Characteristic != null;
                if (ok) {
                    // val is parsed as a decimal int and cut to its low byte, so "300" sends 44. A
                    // non-numeric val throws NumberFormatException out of this method, because
                    // only UnsupportedEncodingException is caught.
                    byte[] inputs = new byte[]{(byte) Integer.valueOf(val).intValue()};
                    param1Characteristic.setValue(inputs);
                    ok = gatt.writeCharacteristic(param1Characteristic);
                }
            } else if (command == 2) {
                ok = param2Characteristic != null;
                if (ok) {
                    param2Characteristic.setValue(val.getBytes("ISO-8859-1"));
                    ok = gatt.writeCharacteristic(param2Characteristic);
                }
            } else if (command == 3) {
                ok = param3Characteristic != null;
                if (ok) {
                    param3Characteristic.setValue(val.getBytes("ISO-8859-1"));
                    ok = gatt.writeCharacteristic(param3Characteristic);
                }
            } else if (command == 4) {
                ok = connControlChar3 != null;
                if (ok) {
                    // Command 4 ignores val and always writes the single byte 85.
                    connControlChar3.setValue(new byte[]{85});
                    ok = gatt.writeCharacteristic(connControlChar3);
                }
            } else {
                ok = false;
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            ok = false;
        }
        if (!ok) {
            Logger.forTag("BleImplV1x").info("set param fail. " + command);
        }
        return ok;
    }

    /**
     * Only command 9 is accepted; it writes data to the param1 characteristic behind a leading
     * byte of 254, so a 3-byte array goes out as 4 bytes.
     */
    @Override
    public final boolean sendData(int command, byte[] data) {
        if (!isConnected())
            return false;

        boolean ok;
        ok = command == 9 && param1Characteristic != null;
        if (ok) {
            byte[] payload = new byte[1 + data.length];
            payload[0] = (byte) 254;
            System.arraycopy(data, 0, payload, 1, data.length);
            param1Characteristic.setValue(payload);
            ok = gatt.writeCharacteristic(param1Characteristic);
        }
        if (!ok) {
            Logger.forTag("BleImplV1x").info("set param fail. " + command);
        }
        return ok;
    }

    /**
     * Calls BluetoothGatt's hidden refresh method by reflection; if the method is missing,
     * getMethod throws, the exception is logged, and the result is false.
     */
    private static boolean refreshGattCache(BluetoothGatt gatt) {
        Logger.forTag("BleImplV1x").warn("refresh gatt services.");
        try {
            Method method = gatt.getClass().getMethod("refresh");
            if (method != null) {
                return (Boolean) method.invoke(gatt);
            }
        } catch (Exception e) {
            Logger.forTag("BleImplV1x").error("An exception occurred while refreshing device");
        }
        return false;
    }

    /**
     * Each status broadcast puts its code in EXTRA_STATUS; the receivers tell meanings apart by
     * action and code.
     */
    private void broadcastStatus(String action, int status) {
        Intent intent = new Intent(action);
        intent.putExtra("lope.door.EXTRA_STATUS", status);
        context.sendBroadcast(intent);
    }

    /**
     * Replaces the characteristic's value with one byte and then writes and waits, so it carries
     * the same busy rules as writeCharacteristicAndWait.
     */
    private boolean writeByteCharacteristic(BluetoothGattCharacteristic c, byte b) {
        c.setValue(new byte[]{b});
        return writeCharacteristicAndWait(c);
    }

    /**
     * Clears busy whatever the status, so writeCharacteristicAndWait counts the write as done once
     * this result arrives; only a successful param1 write is broadcast, as status 20.
     */
    static void handleCharacteristicWrite(BleImpl impl, BluetoothGattCharacteristic characteristic, int status) {
        impl.busy = false;
        if (characteristic == impl.param1Characteristic && status == BluetoothGatt.GATT_SUCCESS) {
            Logger.forTag("BleImplV1x").debug("onCharacteristicWrite char2 success");
            impl.broadcastStatus("lope.door.ACTION_BLE_RET_STATUS", 20);
            return;
        }
        if (characteristic == impl.connControlChar3 && status == BluetoothGatt.GATT_SUCCESS) {
            Logger.forTag("BleImplV1x").debug("onCharacteristicWrite cc_service_char3 success");
        }
    }

    /**
     * Blocking write: isReady refuses when a write is still pending, busy is raised before the
     * write is issued, and success means a result method cleared busy within about one second.
     */
    private boolean writeCharacteristicAndWait(BluetoothGattCharacteristic c) {
        if (!isReady())
            return false;
        busy = true;
        if (!gatt.writeCharacteristic(c)) {
            busy = false;
            Logger.forTag("BleImplV1x").error("write characteristic fail...");
            return false;
        }

        if (!waitIdle()) {
            Logger.forTag("BleImplV1x").error("waitIdle fail..");
            return false;
        }
        return true;
    }

    /**
     * Lets other classes of the package clear busy without reaching the field directly; resetBusy
     * does the same.
     */
    static void clearBusy(BleImpl impl) {
        impl.busy = false;
    }

    /**
     * Chooses one of three paths: retry a failed first attempt, start discovery on connect, or
     * close and broadcast 0 on anything else.
     */
    static void handleConnectionStateChange(BleImpl impl, int status, int newState) {
        if (impl.gatt == null) {
            Logger.forTag("BleImplV1x").error("mBluetoothGatt not created!");
            impl.state = 0;
            return;
        }
        // Retry a failed connection attempt a limited number of times
        if (impl.state == 1 && impl.retryCount < 2 && status != BluetoothGatt.GATT_SUCCESS && newState != BluetoothProfile.STATE_CONNECTED) {
            // A failed attempt in state 1 is retried at most twice. State drops to 0 and message
            // 1007 is posted 2 s later; removing it first means only one retry is ever pending.
            Logger.forTag("BleImplV1x")
                    .warn("connect abnormal. status: " + status + ", state: " + newState + ", retry: " + impl.retryCount);
            impl.retryCount++;
            impl.state = 0;
            impl.mainHandler.removeMessages(1007);
            impl.mainHandler.sendEmptyMessageDelayed(1007, 2000L);
            return;
        }
        // Reached by every event that is not retried, so the next connection attempt starts with a
        // full retry budget.
        impl.retryCount = 0;
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            // A repeated connected event while discovery is running is ignored, so discovery is
            // never started twice.
            if (impl.state == 4) {
                Logger.forTag("BleImplV1x").warn("already discovering.");
                return;
            }
            impl.state = 3;
            if (impl.gatt.discoverServices()) {
                impl.state = 4;
                return;
            }
            // If discovery cannot start the link is released, and the disconnect that follows
            // closes the gatt.
            impl.release();
            Logger.forTag("BleImplV1x").error("start discoverServices error!");
            return;
        }
        // Covers a disconnect at any stage and a failed attempt once the retries are used up.
        impl.state = 0;
        impl.closeGatt();
        Logger.forTag("BleImplV1x").warn("Disconnected from GATT server.");
        impl.broadcastStatus("lope.door.ACTION_BLE_RET_STATUS", 0);
    }

    /**
     * Fills the characteristic fields from the discovered services. Missing required
     * characteristics release the link; success moves to state 5, broadcasts 3, and queues the
     * identify step.
     */
    static void handleServicesDiscovered(BleImpl impl, int status) {
        if (status != BluetoothGatt.GATT_SUCCESS) {
            Logger.forTag("BleImplV1x").error("onServicesDiscovered error: " + status);
            impl.release();
            return;
        }
        Logger.forTag("BleImplV1x").info("Discover server success.");
        List<BluetoothGattService> services = impl.gatt.getServices();
        boolean ok = true;
        if (services == null) {
            Logger.forTag("BleImplV1x").error("No Gatt Service detected.");
            ok = false;
        } else {
            // A second service with the main UUID overwrites the fields filled from the first,
            // because each match simply assigns.
            for (BluetoothGattService service : services) {
                if (service.getUuid().equals(serviceUuid)) {
                    for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                        String uuid = characteristic.getUuid().toString();
                        if (uuid.equals("00002561-0000-1000-8000-00805f9b34fb")) {
                            Logger.forTag("BleImplV1x").debug("found characteristic char1");
                            impl.keyCharacteristic = characteristic;
                        } else if (uuid.equals("00002562-0000-1000-8000-00805f9b34fb")) {
                            Logger.forTag("BleImplV1x").debug("found characteristic char2");
                            impl.param1Characteristic = characteristic;
                        } else if (uuid.equals("00002563-0000-1000-8000-00805f9b34fb")) {
                            Logger.forTag("BleImplV1x").debug("found characteristic char3");
                            impl.param2Characteristic = characteristic;
                        } else if (uuid.equals("00002564-0000-1000-8000-00805f9b34fb")) {
                            Logger.forTag("BleImplV1x").debug("found characteristic char4");
                            impl.notifyCharacteristic = characteristic;
                            // Only the local side is enabled here; no descriptor is written for
                            // this characteristic.
                            impl.gatt.setCharacteristicNotification(impl.notifyCharacteristic, true);
                        } else if (uuid.equals("00002565-0000-1000-8000-00805f9b34fb")) {
                            Logger.forTag("BleImplV1x").debug("found characteristic char5");
                            impl.param3Characteristic = characteristic;
                        }
                    }
                }
                // OAD and connection-control lookup happens only while oadSupported is true;
                // otherwise identify, block and the connection characteristics stay null, and
                // programFirmware fails its null check.
                if (impl.oadSupported) {
                    if (service.getUuid().equals(oadServiceUuid)) {
                        Logger.forTag("BleImplV1x").debug("found oad service on devices");
                        impl.oadService = service;
                        List<BluetoothGattCharacteristic> characteristics = impl.oadService.getCharacteristics();
                        if (characteristics != null && characteristics.size() >= 2) {
                            // These are picked by position in the service, not by UUID: the first
                            // is identify and the second is block. Block writes use no-response
                            // mode.
                            impl.identifyCharacteristic = characteristics.get(0);
                            impl.blockCharacteristic = characteristics.get(1);
                            impl.blockCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                        } else {
                            Logger.forTag("BleImplV1x").error("not found identify. block characteristics");
                        }
                    } else if (service.getUuid().equals(connControlServiceUuid)) {
                        Logger.forTag("BleImplV1x").debug("found conn-control on devices");
                        impl.connControlService = service;
                        List<BluetoothGattCharacteristic> characteristics = impl.connControlService.getCharacteristics();
                        if (characteristics != null && characteristics.size() >= 3) {
                            // Also by position: the second characteristic is the connection
                            // request and the third is connControlChar3; the first is not used.
                            impl.connRequestCharacteristic = characteristics.get(1);
                            impl.connControlChar3 = characteristics.get(2);
                        } else {
                            Logger.forTag("BleImplV1x").error("not found conn. cc_service characteristics");
                        }
                    }
                }
            }
            // The five main-service characteristics are required; the OAD ones are optional and do
            // not affect the result.
            if (impl.keyCharacteristic == null || impl.param1Characteristic == null || impl.param2Characteristic == null
                    || impl.notifyCharacteristic == null || impl.param3Characteristic == null) {
                ok = false;
            }
        }
        if (!ok) {
            Logger.forTag("BleImplV1x").error("getGattServices error");
            impl.release();
            return;
        }
        // Set before the broadcast, so a receiver that reacts to status 3 at once already finds
        // the link counted as connected.
        impl.state = 5;
        impl.broadcastStatus("lope.door.ACTION_BLE_RET_STATUS", 3);
        // The identify step waits for GATT callbacks on the main looper, so it runs on the work thread.
        if (impl.identifyCharacteristic != null) {
            impl.workHandler.sendEmptyMessage(2000);
        }
    }

    /**
     * data is the value the notification carried, copied when it arrived.
     */
    static void handleCharacteristicChanged(BleImpl impl, BluetoothGattCharacteristic characteristic, byte[] data) {
        // Clears busy because enableIdentifyNotification waits for notification results through
        // waitIdle.
        Logger.forTag("BleImplV1x").debug("onCharacteristicChanged " + characteristic.getUuid().toString());
        impl.busy = false;
        if (characteristic == impl.notifyCharacteristic) {
            // The first byte is read as unsigned 8-bit. Values not listed below are dropped
            // without a broadcast.
            int value = data[0] & 0xff;
            int status;
            switch (value) {
                case 85:
                    Logger.forTag("BleImplV1x").info("open door ok in notify");
                    status = 7;
                    break;
                case 95:
                    Logger.forTag("BleImplV1x").info("open door password error in notify");
                    status = 8;
                    break;
                case 101:
                    Logger.forTag("BleImplV1x").info("set key ok in notify");
                    status = 24;
                    break;
                case 106:
                    Logger.forTag("BleImplV1x").info("set key error in notify");
                    status = 25;
                    break;
                case 117:
                    Logger.forTag("BleImplV1x").info("set password ok in notify");
                    status = 26;
                    break;
                case 122:
                    Logger.forTag("BleImplV1x").info("set password error in notify");
                    status = 27;
                    break;
                default:
                    return;
            }
            impl.broadcastStatus("lope.door.ACTION_BLE_RET_STATUS", status);
            return;
        }
        // Identify reply: bytes 0-1 hold a header and bytes 2-3 a block count, both low byte
        // first. For bytes 05 00 00 10, the header 5 gives version 5>>1 = 2 and type 2 (low bit
        // set), and the count 4096 gives a size of 16384.
        if (characteristic == impl.identifyCharacteristic) {
            byte[] value = data;
            short header = toShort(value[1], value[0]);
            short blocks = toShort(value[3], value[2]);
            int version = header >> 1;
            int type = (header & 1) == 1 ? 2 : 1;
            int size = blocks * 4;
            Intent intent = new Intent("lope.door.ACTION_FIRMWARE_VERSION");
            intent.putExtra("lope.door.EXTRA_FW_VERSION", version);
            intent.putExtra("lope.door.EXTRA_FW_TYPE", type);
            intent.putExtra("lope.door.EXTRA_FW_SIZE", size);
            impl.context.sendBroadcast(intent);
        }
    }

    /**
     * A successful read of param1 is broadcast as status 22, with its first byte as an unsigned
     * value in EXTRA_DATA; reads of other characteristics only clear busy.
     */
    static void handleCharacteristicRead(BleImpl impl, BluetoothGattCharacteristic characteristic, int status) {
        Logger.forTag("BleImplV1x").debug("onCharacteristicRead " + status);
        impl.busy = false;
        if (characteristic == impl.param1Characteristic && status == BluetoothGatt.GATT_SUCCESS) {
            int value = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            Logger.forTag("BleImplV1x").debug("read char2 = " + value);
            Intent intent = new Intent("lope.door.ACTION_BLE_RET_STATUS");
            intent.putExtra("lope.door.EXTRA_STATUS", 22);
            intent.putExtra("lope.door.EXTRA_DATA", value);
            impl.context.sendBroadcast(intent);
        }
    }

    static void resetBusy(BleImpl impl) {
        impl.busy = false;
    }

    /**
     * Joins two bytes with a as the high byte and b as the unsigned low byte: toShort(0x01, 0x02)
     * gives 0x0102, which is 258.
     */
    private static short toShort(byte a, byte b) {
        return (short) ((b & 0xff) + (a << 8));
    }

    /**
     * Counters for one programming run, reset at the start of programFirmware; blockIndex advances
     * only after a block write succeeds.
     */
    final class ProgramState {
        int status = 0;
        int offset = 0;
        short blockIndex = 0;
        short blockCount = 0;

        ProgramState() {
        }
    }

}
