package com.bradavan.smartpillow.utils;

import java.util.Locale;

public class BinaryUtils {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * Display form of a MAC address: upper-case hex pairs joined by ':', e.g. "a4c1381a2b3c" or
     * "a4-c1-38-1a-2b-3c" gives "A4:C1:38:1A:2B:3C". Separators ':' and '-' in the input are
     * dropped first.
     */
    public static String getMac(String mac) {
        String digits = mac.replace(":", "").replace("-", "").toUpperCase(Locale.US);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits.length(); i += 2) {
            if (i > 0) {
                sb.append(':');
            }
            sb.append(digits, i, Math.min(i + 2, digits.length()));
        }
        return sb.toString();
    }

    /**
     * The byte read as unsigned, 0 to 255.
     */
    public static int Byte2Int(byte b) {
        return b & 0xFF;
    }

    /**
     * Two upper-case hex digits per byte, e.g. {0x0A, (byte) 0xFF} gives "0AFF".
     */
    public static String bytesToHexString(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xFF;
            chars[i * 2] = HEX[v >>> 4];
            chars[i * 2 + 1] = HEX[v & 0x0F];
        }
        return new String(chars);
    }
}
