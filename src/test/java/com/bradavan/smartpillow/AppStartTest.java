/*
 * Checks which screen the manifest's launcher entry leads to, with and without a stored user.
 * launchFromManifest resolves the launcher activity the way the system does. When a user is
 * restored from storage, the welcome screen starts the main screen, and of the main screen's eight
 * tabs only the detail tab is visible.
 */
package com.bradavan.smartpillow;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.bradavan.smartpillow.activity.MainActivity_;
import com.bradavan.smartpillow.activity.WelcomeActivity;
import com.bradavan.smartpillow.widget.TabManager;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The app starts from the manifest; the welcome screen, or straight to the main screen. */
public class AppStartTest extends AppTestSupport {

    private Activity launchFromManifest() throws Exception {
        // The activity class comes from the package manager's launch intent, so the test follows
        // whatever the manifest names.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return launch(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
    }

    @Test
    public void withoutUserShowsLoginAndRegister() throws Exception {
        // Application start-up has already replaced the default handler by the time any test runs.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof AppUncaughtExceptionHandler);
        Activity welcome = launchFromManifest();
        settle();
        assertTrue(welcome instanceof WelcomeActivity);
        assertEquals("登录", ((TextView) welcome.findViewById(R.id.login_btn)).getText().toString());
        assertEquals("注册", ((TextView) welcome.findViewById(R.id.loginup_btn)).getText().toString());
    }

    @Test
    public void storedUserGoesToMainScreenWithItsTabs() throws Exception {
        signIn("13800138000", "abc123");
        // Clearing the current user and rerunning onCreate shows the user comes back from the
        // database.
        app.setCurrentUser(null);
        app.onCreate();
        assertNotNull("stored user restored at start", app.getCurrentUser());

        Activity welcome = launchFromManifest();
        // follow fails unless the welcome screen itself started another activity.
        Activity main = follow(welcome);
        assertTrue(main instanceof MainActivity_);
        TabManager tabs = ReflectionHelpers.getField(main, "mTabManager");
        for (String tag : new String[]{"detailfragment", "cyclefragment", "messagefragment", "environmentfragment",
                "alarmfragment", "sleepingfragment", "weatherfragment", "setingfragment"}) {
            Fragment tab = tabs.getFragmentByTag(tag);
            assertNotNull(tag, tab);
            // The tag is the failure message; the expected visibility is true only for
            // detailfragment.
            assertEquals(tag, "detailfragment".equals(tag), tab.isVisible());
        }
    }
}
