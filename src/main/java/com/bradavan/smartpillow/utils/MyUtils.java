package com.bradavan.smartpillow.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import java.util.Locale;

public class MyUtils {

    /** True when the phone has a Bluetooth adapter and it is switched on. */
    public static boolean isOpenBle(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /** Two-digit zero-padded number: 3 gives "03", 12 gives "12". */
    public static String formtnum(int num) {
        return String.format(Locale.US, "%02d", num);
    }

    /**
     * Minutes for an hour and a minute difference: hourDiff * 60 + minDiff. A negative difference
     * lies on the next day, so 23:50 to 00:20 (-23, -30) gives 30.
     */
    public static int getminute(int hourDiff, int minDiff) {
        int minutes = hourDiff * 60 + minDiff;
        return minutes < 0 ? minutes + 24 * 60 : minutes;
    }

    /**
     * Minutes from start to end, both "HHmm". An end before the start lies on the next day, so
     * "2330" to "0700" gives 450.
     */
    public static int getSleepMinutes(String start, String end) {
        int minutes = toMinuteOfDay(end) - toMinuteOfDay(start);
        if (minutes < 0) {
            minutes += 24 * 60;
        }
        return minutes;
    }

    /**
     * Minutes from now until the alarm next fires. week is the Monday-first "1"/"0" string,
     * alarmMinute and curMinute are minutes since midnight and curWeek runs from 1 (Monday) to 7
     * (Sunday). An alarm earlier today than now fires on its next selected day, at the latest the
     * same weekday next week. An alarm without any selected day never fires and gets
     * Integer.MAX_VALUE, so it sorts last.
     */
    public static int getMinFromCurrent(String week, int alarmMinute, int curWeek, int curMinute) {
        for (int day = 0; day <= 7; day++) {
            int index = (curWeek - 1 + day) % 7;
            if (week.charAt(index) == '1') {
                int minutes = day * 24 * 60 + alarmMinute - curMinute;
                if (minutes >= 0) {
                    return minutes;
                }
            }
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Week byte of the alarm packet: bit 0 is Monday through bit 6 Sunday, taken from the
     * Monday-first "1"/"0" string, and bit 7 is set when the alarm is open. "1111100" open gives
     * 0x9F.
     */
    public static int weekToByte(String week, boolean open) {
        int value = 0;
        for (int i = 0; i < 7; i++) {
            if (week.charAt(i) == '1') {
                value |= 1 << i;
            }
        }
        if (open) {
            value |= 0x80;
        }
        return value;
    }

    /**
     * The earlier of two "HHmm" times as the night runs: hours 0–10 belong to the night before, so
     * they come after the evening's hours (2215 is earlier than 0105). An empty one has no value,
     * so the other is returned.
     */
    public static String getEarlyTime(String time1, String time2) {
        if (time1.isEmpty()) {
            return time2;
        }
        if (time2.isEmpty()) {
            return time1;
        }
        return toNightMinute(time1) <= toNightMinute(time2) ? time1 : time2;
    }

    /** Minutes as hours and minutes, e.g. 450 gives "7小时30分". */
    public static String getFriendlyTime(int minutes) {
        return minutes / 60 + "小时" + minutes % 60 + "分";
    }

    /** True when hour is at or after limit, both numbers as text, e.g. ("08", "03"). */
    public static boolean compareTime(String hour, String limit) {
        return Integer.parseInt(hour) >= Integer.parseInt(limit);
    }

    /** Screen height in px. */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    private static int toNightMinute(String hhmm) {
        int minute = toMinuteOfDay(hhmm);
        return minute < 11 * 60 ? minute + 24 * 60 : minute;
    }

    private static int toMinuteOfDay(String hhmm) {
        return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(2, 4));
    }
}
