/*
 * Drives a bind by QR code under Robolectric, with a signed-in user and a stub pillow in place.
 * The QR button on the scan screen must ask for the camera permission; the test then grants it and
 * delivers the answer itself through onRequestPermissionsResult. It checks that the capture screen
 * opened, starts the preview surface by hand and pushes one synthetic NV21 frame that carries the
 * pillow's address. Once the capture screen finishes, the test checks that the pillow was
 * connected, that the device row for the user holds the address and that the bond screen shows it.
 */
package com.bradavan.smartpillow;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.bradavan.smartpillow.activity.BondActivity_;
import com.bradavan.smartpillow.db.DeviceTable;
import com.zbar.lib.CaptureActivity_;
import com.zbar.lib.DeviceScanActivity_;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import stubs.camera.QrFrames;
import stubs.pillow.Pillow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Binding by QR code, from the scan screen's QR button through the camera to the bond screen. */
public class QrBindTest extends AppTestSupport {

    @Test
    public void qrCodeOfPillowBindsIt() throws Exception {
        String uid = signIn("13800138000", "abc123").uid;
        // The stub advertises its address in upper case while the QR payload below is lower case,
        // so the bind must succeed across that case difference and store the upper-case form.
        Pillow pillow = Pillow.install("shwite-07", "C4:BE:84:00:00:07");
        Activity scan = launch(DeviceScanActivity_.class, new Intent(app, DeviceScanActivity_.class));
        scan.findViewById(R.id.img_qrcode).performClick();
        // The request must hold the camera permission alone; comparing lists fails on any extra
        // entry.
        ShadowActivity.PermissionsRequest ask = shadowOf(scan).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(ask.requestedPermissions));
        shadowOf(app).grantPermissions(ask.requestedPermissions);
        scan.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Activity capture = follow(scan);
        assertTrue(capture instanceof CaptureActivity_);
        // After follow, any intent still queued must not be a second capture screen, so the screen
        // opening both on the click and on the grant fails here.
        Intent earlier = shadowOf(scan).getNextStartedActivity();
        assertFalse("the grant opens the capture screen once", earlier.getComponent() != null
                && CaptureActivity_.class.getName().equals(earlier.getComponent().getClassName()));

        // The system creates the preview surface; Robolectric leaves that to the test.
        SurfaceView preview = capture.findViewById(R.id.capture_preview);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // surfaceCreated is sent to every callback the capture screen registered, and only after
        // that is its camera field read.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Camera camera = ReflectionHelpers.getField(capture, "mCamera");
        // The frame is built at the camera's own preview size because NV21 holds width × height ×
        // 3 / 2 bytes; a 640 by 480 preview, for example, needs 460800.
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(QrFrames.nv21("c4:be:84:00:00:07", size.width, size.height));

        // The decode and the bind finish asynchronously, and the capture screen finishing marks
        // their end, so connection and storage are checked only after it.
        waitFor(capture::isFinishing);
        assertTrue(pillow.connected());
        assertEquals("C4:BE:84:00:00:07", DeviceTable.getDevice(uid).getMac());
        Activity bond = follow(capture);
        assertTrue(bond instanceof BondActivity_);
        assertEquals("C4:BE:84:00:00:07", ((TextView) bond.findViewById(R.id.deviceName)).getText().toString());
    }
}
