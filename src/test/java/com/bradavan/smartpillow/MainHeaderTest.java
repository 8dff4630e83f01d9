/*
 * Runs the main screen under Robolectric against the test server and checks the drawer header and
 * push registration. The first test signs in, gives the server a profile whose avatar is a solid
 * green PNG, launches MainActivity_, and advances the main looper until the header shows that
 * nickname and image. It then has a NetworkImageView load a copy of the image from the disk cache
 * and checks that the profile was saved to UserTable. Last, it grants the push permissions the
 * screen asked for and checks that the device token is uploaded exactly once. The second test
 * signs in with a token the server rejects, then checks the toast and that no nickname is stored.
 */
package com.bradavan.smartpillow;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavan.smartpillow.activity.MainActivity_;
import com.bradavan.smartpillow.db.UserTable;
import com.bradavan.smartpillow.utils.FileUtil;
import com.bradavan.smartpillow.utils.MD5Utils;
import com.bradavan.smartpillow.view.NetworkImageView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubs.graphics.ShadowBitmapFactoryFiles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer header from get_user_info; push registration and the device-token upload. */
@Config(shadows = ShadowBitmapFactoryFiles.class)
public class MainHeaderTest extends AppTestSupport {
    /**
     * The same number is used to sign in and is the account text the header is expected to show.
     */
    private static final String PHONE = "13800138000";
    /**
     * This is the exact list, in this order, that the main screen must request, because
     * assertArrayEquals also compares order.
     */
    private static final String[] PUSH_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE};

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * This checks only the centre pixel. It returns false while the drawable is not yet a
     * BitmapDrawable, so it can be polled until an image arrives.
     */
    private static boolean showsGreen(ImageView view) {
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) == Color.GREEN;
    }

    @Test
    public void headerShowsTheServerProfileAndPushTokenIsUploadedOnceAllowed() throws Exception {
        final String uid = signIn(PHONE, "abc123").getUid();
        // The bitmap is solid green and PNG is lossless, so a decoded copy at any scale still has
        // a centre pixel exactly equal to Color.GREEN.
        Bitmap avatar = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        avatar.eraseColor(Color.GREEN);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        avatar.compress(Bitmap.CompressFormat.PNG, 100, png);
        // setProfile returns the icon URL the server serves. The test compares it later with the
        // icon saved in UserTable.
        String icon = server.setProfile(uid, "小枕", png.toByteArray());

        final Activity main = launch(MainActivity_.class, new Intent(app, MainActivity_.class));
        final ImageView iconView = main.findViewById(R.id.left_menu).findViewById(R.id.icon);
        // Volley's image loader hands bitmaps over after a short delay on the main looper's clock.
        waitFor(() -> {
            // Each poll moves the clock 100 ms so that delayed messages on the main looper run.
            // Without this the header would never update.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return "小枕".equals(text(main, R.id.userName)) && showsGreen(iconView);
        });
        assertEquals(PHONE, text(main, R.id.accountTv));
        // Another view of a stored image reads it from disk on a background thread, while the main looper waits.
        String url = icon + "?copy";
        avatar.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(
                new File(FileUtil.createFileDir("/Shwite/images"), MD5Utils.stringToMD5(url))));
        NetworkImageView copy = new NetworkImageView(main);
        copy.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        copy.setImageUrl(url, null);
        Handler toMain = ReflectionHelpers.getField(copy, "mHandler");
        // The loop polls up to 250 times at 20 ms, about five seconds of real time, because the
        // disk read runs on another thread. The main looper is not idled here, so the posted
        // message stays queued where hasMessages can see it.
        for (int i = 0; i < 250 && !toMain.hasMessages(0x100); i++) {
            Thread.sleep(20);
        }
        assertTrue(toMain.hasMessages(0x100));
        // waitFor lets the queued message be handled, and handling it sets the bitmap.
        waitFor(() -> showsGreen(copy));
        // A drawable that is no bitmap is drawn as it is.
        copy.layout(0, 0, 8, 8);
        copy.setImageDrawable(new ColorDrawable(Color.RED));
        // onDraw is called directly on a canvas backed by an 8x8 bitmap. The test only requires
        // that a ColorDrawable can be drawn without an exception.
        ReflectionHelpers.callInstanceMethod(copy, "onDraw",
                ReflectionHelpers.ClassParameter.from(Canvas.class, new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))));

        UserTable stored = UserTable.getUserByUid(uid);
        assertEquals("小枕", stored.getNick());
        assertEquals(icon, stored.getIcon());

        // Push registration waits for the permissions the app asks for; the user allows them.
        assertArrayEquals(PUSH_PERMISSIONS, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        assertNull(server.deviceTokenOf(uid));
        // Permissions are granted in the shadow application first, so checks made inside the
        // callback pass. The callback then gets the request's own code and an all-granted result
        // for each permission.
        shadowOf(app).grantPermissions(PUSH_PERMISSIONS);
        int[] granted = new int[PUSH_PERMISSIONS.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode, PUSH_PERMISSIONS, granted);
        waitFor(() -> server.deviceTokenOf(uid) != null && !server.deviceTokenOf(uid).isEmpty());
        // settle lets any remaining queued work run, so a second upload would be counted before
        // the test asserts there was exactly one.
        settle();
        assertEquals("registered once", 1, server.deviceTokenUploadsOf(uid));
    }

    @Test
    public void expiredSessionShowsTheServerMessageAndKeepsTheStoredProfile() throws Exception {
        UserTable user = signIn(PHONE, "abc123");
        // Saving an unknown token makes the server reject the profile request that the main screen
        // makes.
        user.setToken("expired");
        user.save();
        final Activity main = launch(MainActivity_.class, new Intent(app, MainActivity_.class));
        waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // The nickname stays null because the failed request stores nothing. The account text
        // still comes from the stored phone number.
        assertNull(UserTable.getUserByUid(user.getUid()).getNick());
        assertEquals(PHONE, text(main, R.id.accountTv));
    }
}
