package com.bradavan.smartpillow.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts user names, phone numbers and passwords for the server and for local storage.
 */
public class AES256Cipher {

    /** 32 ASCII characters, so a 256-bit key. */
    private static final byte[] KEY = "SmartPillowTransportKey256Bits!!".getBytes(StandardCharsets.UTF_8);
    /** 16 bytes, one AES block. */
    private static final byte[] IV = "SmartPillowIV16b".getBytes(StandardCharsets.UTF_8);

    /**
     * AES/CBC/PKCS5Padding of the UTF-8 bytes of str, as Base64 text without line breaks.
     */
    public static String AES_Encode(String str) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        byte[] encrypted = cipher.doFinal(str.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }
}
