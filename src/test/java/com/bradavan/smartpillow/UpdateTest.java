/*
 * Runs the update flow against the test server's version data: the dialog shown at start, the APK
 * download and install hand-over, a required update that blocks the welcome screen, and the
 * settings check with its three toast outcomes. Each test first sets the server's latest version,
 * then drives the screens and waits on dialogs, toasts or started activities.
 */
package com.bradavan.smartpillow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.bradavan.smartpillow.activity.MainActivity_;
import com.bradavan.smartpillow.activity.WelcomeActivity;
import com.bradavan.smartpillow.dialog.DownloadApkDialog;
import com.bradavan.smartpillow.dialog.UpdateDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update check at start and from the settings, the APK download and its hand-over. */
public class UpdateTest extends AppTestSupport {

    /**
     * Starts the welcome screen with the package's launcher intent, the same way a tap on the home
     * icon would.
     */
    private Activity startApp() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return launch(WelcomeActivity.class, launcher);
    }

    /**
     * Polls until the newest dialog is of the wanted type and is showing, then returns that
     * dialog.
     */
    private static Dialog waitForDialog(Class<? extends Dialog> type) throws Exception {
        waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void newerVersionDownloadsAndInstalls() throws Exception {
        // 50000 bytes from a Random seeded with 7 give a fixed payload that can be compared byte
        // for byte after the download.
        byte[] apk = new byte[50000];
        new Random(7).nextBytes(apk);
        server.setLatestVersion(2, "1. 修复已知问题", false, apk);
        Activity welcome = startApp();
        Dialog update = waitForDialog(UpdateDialog.class);
        assertEquals("1. 修复已知问题", ((TextView) update.findViewById(R.id.content)).getText().toString());
        // The update here is optional, so the welcome layout with its login button still loads
        // behind the dialog.
        assertTrue("welcome screen still usable", welcome.findViewById(R.id.login_btn) != null);

        update.findViewById(R.id.ok).performClick();
        Intent[] install = new Intent[1];
        // A one-element array lets the lambda store the install intent it finds while polling.
        waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        Dialog download = ShadowDialog.getLatestDialog();
        assertTrue(download instanceof DownloadApkDialog && !update.isShowing());
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The install intent's data is a file URI, and its path leads to the saved APK.
        File file = new File(Uri.parse(install[0].getDataString()).getPath());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        // The progress bar has no public getter used here, so its progress field is read by
        // reflection; it must have reached 100.
        assertEquals(100, (int) ReflectionHelpers.getField(download.findViewById(R.id.progress), "progress"));
        assertTrue("closed after the hand-over", !download.isShowing());
    }

    /** A required update: the start after the check shows only the dialog; cancel quits. */
    @Test
    public void forcedUpdateBlocksWelcome() throws Exception {
        // The third argument marks this version as required.
        server.setLatestVersion(3, "新版本", true, new byte[10]);
        Activity first = startApp();
        Dialog firstDialog = waitForDialog(UpdateDialog.class);
        assertEquals(app.getString(R.string.update_tip_need),
                ((TextView) firstDialog.findViewById(R.id.content)).getText().toString());

        // A second start after the check shows only the dialog, and the welcome layout is never
        // inflated.
        Activity again = startApp();
        Dialog dialog = waitForDialog(UpdateDialog.class);
        assertNotSame(firstDialog, dialog);
        assertNull(again.findViewById(R.id.login_btn));
        dialog.findViewById(R.id.cancel).performClick();
        // Cancelling a required update finishes both welcome instances.
        assertTrue(first.isFinishing() && again.isFinishing());
    }

    /** Settings "check update": the server's errmsg, no connection, or "is newest" when the same version. */
    @Test
    public void settingsCheckUpdateToasts() throws Exception {
        signIn("13800138000", "abc123");
        Activity main = launch(MainActivity_.class, new Intent(app, MainActivity_.class));
        settle();
        main.findViewById(R.id.menu_set).performClick();
        settle();
        // The order matters. The server starts with no version, which gives the first toast.
        // Setting version 1 gives "already newest". Stopping the server comes last because it
        // stays down.
        String[] expected = {"暂无版本信息", "已是最新版本", "网络异常，请检查网络是否可用"};
        for (String toast : expected) {
            if (toast.equals("已是最新版本")) {
                server.setLatestVersion(1, "", false, new byte[10]);
            } else if (toast.startsWith("网络")) {
                server.stop();
            }
            // Clearing earlier toasts keeps the wait from matching a toast left over from the
            // previous click.
            ShadowToast.reset();
            main.findViewById(R.id.check_layout).performClick();
            waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        }
        // None of the three outcomes may open the update dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
    }
}
