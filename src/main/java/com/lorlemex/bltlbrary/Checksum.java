/*
 * Computes a one-byte additive checksum by summing unsigned byte values and keeping only the low
 * eight bits.
 */
package com.lorlemex.bltlbrary;

/**
 * Checksum byte of the door command frame (BluetoothConfig.buildCommand).
 */
public class Checksum {

    /**
     * The low byte of the sum of the given bytes, e.g. "78901" gives 0x09.
     */
    public static byte calculate(byte[] bytes) {
        int sum = 0;
        for (byte b : bytes) {
            // The 0xff mask counts bytes above 127 as 128 to 255 rather than as negatives, so
            // (byte)0xF0 adds 240.
            sum += b & 0xff;
        }
        return (byte) sum;
    }
}
