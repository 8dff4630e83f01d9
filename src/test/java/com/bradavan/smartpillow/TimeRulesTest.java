/*
 * Pins the date and time helpers that the sleep sync and sleep screens share, using fixed inputs
 * only, so no clock or device is involved. The first test covers minute arithmetic, picking the
 * earliest time and the night-hour check. The second shows that the key the sync writes for a
 * record matches the key the screens read back.
 */
package com.bradavan.smartpillow;

import com.bradavan.smartpillow.utils.DateUtils;
import com.bradavan.smartpillow.utils.MyUtils;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The time and date-key rules the sleep sync and the sleep screens rest on. */
public class TimeRulesTest extends AppTestSupport {

    @Test
    public void sleepMinutesEarliestTimesAndTheNightHour() {
        // the pillow sync passes hour and minute differences, the minute one may be negative
        assertEquals(20, MyUtils.getminute(1, -40));
        // The asserts show a total of hour × 60 + minute, so 2 and 15 give 135. A negative total
        // wraps by a day: -23 × 60 - 30 = -1410, plus 1440 is 30.
        assertEquals(135, MyUtils.getminute(2, 15));
        assertEquals("23:50 to 00:20, across midnight", 30, MyUtils.getminute(0 - 23, 20 - 50));
        // From 23:30 to midnight is 30 minutes, and from midnight to 07:00 is 420, which makes
        // 450.
        assertEquals("across midnight", 450, MyUtils.getSleepMinutes("2330", "0700"));
        assertEquals(330, MyUtils.getSleepMinutes("0100", "0630"));
        assertEquals(0, MyUtils.getSleepMinutes("2200", "2200"));
        assertEquals("empty has no value", "0630", MyUtils.getEarlyTime("", "0630"));
        assertEquals("2300", MyUtils.getEarlyTime("2300", ""));
        assertEquals("", MyUtils.getEarlyTime("", ""));
        assertEquals("2215", MyUtils.getEarlyTime(MyUtils.getEarlyTime("2300", "2215"), "0105"));
        // 01:05 sorts after 22:15 because hours before 11 count as the next morning, so 22:15 is
        // still the earliest.
        assertEquals("hours before 11 come after the evening", "2215", MyUtils.getEarlyTime("0105", "2215"));
        assertEquals("0550", MyUtils.getEarlyTime("0630", "0550"));
        assertTrue(MyUtils.compareTime("03", "03"));
        // 23 passes against 03, but 00 and 02 do not, so the check is not a plain string or number
        // comparison.
        assertTrue(MyUtils.compareTime("23", "03"));
        assertFalse(MyUtils.compareTime("02", "03"));
        assertFalse(MyUtils.compareTime("00", "03"));
    }

    /** The sync writes year + month + day (one day back for hours before 11); the screens read getyesdate. */
    @Test
    public void dateKeysOfTheSyncMatchThoseTheScreensRead() {
        String year = "2024";
        // A record taken at 03:00 on 1 March is stored one day back: 20240301 minus a day is
        // 20240229, because 2024 is a leap year.
        String storedAt3 = DateUtils.calculateByDate(year + MyUtils.formtnum(3) + MyUtils.formtnum(1), "yyyyMMdd", -1);
        // A record at 23:00 keeps its own day, so both records land on the same key.
        String storedAt23 = year + MyUtils.formtnum(2) + MyUtils.formtnum(29);
        long evening = new GregorianCalendar(2024, Calendar.FEBRUARY, 29, 23, 0).getTimeInMillis();
        assertEquals("20240229", storedAt3);
        assertEquals(storedAt3, storedAt23);
        assertEquals(storedAt3, DateUtils.getyesdate(evening));
        // For a time of 01:00 on 5 March, getyesdate gives that same day, 20240305.
        assertEquals("20240305", DateUtils.getyesdate(new GregorianCalendar(2024, Calendar.MARCH, 5, 1, 0).getTimeInMillis()));
        // Minus one day crosses the year boundary, and plus one day crosses the month; 2023 has no
        // 29 February.
        assertEquals("20241231", DateUtils.calculateByDate("20250101", "yyyyMMdd", -1));
        assertEquals("20230301", DateUtils.calculateByDate("20230228", "yyyyMMdd", 1));
        assertEquals("0229", DateUtils.getMouthDay(evening));
        assertEquals("29", DateUtils.getDayString(evening));
        // 29 February 2024 is a Thursday and 3 March 2024 a Sunday.
        assertEquals("周四", DateUtils.getWeekString(evening));
        assertEquals("周日", DateUtils.getWeekString(new GregorianCalendar(2024, Calendar.MARCH, 3).getTimeInMillis()));
        try {
            // Input that does not parse as yyyyMMdd must throw IllegalArgumentException, and its
            // message must contain the bad input.
            DateUtils.calculateByDate("night", "yyyyMMdd", -1);
            fail("not a yyyyMMdd date");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("night"));
        }
    }
}
