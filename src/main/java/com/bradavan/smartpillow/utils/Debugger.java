/*
 * Writes a message to the Android log at debug priority.
 */
package com.bradavan.smartpillow.utils;

import android.util.Log;

public class Debugger {

    public static void logD(String tag, String msg) {
        Log.d(tag, msg);
    }
}
