/*
 * Fills last night's hourly HistoryTable rows, opens the environment tab and checks the averages
 * and the three chart lines. Each hour is saved through hour(), which sets both humidities before
 * saving. Chart points are matched by their hour label, so the test does not depend on the axis
 * order.
 */
package com.bradavan.smartpillow;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.bradavan.smartpillow.db.HistoryTable;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.view.LineChartView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The environment tab's hourly humidity and temperature chart of last night, and the averages. */
public class EnvironmentTest extends SleepDataSupport {

    /**
     * Builds the row with history() and passes temp through it. It then sets pillow and room
     * humidity and saves.
     */
    private void hour(String date, String hour, int humiin, int humiout, int temp) {
        HistoryTable h = history(date, hour, "", "", 0, 0, 0, temp);
        h.setHumiin(humiin);
        h.setHumiout(humiout);
        h.save();
    }

    @Test
    public void lastNightsHourlyChartAndAverages() throws Exception {
        signInWithDevice();
        String night = lastNight();
        hour(night, "22", 50, 40, 20);
        hour(night, "23", 60, 45, 22);
        hour(night, "01", 71, 50, 27);
        // A row dated today at a high reading. The averages below only come out right if this row
        // is left out.
        hour(key(Calendar.getInstance()), "23", 90, 90, 40);   // tonight's rows are not shown
        // Worked for 22时: pillow humidity 50/10=5, temperature 20/5=4, room humidity 40/10=4, in
        // line order.
        Map<String, float[]> expected = new HashMap<>();      // pillow humidity / 10, temperature / 5, room humidity / 10
        expected.put("22时", new float[]{5f, 4f, 4f});
        expected.put("23时", new float[]{6f, 4.4f, 4.5f});
        expected.put("01时", new float[]{7.1f, 5.4f, 5f});

        Activity main = openMain();
        View v = openTab(main, R.id.menu_environment, "environmentfragment");
        assertEquals("睡眠环境", text(main, R.id.title_text));
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault())
                .format(new SimpleDateFormat("yyyyMMdd", Locale.US).parse(night)), text(v, R.id.datetv));
        assertEquals("60%", text(v, R.id.aver_pillow_humi));   // 181 / 3
        // The room-humidity average is (40+45+50)/3=45 and the temperature average is
        // (20+22+27)/3=23.
        assertEquals("45%", text(v, R.id.aver_enviro_humi));
        assertEquals("23℃", text(v, R.id.aver_enviro_temp));

        // Two seconds of looper time let the chart get its data before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        LineChartData data = ((LineChartView) v.findViewById(R.id.environmentchart)).getLineChartData();
        List<AxisValue> hours = data.getAxisXBottom().getValues();
        assertEquals(3, hours.size());
        List<Line> lines = data.getLines();
        assertEquals(3, lines.size());
        for (int i = 0; i < hours.size(); i++) {
            // Removing by label makes a repeated hour get null and fail. The empty-map check below
            // catches an hour that never appeared.
            float[] values = expected.remove(new String(hours.get(i).getLabelAsChars()));
            for (int line = 0; line < 3; line++) {
                assertEquals(values[line], lines.get(line).getValues().get(i).getY(), 0.01f);
            }
        }
        assertEquals("every hour once", Arrays.asList(), Arrays.asList(expected.keySet().toArray()));
    }

    @Test
    public void zeroReadingsShowNone() throws Exception {
        signInWithDevice();
        hour(lastNight(), "23", 0, 0, 0);
        View v = openTab(openMain(), R.id.menu_environment, "environmentfragment");
        assertEquals("无", text(v, R.id.aver_pillow_humi));
        assertEquals("无", text(v, R.id.aver_enviro_humi));
        assertEquals("无", text(v, R.id.aver_enviro_temp));
    }
}
