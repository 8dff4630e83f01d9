/*
 * Writes last night's History and Deep rows and checks the sleep detail views on the main screen,
 * then the behaviour of the score upload. A request-queue listener, added before and removed after
 * each test, records queued requests whose URL contains upload_score and counts the finished
 * replies to them. A sync-finished broadcast makes the screen recompute from the tables, which is
 * how the tests change the data after the screen is open. Scores are the weighted sleep, deep and
 * shallow terms less 5 for each wake row, truncated and clamped to 0–100.
 */
package com.bradavan.smartpillow;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.bradavan.smartpillow.db.DeepTable;
import com.bradavan.smartpillow.db.HistoryTable;
import com.bradavan.smartpillow.volley.DtVolley;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The sleep detail tab from the History/Deep rows of last night, and the score upload. */
public class SleepDetailTest extends SleepDataSupport {
    /**
     * Queue events can arrive from Volley's worker threads, so the set is synchronized and the
     * reply count is atomic.
     */
    private final Set<Request<?>> scorePosts = Collections.synchronizedSet(new HashSet<>());
    private final AtomicInteger scoreReplies = new AtomicInteger();
    /**
     * A reply is counted only for a request first seen queued as a score upload. Volley reports
     * REQUEST_FINISHED after both success and error, which lets the failure test wait for an error
     * reply.
     */
    private final RequestQueue.RequestEventListener postCounter = (request, event) -> {
        if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getUrl().contains("upload_score")) {
            scorePosts.add(request);
        } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED && scorePosts.contains(request)) {
            scoreReplies.incrementAndGet();
        }
    };

    @Before
    public void countScorePosts() {
        // The listener is attached to the queue from DtVolley.getInstance() and removed again
        // after each test, so counts do not carry over from one test into the next.
        DtVolley.getInstance().getRequestQueue().addRequestEventListener(postCounter);
    }

    @After
    public void stopCounting() {
        DtVolley.getInstance().getRequestQueue().removeRequestEventListener(postCounter);
    }

    /**
     * The temperature is fixed at 99, which no assertion expects, so the hourly temperatures shown
     * must come from the History rows.
     */
    private void deep(String date, String hour, int minutes) {
        DeepTable d = new DeepTable();
        d.setUid(user.getUid());
        d.setMac(MAC);
        d.setDate(date);
        d.setHour(hour);
        d.setTime(minutes);
        d.setTemp(99);
        d.save();
    }

    /** What the end of a pillow sync sends; the main screen reloads the detail tab. */
    private void syncFinished() throws Exception {
        app.sendBroadcast(new Intent("com.bradavan.pillow_finish_data").putExtra("synchronous_data", true));
        settle();
    }

    private View detail(Activity main) {
        // The tab's root view is reached from its score text.
        return main.findViewById(R.id.indexTv).getRootView();
    }

    @Test
    public void showsLastNightAndUploadsTheScoreOnce() throws Exception {
        signInWithDevice();
        String night = lastNight();
        // One night spread over four rows: the bedtime is on the 23 row, deep 90 on the 03 row,
        // and sleep 450, shallow 240 and the wake time on the 07 row.
        history(night, "23", "2330", "", 0, 0, 0, 24);
        history(night, "02", "", "", 0, 0, 0, 22);
        history(night, "03", "", "", 0, 90, 0, 20);
        history(night, "07", "", "0700", 450, 0, 240, 26);
        deep(night, "02", 60);
        deep(night, "03", 30);
        Calendar today = Calendar.getInstance();
        history(key(today), "23", "2200", "", 600, 200, 0, 35);   // tonight's rows are not last night's

        Activity main = openMain();
        View v = detail(main);
        assertEquals("7小时30分", item(v, R.id.sleep_item));
        assertEquals("1小时30分", item(v, R.id.deep_item));
        assertEquals("4小时0分", item(v, R.id.shallow_item));
        assertEquals("23时30分", item(v, R.id.tosleep_item));
        assertEquals("07时00分", item(v, R.id.wakeup_item));
        // 30*450/480 + 40*90/120 + 30*240/360 = 78.125 -> 78, one wake row -5
        assertEquals("73", text(v, R.id.indexTv));
        assertEquals("27", text(v, R.id.height_temp));
        assertEquals("21", text(v, R.id.center_temp));
        assertEquals("15", text(v, R.id.low_temp));
        RecyclerView hours = v.findViewById(R.id.recyclerView);
        // Only the hours with a Deep row, 02 and 03, are listed, each with the History temperature
        // of its hour (22 and 20).
        assertEquals(2, hours.getChildCount());
        assertEquals("02时", ((TextView) hours.getChildAt(0).findViewById(R.id.timetv)).getText().toString());
        assertEquals(22, (int) ReflectionHelpers.getField(hours.getChildAt(0).findViewById(R.id.sleepTempView), "cTemp"));
        assertEquals("03时", ((TextView) hours.getChildAt(1).findViewById(R.id.timetv)).getText().toString());
        assertEquals(20, (int) ReflectionHelpers.getField(hours.getChildAt(1).findViewById(R.id.sleepTempView), "cTemp"));

        // The upload is asynchronous, so the test waits for the app's upload flag before reading
        // the stub server.
        waitFor(() -> app.isUploadGrade());
        assertEquals("73", server.scoreOf(user.getUid()));
        // A later wake row at 08 costs another 5 (68) and becomes the wake time, but with the flag
        // already set nothing is posted again and the server keeps 73.
        history(night, "08", "", "0800", 0, 0, 0, 26);
        syncFinished();
        assertEquals("68", text(v, R.id.indexTv));
        assertEquals("08时00分", item(v, R.id.wakeup_item));
        assertEquals("posted once", 1, scorePosts.size());
        assertEquals("73", server.scoreOf(user.getUid()));
    }

    @Test
    public void scoreIsClampedTruncatedAndZeroShowsNone() throws Exception {
        signInWithDevice();
        String night = lastNight();
        // Together the terms make 200, which is clamped to 100; a begin value of 2400 is shown as
        // no bedtime.
        history(night, "06", "2400", "", 960, 240, 720, 0);   // 60 + 80 + 60
        Activity main = openMain();
        View v = detail(main);
        assertEquals("100", text(v, R.id.indexTv));
        assertEquals("no bedtime", "无", item(v, R.id.tosleep_item));
        assertEquals("no wake row", "无", item(v, R.id.wakeup_item));
        assertEquals("no matched hours keep the labels", "", text(v, R.id.height_temp));

        // deleteAll removes this user's rows for the pillow, so each case starts from its own rows
        // only.
        HistoryTable.deleteAll(user.getUid(), MAC);
        // 13.75 is shown as 13, so the score is truncated, not rounded.
        history(night, "06", "", "", 100, 10, 50, 0);          // 6.25 + 3.33 + 4.17 = 13.75
        syncFinished();
        assertEquals("13", text(v, R.id.indexTv));

        HistoryTable.deleteAll(user.getUid(), MAC);
        history(night, "01", "", "0100", 0, 0, 0, 0);
        // Two wake rows cost 10: 3.75 − 10 = −6.25, which is clamped to 0; the wake time comes
        // from the later row.
        history(night, "02", "", "0200", 60, 0, 0, 0);         // 3.75 - 10
        syncFinished();
        assertEquals("negative clamps to 0, shown as none", "无", text(v, R.id.indexTv));
        assertEquals("the last wake row", "02时00分", item(v, R.id.wakeup_item));
    }

    @Test
    public void failedUploadIsPostedAgain() throws Exception {
        signInWithDevice();
        // With an invalid token the server's reply is an error, which leaves the upload flag
        // unset, so the next sync posts again and makes two posts in all.
        user.setToken("expired");
        history(lastNight(), "07", "2300", "0700", 480, 120, 360, 25);
        openMain();
        waitFor(() -> scoreReplies.get() == 1);
        assertFalse("an error reply keeps the flag unset", app.isUploadGrade());
        syncFinished();
        assertEquals(2, scorePosts.size());
    }

    @Test
    public void withoutDeviceShowsNoneAndPostsNothing() throws Exception {
        // The user signs in without binding a device, so every field shows none despite the
        // History row, and no upload is queued.
        user = signIn("13800138000", "abc123");
        history(lastNight(), "07", "2300", "0700", 480, 120, 360, 25);
        View v = detail(openMain());
        for (int id : new int[]{R.id.sleep_item, R.id.deep_item, R.id.shallow_item, R.id.tosleep_item, R.id.wakeup_item}) {
            assertEquals("无", item(v, id));
        }
        for (int id : new int[]{R.id.indexTv, R.id.height_temp, R.id.center_temp, R.id.low_temp}) {
            assertEquals("无", text(v, id));
        }
        assertEquals(0, scorePosts.size());
    }
}
