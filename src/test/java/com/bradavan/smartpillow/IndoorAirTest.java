package com.bradavan.smartpillow;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bradavan.smartpillow.activity.MainActivity_;
import com.bradavan.smartpillow.ble.RxBleHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.ir.ShadowConsumerIrManager;
import stubs.pillow.Pillow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Indoor readings on the weather tab and the air conditioner set by IR, both from the pillow's readings. */
@Config(shadows = ShadowConsumerIrManager.class)
public class IndoorAirTest extends AppTestSupport {
    private static final String MAC = "C4:BE:84:00:00:13";
    private Pillow pillow;

    @Before
    public void noTransmissions() {
        ShadowConsumerIrManager.reset();
    }

    /** A signed-in user with a bound pillow in range. */
    private void boundPillow() {
        String uid = signIn("13800138000", "abc123").uid;
        pillow = Pillow.install("shwite-13", MAC);
        bindDevice(uid, MAC, "shwite-13");
        // Granted when the pillow was bound.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The app started and its main screen connected to the pillow. */
    private Activity connectedMain() throws Exception {
        app.onCreate();
        Activity main = launch(MainActivity_.class, new Intent(app, MainActivity_.class));
        assertTrue(pillow.advertise());
        waitFor(() -> RxBleHelper.getInstance(app).isConnect());
        // The time sync and history download the connection starts run half a second later.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return main;
    }

    private void autoAir(boolean on, int target) {
        new SmartPillowPrefs_(app).edit().autoair().put(on).temp().put(target).apply();
    }

    /** The temperature byte of a sent IR frame (third byte, after leader, address and fan byte with complements). */
    private static int irTemperatureByte(int[] pattern) {
        int value = 0;
        for (int bit = 0; bit < 8; bit++) {
            value = value << 1 | (pattern[2 + 4 * 16 + 2 * bit + 1] > 1000 ? 1 : 0);
        }
        return value;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void readingsShowIndoorsAndSetAirConditionerToTarget() throws Exception {
        StringBuilder days = new StringBuilder();
        for (int i = 1; i <= 3; i++) {
            days.append(i > 1 ? "," : "").append("{\"date\":\"2024-05-0").append(i).append("\",\"weather\":\"晴\",")
                    .append("\"weather_img\":\"\",\"tmp\":{\"min\":\"16\",\"max\":\"26\"},\"spd\":\"8\",\"hum\":\"40\",\"pop\":\"0\"}");
        }
        server.setWeather("{\"now\":{\"weather\":\"晴\",\"tmp\":\"24\",\"weather_img\":\"\"},\"daily_forecast\":[" + days + "]}");
        autoAir(true, 26);
        boundPillow();
        pillow.setReadings(55, 48, 29);
        Activity main = connectedMain();

        // The main screen asks for readings on its own; 29 degrees in the room, 26 wanted: the code for 26 goes out.
        waitFor(() -> !ShadowConsumerIrManager.transmissions().isEmpty());
        ShadowConsumerIrManager.Transmission sent = ShadowConsumerIrManager.transmissions().get(0);
        assertEquals(38020, sent.frequency);
        assertEquals(0xD0, irTemperatureByte(sent.pattern));

        main.findViewById(R.id.menu_weather).performClick();
        RecyclerView weather = main.findViewById(R.id.weather_lv);
        waitFor(() -> {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return weather.getChildCount() > 0;
        });
        View now = weather.getChildAt(0);
        assertEquals("29℃", text(now, R.id.temperatureTv));
        assertEquals("48%", text(now, R.id.humidityIv));
        assertEquals("55%", text(now, R.id.pillowhumidity));

        // A zero among the readings (no sensor value) shows dashes for all three; the timer's next ask gets it too.
        pillow.setReadings(0, 48, 29);
        pillow.send(new byte[]{0x44, 0, 4, 0, 0, 0, 48, 0, 29, 0});
        waitFor(() -> {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return "－－℃".equals(text(weather.getChildAt(0), R.id.temperatureTv));
        });
        assertEquals("－－%", text(weather.getChildAt(0), R.id.humidityIv));
    }

    @Test
    public void airConditionerLeftAloneAtTargetOrWhenSwitchedOff() throws Exception {
        autoAir(true, 26);
        boundPillow();
        connectedMain();
        pillow.send(new byte[]{0x44, 0, 4, 0, 50, 0, 45, 0, 26, 0});
        settle();
        autoAir(false, 26);
        pillow.send(new byte[]{0x44, 0, 4, 0, 50, 0, 45, 0, 24, 0});
        settle();
        assertTrue(ShadowConsumerIrManager.transmissions().isEmpty());

        // Switched on again, the same reading sends the code for the target.
        autoAir(true, 26);
        pillow.send(new byte[]{0x44, 0, 4, 0, 50, 0, 45, 0, 24, 0});
        waitFor(() -> !ShadowConsumerIrManager.transmissions().isEmpty());
        List<ShadowConsumerIrManager.Transmission> sent = ShadowConsumerIrManager.transmissions();
        assertEquals(1, sent.size());
        assertEquals(0xD0, irTemperatureByte(sent.get(0).pattern));

        // 27 (the default target) and 28 have their own cool codes; 1110 would be fan only.
        for (int target : new int[]{27, 28}) {
            autoAir(true, target);
            pillow.send(new byte[]{0x44, 0, 4, 0, 50, 0, 45, 0, 24, 0});
            waitFor(() -> ShadowConsumerIrManager.transmissions().size() == target - 25);
        }
        sent = ShadowConsumerIrManager.transmissions();
        assertEquals(0x90, irTemperatureByte(sent.get(1).pattern));
        assertEquals(0x80, irTemperatureByte(sent.get(2).pattern));
    }
}
