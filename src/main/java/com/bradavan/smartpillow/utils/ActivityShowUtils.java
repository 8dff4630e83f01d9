package com.bradavan.smartpillow.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bradavan.smartpillow.SmartPillowApplication;
import com.bradavan.smartpillow.activity.LoginActivity_;
import com.bradavan.smartpillow.activity.MainActivity_;
import com.bradavan.smartpillow.activity.RegisterActivity_;
import com.bradavan.smartpillow.dialog.DownloadApkDialog;
import com.bradavan.smartpillow.dialog.UpdateDialog;

/**
 * Screen and dialog navigation shared by several screens.
 */
public class ActivityShowUtils {

    /**
     * Opens the main screen and finishes the calling one.
     */
    public static void showMainActivity(Activity activity) {
        activity.startActivity(new Intent(activity, MainActivity_.class));
        activity.finish();
    }

    public static void showLoginActivity(Activity activity) {
        activity.startActivity(new Intent(activity, LoginActivity_.class));
    }

    public static void showRegisterActivity(Activity activity) {
        activity.startActivity(new Intent(activity, RegisterActivity_.class));
    }

    /**
     * Opens the login screen from activity; the callers have already finished it.
     */
    public static void returnLoginActivity(Activity activity) {
        activity.startActivity(new Intent(activity, LoginActivity_.class));
    }

    /**
     * Shows the update dialog on the welcome screen, or on the front screen when there is no
     * welcome screen (a check started from the settings), and marks the update as shown. With no
     * screen to show it on, nothing happens.
     */
    public static void showUpdateDialog() {
        Activity host = Activitystack.getWelcomeActivity();
        if (host == null) {
            host = Activitystack.getTopActivity();
        }
        if (host == null) {
            return;
        }
        SmartPillowApplication.getInstance().setShowUpdate(true);
        new UpdateDialog(host).show();
    }

    public static void showDownloadApkDialog(Context context) {
        new DownloadApkDialog(context).show();
    }
}
