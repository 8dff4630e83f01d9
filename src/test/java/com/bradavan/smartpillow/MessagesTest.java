/*
 * Checks that the messages tab shows only the signed-in user's stored messages and that a long
 * press deletes the chosen one. MessageTable is seeded with two rows for this uid and one for
 * another uid. The main screen is launched and the drawer count is checked. The tab's fragment is
 * then detached and reattached, so its list is built again from the database. A touch held past
 * the long-press timeout opens a confirmation dialog. Confirming it removes only that row, from
 * both the database and the list, and reopening the drawer with drawn frames refreshes the count.
 */
package com.bradavan.smartpillow;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradavan.smartpillow.activity.MainActivity_;
import com.bradavan.smartpillow.db.MessageTable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The messages tab lists the user's stored messages; a long press asks and deletes that one. */
public class MessagesTest extends AppTestSupport {

    /**
     * Saves one row. ctime is seconds since the epoch as a string; the date checks below multiply
     * it by 1000 to get milliseconds.
     */
    private static void store(String uid, String mid, String ctime, String content) {
        MessageTable message = new MessageTable();
        message.setUid(uid);
        message.setMid(mid);
        message.setCtime(ctime);
        message.setContent(content);
        message.save();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Finds the view with exactly this text under root. */
    private static View withText(View root, String text) {
        // A matching TextView is returned before any children are searched. Children are searched
        // depth-first in order, the first match wins, and null means nothing under root has
        // exactly this text.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void listsStoredMessagesAndLongPressDeletesThatOne() throws Exception {
        String uid = signIn("13800138000", "abc123").getUid();
        store(uid, "m1", "1500000000", "first message");
        store(uid, "m2", "1500003600", "second message");
        store("someone-else", "m3", "1500007200", "not mine");

        MainActivity_ main = launch(MainActivity_.class, new Intent(app, MainActivity_.class));
        // The count is 2 because the third row belongs to another uid and is not counted.
        assertEquals("2", text(main.getWindow().getDecorView(), R.id.messageCount));
        main.findViewById(R.id.menu_message).performClick();
        // The tab's view is made again, as when its fragment is detached and attached.
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag("messagefragment");
        // commitNow runs each transaction at once, so the detach has removed the view before the
        // attach creates it again.
        main.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The dialogs already shown are counted, so the later check measures only the dialog the
        // long press opens.
        int dialogs = ShadowDialog.getShownDialogs().size();

        RecyclerView list = main.findViewById(R.id.message_lv);
        assertTrue(list.isShown());
        // Two rows show, without the other uid's message. Index 1 holds m2, so m1 is listed before
        // m2.
        assertEquals(2, list.getChildCount());
        View second = list.getChildAt(1);
        // 1500003600 seconds times 1000 gives milliseconds. The expected date and time are
        // formatted in the test's default zone and locale.
        long millis = 1500003600L * 1000;
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis)), text(second, R.id.datetv));
        assertEquals(new SimpleDateFormat("HH:mm:ss").format(new Date(millis)), text(second, R.id.timetv));
        assertEquals("second message", text(second, R.id.contenttv));

        // A finger held on the second row until the long-press timeout.
        float x = second.getX() + second.getWidth() / 2f;
        float y = second.getY() + second.getHeight() / 2f;
        // The down and up events share the down time as the start of the gesture. The looper idles
        // for the long-press timeout plus 100 ms between them, so the long press fires before the
        // finger lifts.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));

        // Exactly one new dialog is expected; a second dialog from the same press would fail here.
        assertEquals("one long press asks once", dialogs + 1, ShadowDialog.getShownDialogs().size());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        View content = ask.getWindow().getDecorView();
        assertTrue(withText(content, app.getString(R.string.are_you_sure_delete_message)) != null);
        // The confirm button is found by its label and clicked, and the looper is then idled so
        // the deletion and the dismissal can run.
        withText(content, "确定").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(ask.isShowing());

        List<String> left = new ArrayList<>();
        // The remaining rows are read back from the database, not from the list, to show the
        // deletion was stored.
        for (MessageTable message : MessageTable.getAll(uid)) {
            left.add(message.getContent());
        }
        assertEquals("[first message]", left.toString());
        assertEquals(1, list.getChildCount());
        assertEquals("first message", text(list.getChildAt(0), R.id.contenttv));
        // The other uid's message survives, so the deletion matched this row only.
        assertEquals(1, MessageTable.getAll("someone-else").size());

        // Opening the drawer again refreshes the count.
        main.findViewById(R.id.menu_iv).performClick();
        View decor = main.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // Sixty frames of 16 ms is about one second. The decor view is drawn on each frame so the
        // drawer's slide moves forward to its end.
        for (int frame = 0; frame < 60; frame++) { // the drawer slides in as frames are drawn
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
        assertEquals("1", text(main.getWindow().getDecorView(), R.id.messageCount));
    }
}
