package com.bradavan.smartpillow.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.bradavan.smartpillow.SmartPillowApplication;

public class WifiUtils {

    /**
     * The Wi-Fi MAC address the system reports (newer Android versions give
     * "02:00:00:00:00:00"); null when there is no connection info.
     */
    public static String getMacAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        return info == null ? null : info.getMacAddress();
    }

    /** Same as {@link #getMacAddress(Context)} on the application context. */
    public static String getMacAddress() {
        return getMacAddress(SmartPillowApplication.getInstance());
    }

    /** True when the active network is connected. */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
