package com.bradavan.smartpillow;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.bradavan.smartpillow.activity.MainActivity_;
import com.bradavan.smartpillow.activity.TimeActivity_;
import com.bradavan.smartpillow.adapter.AlarmListAdapter;
import com.bradavan.smartpillow.ble.RxBleHelper;
import com.bradavan.smartpillow.db.AlarmTable;
import com.bradavan.smartpillow.fragment.AlarmFragment;
import com.bradavan.smartpillow.widget.TabManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.pillow.Pillow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Alarms on tab 5, edited in TimeActivity_, the open ones sent to the pillow. */
public class AlarmTest extends AppTestSupport {
    private static final String MAC = "C4:BE:84:00:00:11";
    /**
     * Set by connectedMain; tests that skip it leave this null.
     */
    private String uid;
    /**
     * Set by connectedMain; tests that skip it leave this null.
     */
    private Pillow pillow;

    /** A signed-in user with a bound pillow, the main screen connected to it. */
    private Activity connectedMain() throws Exception {
        uid = signIn("13800138000", "abc123").uid;
        pillow = Pillow.install("shwite-11", MAC);
        bindDevice(uid, MAC, "shwite-11");
        // Granted when the pillow was bound.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Runs the application's start-up again with the user and device now stored and
        // permissions granted.
        app.onCreate();
        Activity main = launch(MainActivity_.class, new Intent(app, MainActivity_.class));
        // advertise must report true, otherwise the connection wait below would only time out.
        assertTrue(pillow.advertise());
        waitFor(() -> RxBleHelper.getInstance(app).isConnect());
        // The time sync and history download the connection starts run half a second later.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return main;
    }

    /** Finishes the alarm screen with its save or delete button and hands its result back. */
    private void finishTime(Activity main, Activity time, int button) throws Exception {
        time.findViewById(button).performClick();
        assertTrue(time.isFinishing());
        // Result delivery is done by hand: the result code the alarm screen set is handed to the
        // main screen with null data.
        shadowOf(main).receiveResult(time.getIntent(), shadowOf(time).getResultCode(), null);
        // Gives the main screen 100 ms of looper time to act on the result before the list and
        // frames are checked.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** The first alarm list among the frames the app wrote after the given count. */
    private byte[] alarmFrameSince(int frames) {
        // Copies the written frames first, then skips the first frames entries. A frame counts as
        // a match only if its first two bytes are 0x43 and 0x03; if none match, the method returns
        // null.
        List<byte[]> written = new ArrayList<>(pillow.written());
        for (byte[] frame : written.subList(frames, written.size())) {
            if (frame[0] == 0x43 && frame[1] == 0x03) {
                return frame;
            }
        }
        return null;
    }

    private static int[] alarm(List<int[]> alarms) {
        // Also asserts the pillow holds exactly one alarm, so a duplicate or stale entry fails
        // here.
        assertEquals(1, alarms.size());
        return alarms.get(0);
    }

    @Test
    public void addEditToggleAndDeleteAlarm() throws Exception {
        Activity main = connectedMain();
        main.findViewById(R.id.menu_alarm).performClick();
        main.findViewById(R.id.add_iv).performClick();
        Activity time = follow(main);
        assertTrue(time instanceof TimeActivity_);
        // Monday and Wednesday are set before the wheels move to positions 7 and 30, which the
        // list then shows as "07:30".
        time.findViewById(R.id.mon).performClick();
        time.findViewById(R.id.wed).performClick();
        ((WheelPicker) time.findViewById(R.id.hour)).setSelectedItemPosition(7);
        ((WheelPicker) time.findViewById(R.id.min)).setSelectedItemPosition(30);
        finishTime(main, time, R.id.save_btn);

        ListView list = main.findViewById(R.id.alarm_list);
        assertEquals("07:30", ((TextView) list.getChildAt(0).findViewById(R.id.tv_time)).getText().toString());
        waitFor(() -> !pillow.alarms().isEmpty());
        assertArrayEquals(new int[]{7, 30, 0x85}, alarm(pillow.alarms()));

        // Edit: the row opens the same screen with the alarm's days and time.
        list.performItemClick(list.getChildAt(0), 0, 0);
        time = follow(main);
        ((WheelPicker) time.findViewById(R.id.hour)).setSelectedItemPosition(8);
        // Tapping Monday again with hour position 8 changes what the pillow receives from
        // {7,30,0x85} to {8,30,0x84}.
        time.findViewById(R.id.mon).performClick();
        finishTime(main, time, R.id.save_btn);
        assertEquals("08:30", ((TextView) list.getChildAt(0).findViewById(R.id.tv_time)).getText().toString());
        waitFor(() -> alarm(pillow.alarms())[0] == 8);
        assertArrayEquals(new int[]{8, 30, 0x84}, alarm(pillow.alarms()));

        // Toggle off: stored closed, and with no open alarm nothing more is sent.
        int frames = pillow.written().size();
        list.getChildAt(0).findViewById(R.id.open_togbtn).performClick();
        settle();
        assertFalse(((CheckBox) list.getChildAt(0).findViewById(R.id.open_togbtn)).isChecked());
        assertFalse(AlarmTable.getAll(uid, MAC).get(0).isOpen());
        assertNull(alarmFrameSince(frames));

        list.performItemClick(list.getChildAt(0), 0, 0);
        // Opening the row and deleting must empty both the adapter and the table.
        finishTime(main, follow(main), R.id.delete_btn);
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(AlarmTable.getAll(uid, MAC).isEmpty());
    }

    @Test
    public void packetHoldsOpenAlarmsSoonestFirstWithChecksum() throws Exception {
        Activity main = connectedMain();
        // Rows are hour, minute, week string and open flag. The closed 7:00 row must not appear in
        // the packet.
        Object[][] rows = {{6, 45, "1000001", true}, {22, 5, "0000000", true}, {7, 0, "1111111", false},
                {23, 59, "0000000", true}};
        for (Object[] row : rows) {
            AlarmTable alarm = new AlarmTable();
            alarm.setUid(uid);
            alarm.setMac(MAC);
            alarm.setHour((Integer) row[0]);
            alarm.setMinute((Integer) row[1]);
            alarm.setWeek((String) row[2]);
            alarm.setOpen((Boolean) row[3]);
            // Rows are saved straight to the table, bypassing the alarm screen, and then sent with
            // one direct call.
            alarm.save();
        }
        // The fragment is read through the main screen's private tab manager, by tag.
        TabManager tabs = ReflectionHelpers.getField(main, "mTabManager");
        AlarmFragment fragment = (AlarmFragment) tabs.getFragmentByTag("alarmfragment");
        int frames = pillow.written().size();
        fragment.sendAlarmListToDevice();
        waitFor(() -> alarmFrameSince(frames) != null);
        // An alarm on no day never fires, so it sorts after the one on Monday and Sunday.
        byte[] expected = {0x43, 0x03, 0x03, 6, 45, (byte) 0xC1, 22, 5, (byte) 0x80, 23, 59, (byte) 0x80, (byte) 0xAA};
        // The expected frame carries the three open alarms, 6:45, 22:05 and 23:59, in that order.
        assertArrayEquals(expected, alarmFrameSince(frames));

        // A row reused for a closed alarm leaves the open alarm it showed before as it was.
        fragment.updateAlarm();
        ListView list = main.findViewById(R.id.alarm_list);
        AlarmListAdapter adapter = (AlarmListAdapter) list.getAdapter();
        // Builds a view for position 0, then passes it back as the convertView for position 2, the
        // way a scrolling list reuses a row.
        adapter.getView(2, adapter.getView(0, null, list), list);
        assertTrue(AlarmTable.getAll(uid, MAC).get(0).isOpen());
    }

    @Test
    public void closedMainScreenLeavesNoObserverOnTheBleHelper() throws Exception {
        bindDevice(signIn("13800138000", "abc123").uid, MAC, "shwite-11");
        // The private observer list is read once, so its size after destroy shows what destroy
        // removed.
        List<?> observers = ReflectionHelpers.getField(RxBleHelper.getInstance(app), "mRxBleDeviceObservers");
        int before = observers.size();
        // Runs the main screen's full lifecycle without any pillow advertising.
        Robolectric.buildActivity(MainActivity_.class, new Intent(app, MainActivity_.class)).setup().pause().stop().destroy();
        assertEquals(before, observers.size());
    }
}
