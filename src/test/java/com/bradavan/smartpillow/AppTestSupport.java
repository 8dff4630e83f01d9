package com.bradavan.smartpillow;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.bradavan.smartpillow.db.DeviceTable;
import com.bradavan.smartpillow.db.UserTable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.PillowServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the server stand-in on this machine, the app pointed at it, and helpers
 * that wait for the app's background work and follow the screens it starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    protected PillowServer server;
    protected SmartPillowApplication app;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = new PillowServer(0);
        server.start();
        System.setProperty("smartpillow.server", server.baseUrl());
        app = SmartPillowApplication.getInstance();
    }

    @After
    public void stopServer() {
        for (ActivityController<?> controller : controllers) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the app
            }
        }
        server.stop();
    }

    /** Runs the main looper until the condition holds, letting background threads deliver. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    protected static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** Launches the activity that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        }
        return launch((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
    }

    /** Stores a signed-in user as login does, and makes it the app's current user. */
    protected UserTable signIn(String phone, String password) {
        String uid = server.addAccount(phone, password);
        UserTable user = new UserTable();
        user.uid = uid;
        user.userName = phone;
        user.type = 1;
        user.setToken(server.tokenOf(uid));
        user.save();
        app.setCurrentUser(user);
        return user;
    }

    /** Stores the user's bound pillow as a bind does. */
    protected static DeviceTable bindDevice(String uid, String mac, String name) {
        DeviceTable device = new DeviceTable();
        device.setUid(uid);
        device.setMac(mac);
        device.setName(name);
        device.setType(1);
        device.save();
        return device;
    }
}
