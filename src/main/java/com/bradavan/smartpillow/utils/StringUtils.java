package com.bradavan.smartpillow.utils;

public class StringUtils {

    /**
     * True for null or "". Callers trim first where whitespace should count as empty.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
