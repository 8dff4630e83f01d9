/*
 * Checks the sleep cycle tab's week and month figures and its two-line chart against history rows
 * written straight into the table. Dates are computed from the current day: this week's Monday
 * from DAY_OF_WEEK, and a second night on a day of this month that falls outside this week. The
 * week view must reflect today's night alone and the month view both nights, and switching back to
 * week must restore the week figures. A second test shows that a night with one wake time scores
 * 95 rather than 100.
 */
package com.bradavan.smartpillow;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.view.LineChartView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The sleep cycle tab's week and month figures and its score/hours chart. */
public class SleepCycleTest extends SleepDataSupport {

    /**
     * Formatted in the default locale, as the tab's date range label is expected to be.
     */
    private static String dots(Calendar day) {
        return new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(day.getTime());
    }

    private static void figures(View v, String avgSleep, String avgDeep, String earlySleep, String earlyWake,
                                String bestSleep, String bestDeep) {
        assertEquals(avgSleep, item(v, R.id.average_sleep_time));
        assertEquals(avgDeep, item(v, R.id.average_deep_time));
        assertEquals(earlySleep, item(v, R.id.early_sleep_time));
        assertEquals(earlyWake, item(v, R.id.early_awake_time));
        assertEquals(bestSleep, item(v, R.id.best_sleep_time));
        assertEquals(bestDeep, item(v, R.id.best_deep_time));
    }

    /** The chart's two lines after its animation: score / 5 and whole hours at day index. */
    private static void point(View v, int points, int index, float score, float hours) {
        // The chart's index is zero-based within the period: 0 is Monday in the week view and the
        // 1st in the month view, and values are compared within 0.01.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        List<Line> lines = ((LineChartView) v.findViewById(R.id.cyclechart)).getLineChartData().getLines();
        assertEquals(2, lines.size());
        assertEquals(points, lines.get(0).getValues().size());
        assertEquals(score, lines.get(0).getValues().get(index).getY(), 0.01f);
        assertEquals(hours, lines.get(1).getValues().get(index).getY(), 0.01f);
    }

    @Test
    public void weekAndMonthFiguresAndChart() throws Exception {
        signInWithDevice();
        Calendar today = Calendar.getInstance();
        Calendar monday = (Calendar) today.clone();
        // (DAY_OF_WEEK + 5) % 7 turns Calendar's Sunday = 1 … Saturday = 7 into days since Monday:
        // Monday 2 gives 0 and Sunday 1 gives 6.
        monday.add(Calendar.DAY_OF_MONTH, -((today.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        Calendar sunday = (Calendar) monday.clone();
        sunday.add(Calendar.DAY_OF_MONTH, 6);
        // another day of this month whose day number is none of this week's
        Set<Integer> weekDays = new HashSet<>();
        // Day numbers are collected instead of dates because the week can span two months.
        for (Calendar d = (Calendar) monday.clone(); !d.after(sunday); d.add(Calendar.DAY_OF_MONTH, 1)) {
            weekDays.add(d.get(Calendar.DAY_OF_MONTH));
        }
        // Stepping up from the 1st finds the smallest day number not in the week; at most 7
        // numbers are excluded, so the result stays within the month.
        Calendar other = (Calendar) today.clone();
        other.set(Calendar.DAY_OF_MONTH, 1);
        while (weekDays.contains(other.get(Calendar.DAY_OF_MONTH))) {
            other.add(Calendar.DAY_OF_MONTH, 1);
        }
        // A night is an evening row with the bedtime and a morning row with the totals and wake
        // time; today's morning row has no wake time. Each score term is weighted by a norm: 30 ×
        // sleep / 480, 40 × deep / 120 and 30 × shallow / 360.
        history(key(today), "23", "2300", "", 0, 0, 0, 0);
        history(key(today), "06", "", "", 420, 120, 180, 0);        // 26.25 + 40 + 15 -> 81
        // The other night gives 30·540/480 = 33.75, 40·240/120 = 80 and 30·300/360 = 25, 138.75 in
        // all, and less 5 for its wake time it is still clamped to 100.
        history(key(other), "22", "2200", "", 0, 0, 0, 0);
        history(key(other), "07", "", "0700", 540, 240, 300, 0);    // over 100 -> 100

        Activity main = openMain();
        View v = openTab(main, R.id.menu_sleep_cycle, "cyclefragment");
        assertEquals("睡眠周期", text(main, R.id.title_text));
        assertEquals(dots(monday) + "－" + dots(sunday), text(v, R.id.datetv));
        // Week figures come from today's night alone: 420 min is 7 hours and 120 is 2 hours, and
        // with no wake time the wake figure is none. With one night, best equals average.
        figures(v, "7小时0分", "2小时0分", "23时00分", "无", "7小时0分", "2小时0分");
        int todayIndex = (today.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        point(v, 7, todayIndex, 81 / 5f, 7);
        // The following weekday has no rows, so both lines are 0 there.
        point(v, 7, (todayIndex + 1) % 7, 0, 0);

        v.findViewById(R.id.month).performClick();
        settle();
        // getActualMaximum gives the month's 28 to 31 days, one chart point for each.
        int days = today.getActualMaximum(Calendar.DAY_OF_MONTH);
        Calendar first = (Calendar) today.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        Calendar last = (Calendar) today.clone();
        last.set(Calendar.DAY_OF_MONTH, days);
        assertEquals(dots(first) + "－" + dots(last), text(v, R.id.datetv));
        // Month averages are (420 + 540) / 2 = 480 min, or 8 hours, and (120 + 240) / 2 = 180, or
        // 3 hours. The earliest bedtime and wake time come from the other night, as do the best
        // values of 9 and 4 hours.
        figures(v, "8小时0分", "3小时0分", "22时00分", "07时00分", "9小时0分", "4小时0分");
        point(v, days, today.get(Calendar.DAY_OF_MONTH) - 1, 81 / 5f, 7);
        // The clamped 100 plots as 20, and 540 minutes as 9 hours.
        point(v, days, other.get(Calendar.DAY_OF_MONTH) - 1, 20, 9);

        v.findViewById(R.id.week).performClick();
        settle();
        assertEquals(dots(monday) + "－" + dots(sunday), text(v, R.id.datetv));
        figures(v, "7小时0分", "2小时0分", "23时00分", "无", "7小时0分", "2小时0分");
        point(v, 7, todayIndex, 81 / 5f, 7);
    }

    @Test
    public void everyWakeupCostsFivePoints() throws Exception {
        signInWithDevice();
        Calendar monday = Calendar.getInstance();
        // The bedtime row falls on Monday and the totals on Tuesday, and the point is expected at
        // index 1, so the night is plotted on the day of its totals row.
        monday.add(Calendar.DAY_OF_MONTH, -((monday.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        Calendar tuesday = (Calendar) monday.clone();
        tuesday.add(Calendar.DAY_OF_MONTH, 1);
        history(key(monday), "23", "2300", "", 0, 0, 0, 0);
        history(key(tuesday), "07", "", "0700", 480, 120, 360, 0);   // 100 - 5
        // 30 + 40 + 30 is exactly 100, and the one wake time takes it to 95, plotted as 19 with 8
        // hours.
        point(openTab(openMain(), R.id.menu_sleep_cycle, "cyclefragment"), 7, 1, 95 / 5f, 8);
    }
}
