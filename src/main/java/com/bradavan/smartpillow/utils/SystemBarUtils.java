package com.bradavan.smartpillow.utils;

import android.content.Context;

public class SystemBarUtils {

    /**
     * Status bar height in px from the system dimension "status_bar_height", 0 when it is absent.
     */
    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
