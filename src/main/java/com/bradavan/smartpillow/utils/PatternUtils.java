package com.bradavan.smartpillow.utils;

import java.util.regex.Pattern;

public class PatternUtils {

    /** Mainland mobile number: 11 digits starting with 1 and then 3 to 9. */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern LETTER_OR_NUMBER = Pattern.compile("^[A-Za-z0-9]+$");

    public static boolean isPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    /**
     * True when the text is made only of ASCII letters and digits, so spaces fail.
     */
    public static boolean isCharacterByLetterOrNumber(String str) {
        return str != null && LETTER_OR_NUMBER.matcher(str).matches();
    }
}
