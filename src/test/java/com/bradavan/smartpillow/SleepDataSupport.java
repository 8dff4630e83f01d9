package com.bradavan.smartpillow;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.bradavan.smartpillow.activity.MainActivity_;
import com.bradavan.smartpillow.db.DeviceTable;
import com.bradavan.smartpillow.db.HistoryTable;
import com.bradavan.smartpillow.db.UserTable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Rows of the sleep tables as the pillow sync stores them, a bound device, and the main screen's tabs. */
public abstract class SleepDataSupport extends AppTestSupport {
    protected static final String MAC = "C8:FD:19:4A:21:07";
    protected UserTable user;

    /** Signs in and binds a pillow: a DeviceTable row of type 1 that the app also holds, as bind and start do. */
    protected void signInWithDevice() {
        user = signIn("13800138000", "abc123");
        DeviceTable device = bindDevice(user.getUid(), MAC, "shwite-01");
        app.setCurrentDevice(device);
    }

    protected static String key(Calendar day) {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(day.getTime());
    }

    /** The night the screens show: yesterday, or the day before before 03:00 (the night's early hours are stored on its first day). */
    protected static String lastNight() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, c.get(Calendar.HOUR_OF_DAY) >= 3 ? -1 : -2);
        return key(c);
    }

    protected HistoryTable history(String date, String hour, String begin, String wake, int sleep, int deep, int shallow,
                                   int temp) {
        HistoryTable h = new HistoryTable();
        h.setUid(user.getUid());
        h.setMac(MAC);
        h.setDate(date);
        h.setHour(hour);
        h.setBeginsleep(begin);
        h.setWakeup(wake);
        h.setSleeptime(sleep);
        h.setDeep(deep);
        h.setShallow(shallow);
        h.setTempout(temp);
        h.save();
        return h;
    }

    protected Activity openMain() throws Exception {
        Activity main = launch(MainActivity_.class, new Intent(app, MainActivity_.class));
        settle();
        return main;
    }

    /** Opens a tab from the drawer and returns the tab's view. */
    protected View openTab(Activity main, int menuId, String tag) throws Exception {
        main.findViewById(menuId).performClick();
        settle();
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The value of one DetailItem row. */
    protected static String item(View root, int id) {
        return text(root.findViewById(id), R.id.timeTv);
    }
}
