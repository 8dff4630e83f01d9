package com.bradavan.smartpillow.ble;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.bradavan.smartpillow.AppTestSupport;
import com.bradavan.smartpillow.activity.MainActivity_;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import stubs.pillow.Pillow;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the Bluetooth tests: a bound pillow, the main screen, the user's permission answers. */
abstract class PillowTestSupport extends AppTestSupport {
    static final String MAC = "C4:BE:84:00:00:01";
    String uid;

    /** A signed-in user with a bound pillow; the app restarts as a new process would. */
    Pillow boundPillow() {
        uid = signIn("13800138000", "abc123").uid;
        bindDevice(uid, MAC, "shwite-01");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Pillow pillow = Pillow.install("shwite-01", MAC);
        app.setCurrentUser(null);
        app.onCreate();
        return pillow;
    }

    /** The main screen as login opens it; the user declines the push registration's permissions. */
    Activity mainScreen() {
        Activity main = launch(MainActivity_.class, new Intent(app, MainActivity_.class));
        answerPermissions(main, false);
        return main;
    }

    /** The user answers the screen's pending permission request. */
    void answerPermissions(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest ask = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[ask.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(app).grantPermissions(ask.requestedPermissions);
        }
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false); // as the system's dispatch does
        activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, results);
    }

    /** The pillow comes in range of the app's scan and the app connects to it. */
    void connect(Pillow pillow) throws Exception {
        assertTrue("a scan heard the pillow", pillow.advertise());
        waitFor(() -> RxBleHelper.getInstance(app).isConnect());
    }

    /** Lets the main looper's clock run on (the app's delayed steps), then delivers what follows. */
    static void advance(long millis) throws Exception {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        settle();
    }
}
