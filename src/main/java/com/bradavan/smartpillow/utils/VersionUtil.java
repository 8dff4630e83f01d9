package com.bradavan.smartpillow.utils;

import android.content.pm.PackageManager;

import com.bradavan.smartpillow.SmartPillowApplication;

public class VersionUtil {

    /**
     * The app's versionCode from the package manager, 0 if the package cannot be read.
     */
    public static int getVersionCode() {
        SmartPillowApplication app = SmartPillowApplication.getInstance();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
