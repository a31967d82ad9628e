/*
 * Plain mutable packet record; payload starts as a four-byte array.
 */
package app.ble;

/**
 * Data container.
 */
public final class PacketBuffer {

    public int length;

    public int type;

    public int flags;

    public byte[] payload;

    public PacketBuffer() {
        payload = new byte[4];
    }

}
