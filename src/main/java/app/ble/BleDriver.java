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
     * Send a command message.
     */
    boolean sendBase64(String base64);

    /**
     * Send text.
     */
    boolean sendText(String text, boolean refresh);

    void release();
}
