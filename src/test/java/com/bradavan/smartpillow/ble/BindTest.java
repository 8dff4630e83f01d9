/*
 * Drives binding from the settings tab. Bluetooth must be enabled and location permission granted,
 * then the scan screen opens. Two devices advertise, and only the pillow may be listed, once.
 * Tapping it connects, stores its MAC for the user and opens the bond screen. The second test
 * checks that binding a new pillow ends the old link and that cancelling on the bond screen ends
 * the new one.
 */
package com.bradavan.smartpillow.ble;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.bradavan.smartpillow.R;
import com.bradavan.smartpillow.activity.BondActivity_;
import com.bradavan.smartpillow.db.DeviceTable;
import com.zbar.lib.DeviceScanActivity_;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import stubs.pillow.Pillow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Binding by scan, from the settings tab's bind entry. */
public class BindTest extends PillowTestSupport {

    @Test
    public void settingsBindScansListsPillowsOnceAndBindsTheTappedOne() throws Exception {
        // The signed-in user's uid is kept for the later DeviceTable lookup.
        uid = signIn("13800138000", "abc123").uid;
        Pillow pillow = Pillow.install("shwite-01", MAC);
        // A second advertiser with another name and MAC, which must not be listed.
        Pillow headset = Pillow.install("headset", "C4:BE:84:00:00:02");
        Activity main = mainScreen();
        main.findViewById(R.id.menu_set).performClick();
        main.findViewById(R.id.bond_layout).performClick();

        // The bind entry first asks to enable Bluetooth; feeding back RESULT_OK moves the flow on
        // to the location permission request.
        ShadowActivity.IntentForResult enable = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        shadowOf(main).receiveResult(enable.intent, Activity.RESULT_OK, null);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        answerPermissions(main, true);

        Activity scan = follow(main);
        assertTrue(scan instanceof DeviceScanActivity_);
        // The pillow advertises twice and the headset once, yet the list must hold a single row
        // for the pillow.
        assertTrue(pillow.advertise());
        pillow.advertise();
        headset.advertise();
        advance(100);
        RecyclerView list = scan.findViewById(R.id.device_recycler);
        assertEquals(1, list.getAdapter().getItemCount());
        // A row shows the device name and its MAC on two lines.
        assertEquals("shwite-01\n" + MAC, ((TextView) list.getChildAt(0)).getText().toString());

        // The tap connects, writes the MAC for this uid into DeviceTable, finishes the scan screen
        // and opens the bond screen.
        list.getChildAt(0).performClick();
        waitFor(scan::isFinishing);
        assertTrue(pillow.connected());
        assertEquals(MAC, DeviceTable.getDevice(uid).getMac());
        Activity bond = follow(scan);
        assertTrue(bond instanceof BondActivity_);
        assertEquals(MAC, ((TextView) bond.findViewById(R.id.deviceName)).getText().toString());
    }

    @Test
    public void bindingAnotherPillowEndsTheOldLinkAndCancelEndsTheNewOne() throws Exception {
        // The previously bound pillow is connected first, so the test can see the link being
        // dropped.
        Pillow old = boundPillow();
        connect(old);
        Pillow pillow = Pillow.install("shwite-02", "C4:BE:84:00:00:02");
        Activity scan = launch(DeviceScanActivity_.class, new Intent(app, DeviceScanActivity_.class));
        assertTrue(pillow.advertise());
        advance(100);
        ((RecyclerView) scan.findViewById(R.id.device_recycler)).getChildAt(0).performClick();
        // Connecting to the new pillow must drop the link to the old one.
        waitFor(() -> scan.isFinishing() && pillow.connected() && !old.connected());
        // Cancel on the bond screen that follows the scan must disconnect the pillow just bound.
        follow(scan).findViewById(R.id.canle).performClick();
        waitFor(() -> !pillow.connected());
    }
}
