/*
 * Tests the profile screen, ProduceActivity_, against the test server and the local UserTable. The
 * first test opens each wheel picker in its popup and drags it like a finger, then checks the
 * server and the screen for sex, birth month and weight. The second test sets the avatar three
 * ways: from the camera, from the album picker, and from the camera folder when external storage
 * is unmounted. Each image is cropped in ClipActivity and uploaded, and the test checks the
 * upload's colour and which photos stay in the media store. The third test runs the nickname and
 * password screens through their local checks, a wrong old password, and a successful change that
 * leads to login.
 */
package com.bradavan.smartpillow;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.bradavan.smartpillow.activity.ChangePwdActivity_;
import com.bradavan.smartpillow.activity.ClipActivity;
import com.bradavan.smartpillow.activity.LoginActivity_;
import com.bradavan.smartpillow.activity.MainActivity_;
import com.bradavan.smartpillow.activity.NickNameActivity_;
import com.bradavan.smartpillow.activity.PhotoSingleSelectionActivity;
import com.bradavan.smartpillow.activity.ProduceActivity_;
import com.bradavan.smartpillow.db.UserTable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Calendar;

import stubs.graphics.ShadowBitmapFactoryFiles;
import stubs.media.MediaStoreProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile screen — wheels, avatar from camera and album, nickname, password. */
@Config(shadows = ShadowBitmapFactoryFiles.class)
public class ProfileTest extends AppTestSupport {
    /**
     * Used to sign in and as the key under which the server keeps the password checked at the end.
     */
    private static final String PHONE = "13800138000";

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Drags the wheel by the given number of items (up = later items), as a finger would. */
    private static void drag(WheelPicker wheel, int items) {
        // The wheel is measured with no limits so it reports its natural height. That height
        // divided by five is taken as one item. For example, a measured height of 250 gives items
        // of 50, and a drag of 4 moves the finger from y 500 up to 300.
        wheel.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int itemHeight = wheel.getMeasuredHeight() / 5;
        // All three events carry the same time t, and x stays at 10 so only vertical movement is
        // seen.
        long t = SystemClock.uptimeMillis();
        float y = 500;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y - items * itemHeight, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y - items * itemHeight, 0));
    }

    /**
     * The popup is read right after the click, since getLatestPopupWindow returns the most recent
     * popup shown. It must therefore be the one this click opened.
     */
    private WheelPicker popupWheel(Activity profile, int clickId, int wheelId) {
        profile.findViewById(clickId).performClick();
        return (WheelPicker) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(wheelId);
    }

    @Test
    public void wheelsSaveSexBirthAndWeightOnServerAndLocally() throws Exception {
        final String uid = signIn(PHONE, "abc123").getUid();
        Activity main = launch(MainActivity_.class, new Intent(app, MainActivity_.class));
        main.findViewById(R.id.quit_layout).performClick();
        final Activity profile = follow(main);
        assertTrue(profile instanceof ProduceActivity_);
        assertEquals("个人信息", text(profile, R.id.title_text));

        // Dragging one item moves the sex wheel to its second entry. The test expects the server
        // to store 2 and the screen to show that entry's label.
        drag(popupWheel(profile, R.id.sex, R.id.wheelpicker), 1);
        waitFor(() -> server.sexOf(uid) == 2 && "女".equals(text(profile, R.id.sex_tv)));
        // Birth is still an empty string at this point, because only the sex wheel has been used.
        assertEquals("a birth never chosen is not stored", "", UserTable.getUserByUid(uid).getBirth());

        // The year wheel starts at the current year, and 30 items later is 30 years earlier. For a
        // current year Y, the server gets Y-30 with month 01, and the screen shows Y-30.01.
        int year = Calendar.getInstance().get(Calendar.YEAR) - 30;
        drag(popupWheel(profile, R.id.birth, R.id.year_wheelpicker), 30);
        waitFor(() -> (year + "-01").equals(server.birthOf(uid)) && text(profile, R.id.birth_tv).equals(year + ".01"));
        // The month wheel is in the same popup as the year wheel, which is still the latest popup.
        WheelPicker month = (WheelPicker) shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.month_wheelpicker);
        // Four items from month 01 is month 05, sent as year-05 and shown as year.05.
        drag(month, 4);
        waitFor(() -> (year + "-05").equals(server.birthOf(uid)) && text(profile, R.id.birth_tv).equals(year + ".05"));

        // Sixty-nine items along the weight wheel is expected to be 70. The server stores 70 and
        // the screen shows it followed by KG.
        drag(popupWheel(profile, R.id.weight, R.id.wheelpicker), 69);
        waitFor(() -> server.weightOf(uid) == 70 && "70KG".equals(text(profile, R.id.weight_tv)));
        UserTable stored = UserTable.getUserByUid(uid);
        assertEquals(70, stored.getWeight());
        assertEquals(2, stored.getSex());
        assertEquals(year + "-05", stored.getBirth());
    }

    /**
     * Writes a 400x400 solid-colour PNG. The try-with-resources closes the stream even if compress
     * fails.
     */
    private static void writeImage(OutputStream out, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream o = out) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    /**
     * Counts the rows in the external images table. In the avatar test the MediaStoreProvider
     * registered there answers this query.
     */
    private int imagesOnPhone() {
        try (Cursor c = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null)) {
            return c.getCount();
        }
    }

    /**
     * Compares only the centre pixel and allows up to 15 of difference in each of red, green and
     * blue, since JPEG shifts colours slightly; alpha is ignored. For example, a red of 240 is
     * near pure red (255), since the difference is 15.
     */
    private static boolean near(Bitmap bitmap, int color) {
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Math.abs(Color.red(pixel) - Color.red(color)) < 16 && Math.abs(Color.green(pixel) - Color.green(color)) < 16
                && Math.abs(Color.blue(pixel) - Color.blue(color)) < 16;
    }

    /**
     * Clicking the avatar opens a popup menu. The item is then taken from that latest popup.
     */
    private void clickAvatarMenu(Activity profile, int itemId) {
        profile.findViewById(R.id.icon).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(itemId).performClick();
    }

    /** Crops in ClipActivity as the profile screen asked, hands the result back, and waits for the new icon. */
    private String cropAndUpload(Activity profile, String uid, String oldIcon, int color) throws Exception {
        // This takes the crop request that the returned image started, which must be the latest
        // activity started for a result.
        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(ClipActivity.class.getName(), crop.intent.getComponent().getClassName());
        // ClipActivity is launched with the profile screen's own intent, so the crop really runs
        // instead of being faked.
        Activity clip = launch(ClipActivity.class, crop.intent);
        // The clip layout turns visible once the image is loaded; settle then lets that loading
        // work finish before Use is clicked.
        waitFor(() -> clip.findViewById(R.id.id_clipImageLayout).getVisibility() == View.VISIBLE);
        settle();
        ShadowToast.reset(); // the last upload's toast is not this one's
        clip.findViewById(R.id.use).performClick();
        assertTrue(clip.isFinishing());
        // The result is returned with the crop intent, so the profile screen sees its own request
        // code together with ClipActivity's result code and data.
        shadowOf(profile).receiveResult(crop.intent, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
        // The test waits for the server's icon to differ from oldIcon, and the first call passes
        // an empty string. It also waits for the upload's success toast.
        waitFor(() -> !oldIcon.equals(server.iconOf(uid)) && "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        String icon = server.iconOf(uid);
        assertEquals(icon, UserTable.getUserByUid(uid).getIcon());
        // The server's copy of the file is decoded, and its centre colour must still match the
        // photo after re-encoding.
        byte[] stored = server.uploadedFile(icon);
        Bitmap uploaded = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        assertTrue("the photo's colour, through JPEG", near(uploaded, color));
        final ImageView shown = profile.findViewById(R.id.produceicon);
        // Each poll advances the looper 100 ms so the new icon's image load can reach the
        // ImageView.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shown.getDrawable() instanceof BitmapDrawable
                    && near(((BitmapDrawable) shown.getDrawable()).getBitmap(), color);
        });
        return icon;
    }

    @Test
    public void avatarFromCameraAndFromAlbumIsCroppedUploadedAndStored() throws Exception {
        final String uid = signIn(PHONE, "abc123").getUid();
        // With external storage mounted, the camera branch asks the camera to write to an
        // EXTRA_OUTPUT URI.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity profile = launch(ProduceActivity_.class, new Intent(app, ProduceActivity_.class));

        // Camera: the camera app writes its photo where the app asked and answers RESULT_OK.
        MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // The provider is registered under MediaStore.AUTHORITY, so the app's media store inserts
        // and queries, and the helper counts, all go to it.
        clickAvatarMenu(profile, R.id.camera);
        ShadowActivity.PermissionsRequest ask = shadowOf(profile).getLastRequestedPermission();
        shadowOf(app).grantPermissions(ask.requestedPermissions);
        // An int array starts at zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
        // requested permission is reported as granted.
        profile.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[ask.requestedPermissions.length]);
        // The first call returns the most recent start for a result, and the second returns the
        // one started before it. That earlier start must not be a second capture intent.
        ShadowActivity.IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
        ShadowActivity.IntentForResult earlier = shadowOf(profile).getNextStartedActivityForResult();
        assertTrue("the grant opens the camera once", !MediaStore.ACTION_IMAGE_CAPTURE.equals(earlier.intent.getAction()));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // fileOf maps the output URI to a real file, where the red photo is written as the camera
        // app would.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeImage(new FileOutputStream(media.fileOf(output)), Color.RED);
        // With EXTRA_OUTPUT the photo is already at the URI, so the result carries no data intent.
        shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, null);
        String cameraIcon = cropAndUpload(profile, uid, "", Color.RED);
        // Zero images remain, so the camera photo's media store row was removed after the upload.
        assertEquals("the camera photo is deleted once uploaded", 0, imagesOnPhone());

        // Album: the picker lists the phone's images; tapping one returns its path.
        File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "blue.png");
        // Creates the public Pictures folder, which may not exist in the test file system, before
        // writing to it.
        picture.getParentFile().mkdirs();
        writeImage(new FileOutputStream(picture), Color.BLUE);
        // Registering the file with the provider lets the picker list it as the phone's only
        // image.
        media.addImage(picture);
        // The storage permission is granted in advance, so choosing Album opens the picker without
        // a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        clickAvatarMenu(profile, R.id.album);
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        Activity picker = launch(PhotoSingleSelectionActivity.class, pick.intent);
        // The picker's grid is taken as the first child of its content view.
        GridView grid = (GridView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // Position 0 is the only listed image. Clicking it sets the picker's result to that
        // image's path.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        shadowOf(profile).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        String albumIcon = cropAndUpload(profile, uid, cameraIcon, Color.BLUE);
        // One image remains, so the album's own picture was not deleted.
        assertEquals("album images are left alone", 1, imagesOnPhone());

        // No external storage: the newest photo in the camera's own folder is used and kept.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // Writes a green photo into DCIM/Camera, which this branch is expected to take as the
        // newest photo there.
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/green.png");
        photo.getParentFile().mkdirs();
        writeImage(new FileOutputStream(photo), Color.GREEN);
        clickAvatarMenu(profile, R.id.camera);
        // The camera request is answered with RESULT_OK and no data, as in the mounted case.
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        cropAndUpload(profile, uid, albumIcon, Color.GREEN);
        assertTrue("the camera folder's photo is left alone", photo.exists());
    }

    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    @Test
    public void nicknameAndPasswordAreChangedOnTheServer() throws Exception {
        final String uid = signIn(PHONE, "abc123").getUid();
        final Activity profile = launch(ProduceActivity_.class, new Intent(app, ProduceActivity_.class));

        profile.findViewById(R.id.nick).performClick();
        Activity nick = follow(profile);
        assertTrue(nick instanceof NickNameActivity_);
        // The spaces around the nickname are expected to be trimmed before it is saved on the
        // server and locally.
        type(nick, R.id.username, " 小枕 ");
        nick.findViewById(R.id.tv_save).performClick();
        waitFor(() -> "小枕".equals(server.nickOf(uid)) && "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("小枕", UserTable.getUserByUid(uid).getNick());
        assertEquals("小枕", text(profile, R.id.nick_tv));

        profile.findViewById(R.id.changepwd).performClick();
        Activity pwd = follow(profile);
        assertTrue(pwd instanceof ChangePwdActivity_);
        // The old and new passwords match here. That check runs first, before the new and confirm
        // passwords (which also differ) are compared.
        type(pwd, R.id.original_et, "new456");
        type(pwd, R.id.new_et, "new456");
        type(pwd, R.id.confirm_et, "new457");
        pwd.findViewById(R.id.commit).performClick();
        // The local check shows its toast at once, without a server call, so no waitFor is needed.
        assertEquals(pwd.getString(R.string.pwd_should_different), ShadowToast.getTextOfLatestToast());
        // With a different old password, the mismatch between new and confirm is now the first
        // check to fail.
        type(pwd, R.id.original_et, "wrong1");
        pwd.findViewById(R.id.commit).performClick();
        assertEquals(pwd.getString(R.string.newpwd_different_confirmpwd), ShadowToast.getTextOfLatestToast());
        type(pwd, R.id.confirm_et, "new456");
        pwd.findViewById(R.id.commit).performClick();
        // Now only the server can reject the request. It answers with a wrong-password toast and
        // the stored password stays unchanged.
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("abc123", server.passwordOf(PHONE));

        type(pwd, R.id.original_et, "abc123");
        pwd.findViewById(R.id.commit).performClick();
        waitFor(() -> "密码修改成功，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("new456", server.passwordOf(PHONE));
        // A successful change ends the session, and the next screen started is the login screen.
        assertEquals(LoginActivity_.class.getName(),
                shadowOf(pwd).getNextStartedActivity().getComponent().getClassName());
    }
}
