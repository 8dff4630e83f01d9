package com.bradavan.smartpillow;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.bradavan.smartpillow.activity.LoginActivity_;
import com.bradavan.smartpillow.activity.MainActivity_;
import com.bradavan.smartpillow.activity.RegisterActivity_;
import com.bradavan.smartpillow.activity.ResetPasswordActivity_;
import com.bradavan.smartpillow.activity.WelcomeActivity;
import com.bradavan.smartpillow.db.UserTable;
import com.bradavan.smartpillow.utils.AES256Cipher;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register, log in, reset password, and the checks and error paths they rest on. */
public class AccountTest extends AppTestSupport {

    /**
     * An eleven-digit number that passes every field check. It is also the key for the server's
     * lookups of code, uid, token and password.
     */
    private static final String PHONE = "13812345678";
    /**
     * The toast the screens show when a request fails because nothing answers at the server
     * address.
     */
    private static final String NETWORK = "网络异常，请检查网络是否可用";

    /** The launcher screen, then the screen its button with the given id opens. */
    private Activity fromWelcome(int button) throws Exception {
        // Settling after launch lets the welcome screen's start-up work finish before the tap, so
        // the click reaches a ready screen.
        Activity welcome = launch(WelcomeActivity.class, new Intent(app, WelcomeActivity.class));
        settle();
        welcome.findViewById(button).performClick();
        // follow fails with an AssertionError if the tap started no activity.
        return follow(welcome);
    }

    /**
     * Arguments alternate view id and text, so the array must have an even length and every id
     * must name an EditText. An odd length throws on the missing text.
     */
    private static void fill(Activity screen, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) screen.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    /**
     * Clicks go through performClick, so the screen's own listener and its checks run exactly as
     * they do for a tap.
     */
    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /**
     * Returns null after ShadowToast.reset() until a new toast appears, so a stale toast cannot
     * satisfy a later check.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static void waitForToast(String text) throws Exception {
        // Compares as text.equals(toast()), so a null from a reset toast list simply keeps
        // waiting.
        waitFor(() -> text.equals(toast()));
    }

    /**
     * Joins the enabled state and the label into one string, e.g. "disabled 重新获取(60)", so one
     * assertEquals checks both.
     */
    private static String captchaText(Activity screen, int id) {
        TextView button = screen.findViewById(id);
        return (button.isEnabled() ? "enabled " : "disabled ") + button.getText();
    }

    /**
     * The stored password must be AES256Cipher.AES_Encode of the plain text, read by reflection.
     * The uid and token must be the ones the server issued, and the application's current user
     * must carry the same uid.
     */
    private void assertStoredUser(String password) throws Exception {
        UserTable user = UserTable.getCurrentUser();
        assertEquals(server.uidOf(PHONE), user.getUid());
        assertEquals(PHONE, user.userName);
        assertEquals(AES256Cipher.AES_Encode(password), ReflectionHelpers.getField(user, "password"));
        assertEquals(server.tokenOf(user.getUid()), user.getToken());
        assertEquals(user.getUid(), app.getCurrentUser().getUid());
    }

    @Test
    public void registerFromWelcome() throws Exception {
        // Reaches registration the way a user does, from the launcher screen's register button,
        // rather than launching it directly.
        Activity register = fromWelcome(R.id.loginup_btn);
        assertTrue(register instanceof RegisterActivity_);
        fill(register, R.id.username, PHONE);
        click(register, R.id.get_captcha);
        waitForToast("验证码获取成功");
        // Right after a successful request the button is disabled and shows the full 60-second
        // count, before any time has passed.
        assertEquals("disabled 重新获取(60)", captchaText(register, R.id.get_captcha));

        // Uses the code the server actually issued for the number, so the confirm step passes the
        // server's captcha check.
        fill(register, R.id.captcha, server.lastCode(PHONE), R.id.password, "abc123");
        click(register, R.id.confirm_bt);
        waitFor(() -> app.getCurrentUser() != null);
        assertEquals("abc123", server.passwordOf(PHONE));
        assertStoredUser("abc123");
        assertEquals(1, UserTable.getCurrentUser().type);
        // A successful registration must finish this screen and start the main screen; follow then
        // launches whatever it started.
        assertTrue(register.isFinishing());
        assertTrue(follow(register) instanceof MainActivity_);
    }

    @Test
    public void loginFromWelcome() throws Exception {
        // The account must exist on the server first, because login only checks credentials
        // against it.
        server.addAccount(PHONE, "pass99");
        Activity login = fromWelcome(R.id.login_btn);
        assertTrue(login instanceof LoginActivity_);
        fill(login, R.id.user_et, PHONE, R.id.pwd_et, "pass99");
        click(login, R.id.btn_login);
        waitFor(() -> app.getCurrentUser() != null);
        assertStoredUser("pass99");
        assertTrue(follow(login) instanceof MainActivity_);
    }

    @Test
    public void resetPasswordFromLogin() throws Exception {
        server.addAccount(PHONE, "old111");
        Activity login = fromWelcome(R.id.login_btn);
        // The forget-password link starts the reset screen from login; follow launches it.
        click(login, R.id.tv_forget);
        Activity reset = follow(login);
        assertTrue(reset instanceof ResetPasswordActivity_);
        fill(reset, R.id.username, PHONE);
        click(reset, R.id.captchaBt);
        waitForToast("验证码获取成功");
        assertEquals("disabled 重新获取(60)", captchaText(reset, R.id.captchaBt));

        fill(reset, R.id.reset_captcha, server.lastCode(PHONE), R.id.new_password, "new222");
        click(reset, R.id.commit);
        waitFor(() -> app.getCurrentUser() != null);
        assertEquals("new222", server.passwordOf(PHONE));
        // Read after the current user is set, so the success toast has had time to appear.
        assertEquals("密码重置成功", toast());
        assertStoredUser("new222");
        assertTrue(follow(reset) instanceof MainActivity_);
    }

    /** Each field check in the code's order stops before any request: nothing reaches the server. */
    @Test
    public void fieldChecksInOrder() throws Exception {
        // All three screens are launched up front, one at a time. Fields keep their text between
        // rows, so each row changes only what it lists and builds on the row before.
        Activity register = launch(RegisterActivity_.class, new Intent(app, RegisterActivity_.class));
        // A row holds the expected toast, the button to tap, then id/text pairs. Row three clears
        // the phone while filling the code and password, so the empty-phone check is the one that
        // fires on confirm.
        Object[][] registerCases = {
                {"请输入手机号", R.id.get_captcha},
                {"请输入正确的手机号", R.id.get_captcha, R.id.username, "1381234567"},
                {"请输入手机号", R.id.confirm_bt, R.id.username, "", R.id.captcha, "1234", R.id.password, "abc123"},
                {"请输入正确的手机号", R.id.confirm_bt, R.id.username, "23812345678"},
                {"请输入验证码", R.id.confirm_bt, R.id.username, PHONE, R.id.captcha, ""},
                {"请输入密码", R.id.confirm_bt, R.id.captcha, "1234", R.id.password, ""},
                {"密码只能由字母或数字组成", R.id.confirm_bt, R.id.password, " abc123"},
        };
        // The first login row leaves the account field empty, so the account prompt fires even
        // though a password is filled.
        Activity login = launch(LoginActivity_.class, new Intent(app, LoginActivity_.class));
        Object[][] loginCases = {
                {"请输入账号", R.id.btn_login, R.id.pwd_et, "pass99"},
                {"请输入正确的手机号", R.id.btn_login, R.id.user_et, "1381234567x"},
                {"请输入密码", R.id.btn_login, R.id.user_et, PHONE, R.id.pwd_et, ""},
        };
        // The second reset row leaves the code field empty while the phone and password are valid,
        // so only the code check can fail.
        Activity reset = launch(ResetPasswordActivity_.class, new Intent(app, ResetPasswordActivity_.class));
        Object[][] resetCases = {
                {"请输入正确的手机号", R.id.captchaBt, R.id.username, "12812345678"},
                {"请输入验证码", R.id.commit, R.id.username, PHONE, R.id.new_password, "abc123"},
                {"请输入密码", R.id.commit, R.id.reset_captcha, "1234", R.id.new_password, ""},
                {"密码只能由字母或数字组成", R.id.commit, R.id.new_password, "abc_123"},
        };
        Activity[] screens = {register, login, reset};
        Object[][][] cases = {registerCases, loginCases, resetCases};
        for (int s = 0; s < screens.length; s++) {
            for (Object[] c : cases[s]) {
                // Clearing toasts first means a tap that shows no toast leaves toast() null and
                // fails the assertion, rather than matching the row before.
                ShadowToast.reset();
                // Elements from index 2 onward are the id/text pairs. Index 0 is the expected
                // toast and index 1 is the button.
                fill(screens[s], java.util.Arrays.copyOfRange(c, 2, c.length));
                click(screens[s], (Integer) c[1]);
                settle();
                assertEquals(c[0], toast());
            }
        }
        // No code, no account and no user prove that every rejected tap stopped before a request
        // was sent.
        assertNull(server.lastCode(PHONE));
        assertNull(server.uidOf(PHONE));
        assertNull(app.getCurrentUser());
    }

    /** The server's refusals are shown as its errmsg; nothing is stored and no screen opens. */
    @Test
    public void serverErrorsShowTheirErrmsg() throws Exception {
        // The existing account gives three refusals: a wrong password, a number already
        // registered, and a code that was never issued.
        server.addAccount(PHONE, "pass99");
        Activity login = launch(LoginActivity_.class, new Intent(app, LoginActivity_.class));
        fill(login, R.id.user_et, PHONE, R.id.pwd_et, "wrong1");
        click(login, R.id.btn_login);
        waitForToast("用户名或密码错误");

        Activity register = launch(RegisterActivity_.class, new Intent(app, RegisterActivity_.class));
        fill(register, R.id.username, PHONE);
        click(register, R.id.get_captcha);
        waitForToast("该手机号已注册");
        // After a refused code request the button keeps its original label and stays enabled, so
        // no countdown started.
        assertEquals("enabled 获取验证码", captchaText(register, R.id.get_captcha));

        Activity reset = launch(ResetPasswordActivity_.class, new Intent(app, ResetPasswordActivity_.class));
        fill(reset, R.id.username, PHONE, R.id.reset_captcha, "0000", R.id.new_password, "new222");
        click(reset, R.id.commit);
        waitForToast("验证码错误");
        // The password on the server is unchanged and nothing is stored locally or opened as a
        // screen. getNextStartedActivity here checks the application's queue of started
        // activities.
        assertEquals("pass99", server.passwordOf(PHONE));
        assertNull(app.getCurrentUser());
        assertNull(UserTable.getCurrentUser());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** No server: the network toast, and a captcha tap after the failure is sent again. */
    @Test
    public void noConnectionShowsNetworkToast() throws Exception {
        // Both screens are built while the server still runs; only the requests made after stop()
        // find nothing listening.
        Activity login = launch(LoginActivity_.class, new Intent(app, LoginActivity_.class));
        Activity register = launch(RegisterActivity_.class, new Intent(app, RegisterActivity_.class));
        server.stop();
        fill(login, R.id.user_et, PHONE, R.id.pwd_et, "pass99");
        click(login, R.id.btn_login);
        waitForToast(NETWORK);

        fill(register, R.id.username, PHONE);
        // Two taps in a row must each give the network toast, so the first failure must leave the
        // button usable.
        for (int attempt = 1; attempt <= 2; attempt++) {
            ShadowToast.reset();
            click(register, R.id.get_captcha);
            waitForToast(NETWORK);
        }
        assertEquals("enabled 获取验证码", captchaText(register, R.id.get_captcha));
        assertNull(app.getCurrentUser());
    }

    /** The captcha button counts down once a second and is enabled again after 60 s. */
    @Test
    public void captchaCountdownReenablesButton() throws Exception {
        // Registration uses a second, unregistered number while reset uses the existing account,
        // so both code requests can succeed in the same test.
        server.addAccount(PHONE, "old111");
        Activity register = launch(RegisterActivity_.class, new Intent(app, RegisterActivity_.class));
        Activity reset = launch(ResetPasswordActivity_.class, new Intent(app, ResetPasswordActivity_.class));
        fill(register, R.id.username, "13900001111");
        click(register, R.id.get_captcha);
        // Waits for both the issued code and the toast, then clears the toast so the reset
        // screen's own success toast is the one awaited next.
        waitFor(() -> server.lastCode("13900001111") != null && "验证码获取成功".equals(toast()));
        ShadowToast.reset();
        fill(reset, R.id.username, PHONE);
        click(reset, R.id.captchaBt);
        waitForToast("验证码获取成功");
        // After 1.1 s both buttons show 59. Two timers running at once each tick on their own
        // button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("disabled 重新获取(59)", captchaText(register, R.id.get_captcha));
        assertEquals("disabled 重新获取(59)", captchaText(reset, R.id.captchaBt));
        // After 41.1 s in all, both are still disabled; after 71.1 s, which is past the 60-second
        // count, both are enabled again with the original label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertFalse(register.findViewById(R.id.get_captcha).isEnabled() || reset.findViewById(R.id.captchaBt).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("enabled 获取验证码", captchaText(register, R.id.get_captcha));
        assertEquals("enabled 获取验证码", captchaText(reset, R.id.captchaBt));
    }
}
