package com.bradavan.smartpillow.utils;

import android.widget.Toast;

import com.bradavan.smartpillow.SmartPillowApplication;

/**
 * Short toasts on the application context; callers are on the UI thread.
 */
public class ToastUtils {

    public static void showToast(int resId) {
        Toast.makeText(SmartPillowApplication.getInstance(), resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(String text) {
        Toast.makeText(SmartPillowApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
    }
}
