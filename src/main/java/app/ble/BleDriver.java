package app.ble;

public interface BleDriver {

    /**
     * Sending data.
     */
    boolean sendData(int cmd, byte[] data);

    /**
     * Dispatch a command of the given type.
     */
    boolean sendCommand(int command, String bondInfo);

    /**
     * Write the key that opens the lock.
     */
    boolean sendKey(String key);

    /**
     * Connect to the lock at this address.
     */
    boolean connect(String address, boolean refresh);

    void release();
}
