package com.bradavan.smartpillow.utils;

/**
 * Checksums of the pillow's command frames: the low byte of the sum of all bytes, e.g. 0x44, 0x03
 * gives 0x47. Callers pass the whole frame while its last slot is still 0.
 */
public class ByteDealUtils {

    public static byte checkSum(byte[] bytes) {
        int sum = 0;
        for (byte b : bytes) {
            sum += b & 0xFF;
        }
        return (byte) sum;
    }

    /**
     * The same checksum as checkSum, as a one-element array.
     */
    public static byte[] checksum(byte[] bytes) {
        return new byte[]{checkSum(bytes)};
    }
}
