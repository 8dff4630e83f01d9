/*
 * Exercises the main screen's settings tab through real clicks and synthetic touch events. The
 * helpers open the tab on a fresh main screen, advance the main looper 100 ms after each click so
 * that posted work runs, read TextViews and search a view tree for an exact text. The first test
 * checks that the temperature wheel and auto-air choices are written to preferences and shown on a
 * new screen, and that the bind label follows a stored device row. The others check that the
 * air-conditioner check depends on an IR emitter stub, that a location grant starts the device
 * scan exactly once, and that log out clears the current user and leads to login.
 */
package com.bradavan.smartpillow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bradavan.smartpillow.activity.LoginActivity_;
import com.bradavan.smartpillow.activity.MainActivity_;
import com.bradavan.smartpillow.db.UserTable;
import com.bradavan.smartpillow.dialog.ChoiceListDialog;
import com.zbar.lib.DeviceScanActivity_;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import stubs.ir.ShadowConsumerIrManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings tab: target temperature, auto-air, air-conditioner check, bind label, log out. */
public class SettingsTest extends AppTestSupport {

    /**
     * Each call launches a new main screen, so a second call reads its values back through a new
     * screen instead of reusing the first one's views.
     */
    private MainActivity_ openSettings() {
        MainActivity_ main = launch(MainActivity_.class, new Intent(app, MainActivity_.class));
        click(main, R.id.menu_set);
        return main;
    }

    private static void click(MainActivity_ main, int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String text(MainActivity_ main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Down time and event time are both the current uptime and x is fixed at 10, so y alone
     * positions the event.
     */
    private static void touch(View view, int action, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0));
    }

    /** Finds the view with exactly this text under root. */
    private static View withText(View root, String text) {
        // The search is depth-first and pre-order: a matching view returns before its children are
        // searched, and the first match in child order wins; it returns null when nothing matches.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        // The instanceof test sits in the loop condition, so a view that is not a ViewGroup skips
        // the loop and yields null.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void temperatureAndAutoAirAreSavedAndBindLabelFollowsTheDevice() throws Exception {
        UserTable user = signIn("13800138000", "abc123");
        MainActivity_ main = openSettings();
        // A fresh sign-in shows the default 27℃ and the unbound label.
        assertEquals("27℃", text(main, R.id.tempTv));
        assertEquals("未绑定", text(main, R.id.bondTv));

        // The wheel dragged up by two rows selects 29; a tap above its panel closes it.
        click(main, R.id.temperature_layout);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        View wheel = popup.getContentView().findViewById(R.id.wheelpicker);
        // The drag is measured in wheel rows: it goes down at 3 rows and moves and lifts at 1 row,
        // an upward drag of 2 rows that takes 27 to 29.
        int row = ReflectionHelpers.getField(wheel, "mItemHeight");
        touch(wheel, MotionEvent.ACTION_DOWN, 3 * row);
        touch(wheel, MotionEvent.ACTION_MOVE, row);
        touch(wheel, MotionEvent.ACTION_UP, row);
        assertEquals("29℃", text(main, R.id.tempTv));
        touch(popup.getContentView(), MotionEvent.ACTION_DOWN, 1);
        touch(popup.getContentView(), MotionEvent.ACTION_UP, 1);
        assertFalse(popup.isShowing());

        // The switch turns auto-air on; a new preferences object then reads back 29 and true,
        // which shows both values were written and not just displayed.
        click(main, R.id.airSwitch);
        SmartPillowPrefs_ prefs = new SmartPillowPrefs_(app);
        assertEquals(29, prefs.temp().get().intValue());
        assertTrue(prefs.autoair().get());

        // The device row is added after the first screen, and only the reopened screen is expected
        // to show the bound label.
        bindDevice(user.getUid(), "AA:BB:CC:DD:EE:FF", "shwite01");

        MainActivity_ again = openSettings();
        assertEquals("29℃", text(again, R.id.tempTv));
        assertTrue(((CheckBox) again.findViewById(R.id.airSwitch)).isChecked());
        assertEquals("已绑定", text(again, R.id.bondTv));
    }

    @Test
    @Config(shadows = ShadowConsumerIrManager.class)
    public void airConditionerCheckNeedsAnIrEmitter() throws Exception {
        // The IR stub keeps its state in static fields, so it is reset before use.
        ShadowConsumerIrManager.reset();
        signIn("13800138000", "abc123");
        MainActivity_ main = openSettings();

        ShadowConsumerIrManager.setHasEmitter(false);
        // Without an emitter the click only shows a toast, and no dialog appears at all.
        click(main, R.id.air_layout);
        assertEquals("本机不支持红外遥控", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        ShadowConsumerIrManager.setHasEmitter(true);
        click(main, R.id.air_layout);
        Dialog brands = ShadowDialog.getLatestDialog();
        assertTrue(brands instanceof ChoiceListDialog);
        assertTrue(brands.isShowing());
        // The brand list is reached by finding the item's text in the dialog's decor view and
        // taking its parent; it must hold exactly one brand, and choosing it must close the
        // dialog.
        ListView list = (ListView) withText(brands.getWindow().getDecorView(), "美的").getParent();
        assertEquals(1, list.getCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertFalse(brands.isShowing());
    }

    @Test
    public void grantedLocationOpensTheDeviceScanOnce() throws Exception {
        signIn("13800138000", "abc123");
        MainActivity_ main = openSettings();
        click(main, R.id.bond_layout);
        // The activity started for a result from the bind row is answered with RESULT_OK before
        // the permission request is read.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // The system's answer: location granted (the fragment's own request code is the low 16 bits).
        ShadowActivity.PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
        shadowOf(app).grantPermissions(ask.requestedPermissions);
        // The tag must match the one the main screen gives the settings fragment. The
        // single-element int array holds 0, which equals PERMISSION_GRANTED.
        main.getSupportFragmentManager().findFragmentByTag("setingfragment")
                .onRequestPermissionsResult(ask.requestCode & 0xffff, ask.requestedPermissions, new int[1]);
        // Every queued start is drained and counted, so a second scan launch makes the count 2 and
        // fails; a start without a component counts as no scan.
        int scans = 0;
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            scans += DeviceScanActivity_.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName()) ? 1 : 0;
        }
        assertEquals(1, scans);
    }

    @Test
    public void logOutKeepsTheUserSignedOutAndShowsLogin() throws Exception {
        String uid = signIn("13800138000", "abc123").getUid();
        MainActivity_ main = openSettings();
        click(main, R.id.exit_btn);
        Dialog ask = ShadowDialog.getLatestDialog();
        View content = ask.getWindow().getDecorView();
        assertTrue(withText(content, "确定退出登录吗？") != null);
        withText(content, "确定").performClick();

        // Once confirmed, both the app's in-memory user and the table's current user are null,
        // while the user's row is kept with type 2.
        assertNull(app.getCurrentUser());
        assertNull(UserTable.getCurrentUser());
        assertEquals(2, UserTable.getUserByUid(uid).type);
        assertTrue(main.isFinishing());
        // Started intents are skipped in order until the one for the login screen.
        Intent next;
        do {
            next = shadowOf(main).getNextStartedActivity();
        } while (next != null && !LoginActivity_.class.getName().equals(next.getComponent() == null
                ? null : next.getComponent().getClassName()));
        // The login screen is launched from that same intent, and its title must be the login
        // string.
        LoginActivity_ login = launch(LoginActivity_.class, next);
        assertEquals(app.getString(R.string.login), ((TextView) login.findViewById(R.id.title_text)).getText().toString());
    }
}
