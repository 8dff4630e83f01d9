package com.bradavan.smartpillow.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date keys and labels. Numeric keys are zero-padded ("MM", "dd", "HH", "mm"), so "yyyyMMdd"
 * strings built from them match the dates stored in the history tables.
 */
public class DateUtils {

    private static final String[] WEEK_NAMES = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    private static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    /** Current year, e.g. "2024". */
    public static String getYear() {
        return format("yyyy", System.currentTimeMillis());
    }

    /** Current month, "01" to "12". */
    public static String getMouth() {
        return format("MM", System.currentTimeMillis());
    }

    /** Current hour, "00" to "23". */
    public static String getHour() {
        return format("HH", System.currentTimeMillis());
    }

    /** Current minute, "00" to "59". */
    public static String getMin() {
        return format("mm", System.currentTimeMillis());
    }

    /** Current time as "yyyyMMddHHmmss". */
    public static String getTime() {
        return format("yyyyMMddHHmmss", System.currentTimeMillis());
    }

    /**
     * Today's weekday with the week starting on Monday: Monday is 1 through Sunday 7, the
     * position of the day in the alarms' Monday-first week string plus one.
     */
    public static int dayOfWeek() {
        return mondayFirstDay(Calendar.getInstance());
    }

    private static int mondayFirstDay(Calendar calendar) {
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday).
        int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        return day == 0 ? 7 : day;
    }

    /**
     * The date in date (written in pattern) moved by days, in the same pattern, e.g.
     * ("20240301", "yyyyMMdd", -1) gives "20240229".
     */
    public static String calculateByDate(String date, String pattern, int days) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(sdf.parse(date));
        } catch (ParseException e) {
            throw new IllegalArgumentException("Not a date in " + pattern + ": " + date, e);
        }
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return sdf.format(calendar.getTime());
    }

    /** The "yyyyMMdd" date key of millis. */
    public static String getyesdate(long millis) {
        return format("yyyyMMdd", millis);
    }

    public static String getFormatdate(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** Number of days in the current month. */
    public static int getCurrentMonthDayCount() {
        return Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** Milliseconds of 00:00 on the first day of the current month. */
    public static long getCurrentMonthOneDay() {
        Calendar calendar = startOfToday();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis();
    }

    /** Milliseconds of 00:00 on the Monday of the current week (a Sunday belongs to the week before). */
    public static long getCurrentWeekMonday() {
        Calendar calendar = startOfToday();
        calendar.add(Calendar.DAY_OF_MONTH, 1 - mondayFirstDay(calendar));
        return calendar.getTimeInMillis();
    }

    private static Calendar startOfToday() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /** Month and day of millis as "MMdd". */
    public static String getMouthDay(long millis) {
        return format("MMdd", millis);
    }

    /** Day of month of millis as "dd". */
    public static String getDayString(long millis) {
        return format("dd", millis);
    }

    /** Weekday label of millis, "周一" to "周日". */
    public static String getWeekString(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return WEEK_NAMES[mondayFirstDay(calendar) - 1];
    }

    /** Date of millis as "yyyy-MM-dd". */
    public static String parseYMD(long millis) {
        return format("yyyy-MM-dd", millis);
    }

    /** Time of millis as "HH:mm:ss". */
    public static String parseHMS(long millis) {
        return format("HH:mm:ss", millis);
    }
}
