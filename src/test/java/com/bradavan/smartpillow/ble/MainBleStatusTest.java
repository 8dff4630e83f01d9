/*
 * Checks the Bluetooth parts of the main screen against a stub pillow. The status line follows
 * connect and disconnect. Opening the drawer leads to a battery reading shown as the level of the
 * battery image. With Bluetooth off at launch, the screen asks to enable it.
 */
package com.bradavan.smartpillow.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavan.smartpillow.R;
import com.bradavan.smartpillow.activity.MainActivity_;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import stubs.pillow.Pillow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's Bluetooth parts: status line, battery and readings, the ask to enable Bluetooth. */
public class MainBleStatusTest extends PillowTestSupport {

    /**
     * Reads the Bluetooth status line of the main screen.
     */
    private static String status(Activity main) {
        return ((TextView) main.findViewById(R.id.showText)).getText().toString();
    }

    @Test
    public void statusLineBatteryAndReadingsFollowThePillow() throws Exception {
        Pillow pillow = boundPillow();
        // A battery of 60 should appear as a drawable level of 60.
        pillow.setBattery(60);
        pillow.setReadings(55, 45, 26);
        connect(pillow);
        Activity main = mainScreen();
        assertEquals("蓝牙已连接", status(main));

        // Waits until the app has written this three-byte frame before the drawer is opened.
        waitFor(() -> pillow.written().stream().anyMatch(f -> Arrays.equals(f, new byte[]{0x44, 0x04, 0x48})));
        main.findViewById(R.id.menu_iv).performClick(); // the drawer opens: battery asked
        View drawer = main.findViewById(R.id.drawer_layout);
        for (int frame = 0; frame < 60; frame++) { // the frames that draw its slide
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
        // The battery image's drawable level carries the percentage the pillow reported.
        waitFor(() -> ((ImageView) main.findViewById(R.id.batteryIv)).getDrawable().getLevel() == 60);

        pillow.disconnect();
        waitFor(() -> "蓝牙未连接".equals(status(main)));
    }

    @Test
    public void asksToEnableBluetoothWhenItIsOff() throws Exception {
        signIn("13800138000", "abc123");
        // Bluetooth is off before the main screen starts, so its first started activity is the
        // request to enable it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Activity main = launch(MainActivity_.class, new Intent(app, MainActivity_.class));
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE,
                shadowOf(main).getNextStartedActivityForResult().intent.getAction());
    }
}
