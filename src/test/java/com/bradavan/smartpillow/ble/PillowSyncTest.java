/*
 * Runs the app's pillow sync against a stub pillow that records each frame the app writes and each
 * history record it still holds. A sync sets the pillow's clock and downloads its records into
 * HistoryTable, filing each under a night key by the 11 o'clock rule and splitting deep sleep into
 * per-hour DeepTable entries. It then clears the pillow. Other tests cover a failed scan, a failed
 * service discovery and malformed incoming frames, none of which may store rows or trigger writes.
 */
package com.bradavan.smartpillow.ble;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.bradavan.smartpillow.R;
import com.bradavan.smartpillow.db.DeepTable;
import com.bradavan.smartpillow.db.HistoryTable;
import com.bradavan.smartpillow.utils.ByteDealUtils;
import com.polidea.rxandroidble.exceptions.BleScanException;
import com.zbar.lib.DeviceScanActivity_;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import stubs.pillow.Pillow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pillow sync: time sync, history download by the day and hour rules, clearing, reconnecting. */
public class PillowSyncTest extends PillowTestSupport {
    /**
     * The three-byte frame whose presence among the written frames shows the app cleared the
     * pillow's history.
     */
    private static final byte[] CLEAR = {0x43, 0x04, 0x47};

    /** A night on the pillow ending on the given day: asleep 01:30, deep 02:40, shallow 04:15, awake 07:05. */
    private static void night(Pillow pillow, Calendar day) {
        int month = day.get(Calendar.MONTH) + 1;
        int date = day.get(Calendar.DAY_OF_MONTH);
        // Four records per night, so syncing two nights should give 8 rows.
        pillow.addHistory(month, date, 1, 30, 1, 40, 50, 24);
        pillow.addHistory(month, date, 2, 40, 3, 41, 51, 25);
        pillow.addHistory(month, date, 4, 15, 2, 42, 52, 26);
        pillow.addHistory(month, date, 7, 5, 4, 43, 53, 27);
    }

    /**
     * Ordering by Id returns rows in the order the sync inserted them.
     */
    private List<HistoryTable> rows() {
        return new Select().from(HistoryTable.class).where("uid = ?", uid).orderBy("Id").execute();
    }

    private static String day(int month, int date) {
        Calendar now = Calendar.getInstance();
        // A month later than now was last year's (March records synced in January).
        return now.get(Calendar.YEAR) - (month > now.get(Calendar.MONTH) + 1 ? 1 : 0) + String.format("%02d%02d", month, date);
    }

    @Test
    public void connectSyncsTimeAndHistoryClearsThePillowRefreshesDetailAndReconnectsAfterADrop() throws Exception {
        Pillow pillow = boundPillow();
        Calendar today = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        night(pillow, yesterday); // the detail tab shows one of these two nights, by the hour
        night(pillow, today);
        Activity main = mainScreen();
        connect(pillow);
        // Advancing the clock lets the sync run; the pillow's history empties once the app has
        // downloaded and cleared it.
        advance(1000);
        waitFor(() -> pillow.history().isEmpty());

        int[] clock = pillow.clock();
        // The pillow's clock holds a two-digit year and a 1-based month.
        assertEquals(today.get(Calendar.YEAR) % 100, clock[0]);
        assertEquals(today.get(Calendar.MONTH) + 1, clock[1]);
        assertEquals(today.get(Calendar.DAY_OF_MONTH), clock[2]);
        assertEquals(8, rows().size());
        assertTrue(pillow.written().stream().anyMatch(frame -> Arrays.equals(CLEAR, frame)));
        Dialog wait = ShadowDialog.getLatestDialog();
        assertEquals("正在同步数据...", ((TextView) wait.findViewById(R.id.waitTv)).getText().toString());
        // The "syncing" wait dialog was shown during the sync and is closed at the end.
        assertFalse(wait.isShowing());
        View bedtime = main.findViewById(R.id.tosleep_item);
        View wake = main.findViewById(R.id.wakeup_item);
        // The detail tab shows the bedtime and wake time of the night records, 01:30 and 07:05.
        assertEquals("01时30分", ((TextView) bedtime.findViewById(R.id.timeTv)).getText().toString());
        assertEquals("07时05分", ((TextView) wake.findViewById(R.id.timeTv)).getText().toString());

        pillow.disconnect();
        // After the drop, the helper must report no connection before a new connect works.
        waitFor(() -> !RxBleHelper.getInstance(app).isConnect());
        connect(pillow);
        assertTrue(pillow.connected());
    }

    @Test
    public void firstSyncAfterASignInAndABindStoresRowsUnderThatUserAndPillow() throws Exception {
        boundPillow(); // the app started with another user's pillow
        // A different user signs in and binds a second pillow.
        uid = signIn("13900139000", "abc123").uid;
        Pillow pillow = Pillow.install("shwite-02", "C4:BE:84:00:00:02");
        night(pillow, Calendar.getInstance());
        Activity scan = launch(DeviceScanActivity_.class, new Intent(app, DeviceScanActivity_.class));
        assertTrue(pillow.advertise());
        advance(100);
        ((RecyclerView) scan.findViewById(R.id.device_recycler)).getChildAt(0).performClick();
        waitFor(scan::isFinishing);
        advance(1000);
        waitFor(() -> pillow.history().isEmpty());
        settle();
        // Only the new pillow's 4 records are stored under the new uid, and each one carries that
        // pillow's MAC.
        assertEquals(4, rows().size());
        for (HistoryTable row : rows()) {
            assertEquals("C4:BE:84:00:00:02", row.getMac());
        }
    }

    @Test
    public void recordsBeforeElevenBelongToThePreviousNightAndDeepSleepSplitsByHour() throws Exception {
        Pillow pillow = boundPillow();
        pillow.addHistory(3, 4, 23, 0, 1, 40, 50, 24);  // 03-04 asleep
        pillow.addHistory(3, 4, 23, 40, 3, 40, 50, 25); // deep from 23:40 past midnight ...
        pillow.addHistory(3, 5, 1, 10, 2, 40, 50, 24);  // ... to 01:10
        pillow.addHistory(3, 5, 2, 40, 3, 40, 50, 25);  // deep from 02:40 ...
        pillow.addHistory(3, 5, 4, 15, 2, 40, 50, 26);  // ... to 04:15
        pillow.addHistory(3, 5, 10, 59, 1, 40, 50, 24); // a nap begun before 11
        pillow.addHistory(3, 5, 11, 30, 4, 40, 50, 24); // ends after 11: still that night
        pillow.addHistory(3, 5, 13, 0, 4, 40, 50, 24);  // the day of 03-05
        connect(pillow);
        advance(1000);
        waitFor(() -> pillow.history().isEmpty());

        List<String> dates = new ArrayList<>();
        for (HistoryTable row : rows()) {
            // Each row becomes hour:night-key, so the date the sync picked can be compared.
            dates.add(row.getHour() + ":" + row.getDate());
        }
        String night = day(3, 4);
        // Every record up to the 11:30 end of the nap falls on the night of 03-04; only 13:00
        // falls on 03-05.
        assertEquals(Arrays.asList("23:" + night, "23:" + night, "01:" + night, "02:" + night, "04:" + night, "10:" + night, "11:" + night,
                "13:" + day(3, 5)), dates);
        List<String> deep = new ArrayList<>();
        for (DeepTable hour : DeepTable.getyesDeep(uid, night, MAC)) {
            deep.add(hour.getHour() + "=" + hour.getTime());
        }
        // Deep sleep from 23:40 to 01:10 gives 23=20, 00=60 and 01=10; from 02:40 to 04:15 it
        // gives 02=20, 03=60 and 04=15. The list returns the hours with 23 last.
        assertEquals(Arrays.asList("00=60", "01=10", "02=20", "03=60", "04=15", "23=20"), deep);
        // Row 6 is the 11:30 record, and 31 is the minutes from 10:59 to 11:30.
        assertEquals(31, rows().get(6).getSleeptime());
    }

    @Test
    public void aFailedScanIsReportedAndTheNextOneFindsThePillow() throws Exception {
        Pillow pillow = boundPillow();
        // An array lets the observer's callback store the error code for the assertion.
        final int[] reason = {0};
        RxBleHelper.getInstance(app).addRxBleDeviceObserver(new RxBleDeviceObserver() {
            @Override
            public void onScanFailure(int errorCode) {
                reason[0] = errorCode;
            }
        });
        // Stopping the running scan first means startscan begins a new scan while Bluetooth is
        // off.
        ObserBleListener.getInstance().stopscan();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        ObserBleListener.getInstance().startscan();
        settle();
        assertEquals(BleScanException.BLUETOOTH_DISABLED, reason[0]);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // With Bluetooth back on, a fresh scan has to find the pillow so the connect can succeed.
        ObserBleListener.getInstance().startscan(); // as after a drop
        connect(pillow);

        // Two starts followed by one stop must leave no LE scan callback registered.
        RxBleHelper.getInstance(app).startBleScan(Pillow.SERVICE);
        RxBleHelper.getInstance(app).startBleScan(Pillow.SERVICE);
        settle();
        RxBleHelper.getInstance(app).stopBleScan();
        settle();
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void aFailedServiceDiscoveryEndsTheLinkAndTheNextAttemptConnects() throws Exception {
        Pillow pillow = boundPillow();
        // The next service discovery fails, and the wait lasts until that failure is used up and
        // the link is down.
        pillow.failNextDiscovery();
        assertTrue(pillow.advertise());
        waitFor(() -> !pillow.failsDiscovery() && !pillow.connected());
        advance(3000); // the app's connect window
        connect(pillow);
    }

    @Test
    public void shortOrOtherFramesAreDroppedAndCommandsCarryTheirChecksum() throws Exception {
        Pillow pillow = boundPillow();
        connect(pillow);
        advance(1000);
        // Waiting for at least three writes fixes the count, so any write caused by the bad frames
        // below would show.
        waitFor(() -> pillow.history().isEmpty() && pillow.written().size() >= 3);
        int writes = pillow.written().size();
        byte[] record = new byte[20];
        record[0] = 0x44;
        record[2] = 3;
        record[4] = 3;
        record[6] = 5;
        record[8] = 12;
        // The first frame is cut to 13 bytes.
        pillow.send(Arrays.copyOf(record, 13));   // too short
        record[2] = 5;
        pillow.send(record);                       // another type
        pillow.send(new byte[]{0x44, 0, 6, 0, 75, 0}); // not the end frame
        pillow.send(new byte[]{0x44});
        settle();
        assertTrue(rows().isEmpty());
        assertEquals(writes, pillow.written().size());

        // The checksum is the low byte of the sum: 0x44 + 0x03 + 0 = 0x47.
        assertEquals(0x47, ByteDealUtils.checkSum(new byte[]{0x44, 0x03, 0}));
        // 0x43 + 3 + 1 + 23 + 59 + 0xFF = 408 = 0x198, which keeps the low byte 0x98.
        assertEquals((byte) 0x98, ByteDealUtils.checkSum(new byte[]{0x43, 0x03, 0x01, 23, 59, (byte) 0xFF, 0}));
        // The array form returns that same checksum as a one-byte array.
        assertArrayEquals(new byte[]{(byte) 0x98}, ByteDealUtils.checksum(new byte[]{0x43, 0x03, 0x01, 23, 59, (byte) 0xFF, 0}));
        assertTrue("the pillow took the app's time sync", pillow.clock() != null);
    }
}
