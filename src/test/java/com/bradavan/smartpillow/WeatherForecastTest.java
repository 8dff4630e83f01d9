/*
 * Feeds a fixed weather JSON to the test server, opens the weather tab and reads every visible
 * field of the forecast list. Position 0 is the current weather and positions 1–3 are the daily
 * entries. The test then clears the forecasts and checks that only the current row is left.
 */
package com.bradavan.smartpillow;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bradavan.smartpillow.activity.MainActivity_;
import com.bradavan.smartpillow.adapter.WeatherAdapter;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The weather tab lists the server's forecast. */
public class WeatherForecastTest extends AppTestSupport {

    /**
     * Reads the text of the TextView with the given id inside a row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Builds one daily_forecast entry. The date carries a time of day, and every number is sent as
     * a JSON string.
     */
    private static String day(String date, String weather, int min, int max, int spd, int hum, int pop) {
        return "{\"date\":\"" + date + " 08:00\",\"weather\":\"" + weather + "\",\"weather_img\":\"/img/" + weather
                + ".png\",\"tmp\":{\"min\":\"" + min + "\",\"max\":\"" + max + "\"},\"spd\":\"" + spd
                + "\",\"hum\":\"" + hum + "\",\"pop\":\"" + pop + "\"}";
    }

    @Test
    public void weatherTabListsNowAndThreeDaysFromTheServer() throws Exception {
        // One "now" object and three forecast days, so the list should hold four rows.
        server.setWeather("{\"now\":{\"weather\":\"晴\",\"tmp\":\"24\",\"weather_img\":\"/img/now.png\"},"
                + "\"daily_forecast\":[" + day("2024-07-01", "晴", 18, 27, 8, 40, 0) + ","
                + day("2024-07-02", "多云", 19, 26, 10, 55, 20) + "," + day("2024-07-03", "小雨", 20, 24, 12, 80, 90) + "]}");
        signIn("13800138000", "abc123");
        final Activity main = launch(MainActivity_.class, new Intent(app, MainActivity_.class));
        main.findViewById(R.id.menu_weather).performClick();
        assertEquals("天气", ((TextView) main.findViewById(R.id.title_text)).getText().toString());

        final RecyclerView list = main.findViewById(R.id.weather_lv);
        // Waiting for position 1 to be bound as well as for the count of 4 ensures the rows are
        // laid out, not just counted.
        waitFor(() -> list.getAdapter().getItemCount() == 4 && list.findViewHolderForAdapterPosition(1) != null);
        View now = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("晴24℃", text(now, R.id.weathertemp));
        // The current entry has no min or max, and its temperature field shows full-width dashes.
        assertEquals("－－℃", text(now, R.id.temperatureTv));
        // Columns per day: the label by position, month-day from the date, min~max in ℃, weather,
        // wind speed in mph, humidity in % and rain chance in %.
        String[][] expected = {{"今天", "07-01", "18~27℃", "晴", "8mph", "40%", "0%"},
                {"明天", "07-02", "19~26℃", "多云", "10mph", "55%", "20%"},
                {"后天", "07-03", "20~24℃", "小雨", "12mph", "80%", "90%"}};
        for (int i = 0; i < 3; i++) {
            // A RecyclerView binds only the rows it lays out, so each row is scrolled into view
            // before it is read.
            list.scrollToPosition(i + 1);
            final int position = i + 1;
            waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
            View row = list.findViewHolderForAdapterPosition(position).itemView;
            assertEquals(expected[i][0], text(row, R.id.dayTv));
            assertEquals(expected[i][1], text(row, R.id.datetv));
            assertEquals(expected[i][2], text(row, R.id.temperatureTv));
            assertEquals(expected[i][3], text(row, R.id.weatherTv));
            // Speed, humidity and rain are compound views, and each has its own value TextView.
            assertEquals(expected[i][4], text(row.findViewById(R.id.speedview), R.id.value));
            assertEquals(expected[i][5], text(row.findViewById(R.id.humidityview), R.id.value));
            assertEquals(expected[i][6], text(row.findViewById(R.id.rainview), R.id.value));
        }

        // With the forecasts removed only the current weather is listed.
        ((WeatherAdapter) list.getAdapter()).removeAll();
        // Scrolling back and letting the main looper run makes the list lay out again after the
        // removal before it is read.
        list.scrollToPosition(0);
        settle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("晴24℃", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.weathertemp));
    }
}
