/*
 * Hashes text with MD5 and renders the digest as hex text.
 */
package com.bradavan.smartpillow.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

    /**
     * MD5 of the UTF-8 bytes of text as 32 lower-case hex digits (request signs, cache file names).
     */
    public static String stringToMD5(String text) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must support MD5, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Masking turns a negative byte such as -1 into 255, so toHexString gives 2 digits.
            int v = b & 0xFF;
            // Values below 16 give one digit, so a leading zero keeps bytes two characters: 10
            // gives "0a".
            if (v < 0x10) {
                hex.append('0');
            }
            hex.append(Integer.toHexString(v));
        }
        return hex.toString();
    }
}
