/*
 * Password-reset screen: the user enters a phone number, requests a code, then submits the code
 * with a new password. Code requests and the 60-second button countdown follow the same
 * flag-and-handler pattern as registration. A successful reset chains straight into a login with
 * the same phone and password, and the progress dialog opened for the reset stays up until that
 * login finishes. Login success saves the user with an AES-encoded password, opens the main screen
 * and finishes this activity. Any login failure closes the dialog, shows a message and calls
 * Activitystack.finishOther. Clicks are routed through onClick rather than annotations.
 */
package com.bradavan.smartpillow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.bradavan.smartpillow.R;
import com.bradavan.smartpillow.SmartPillowApplication;
import com.bradavan.smartpillow.db.UserTable;
import com.bradavan.smartpillow.dialog.NetworkProgressDialog;
import com.bradavan.smartpillow.http.PostGetVCode;
import com.bradavan.smartpillow.http.PostResetPassword;
import com.bradavan.smartpillow.http.PostUserLogin;
import com.bradavan.smartpillow.utils.AES256Cipher;
import com.bradavan.smartpillow.utils.Activitystack;
import com.bradavan.smartpillow.utils.PatternUtils;
import com.bradavan.smartpillow.utils.ToastUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener itself; init attaches it to the back, code and submit views, and
 * onClick dispatches by view id.
 */
@EActivity(R.layout.activity_reset_password)
public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private static final int WHAT_CAPTCHA_TIME = 0x100;
    private static final int DELAY_CAPTCHA_TIME = 1000;
    /**
     * Starts at 0 and is set to 60 by a successful code response before the first tick is posted.
     */
    private int mCaptchaTime;

    @ViewById(R.id.back_iv)
    ImageView mVBack;
    @ViewById(R.id.title_text)
    TextView mTitleTV;
    @ViewById(R.id.username)
    EditText mVUserName;
    @ViewById(R.id.reset_captcha)
    EditText mVCaptcha;
    @ViewById(R.id.captchaBt)
    TextView mVGetCaptcha;
    @ViewById(R.id.new_password)
    EditText mVPassword;
    @ViewById(R.id.commit)
    TextView mVComplete;

    private NetworkProgressDialog mVProgressDialog;

    /**
     * Clears the in-flight flag and the dialog first, so a null, malformed or rejected response
     * still allows a new request. errcode 0 disables the button and starts the countdown; other
     * codes show the server's errmsg.
     */
    private Listener<JSONObject> mCaptchaListener = new Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
            captchaGetting = false;
            closeProgressDialog();
            if (response == null) {
                ToastUtils.showToast("网络繁忙，请稍后再试");
                return;
            }
            try {
                int result = response.getInt("errcode");
                if (result == 0) {
                    mVGetCaptcha.setEnabled(false);
                    mCaptchaTime = 60;
                    mVGetCaptcha.setText(getCaptchaTimeText(mCaptchaTime));
                    mHandler.sendEmptyMessageDelayed(WHAT_CAPTCHA_TIME, DELAY_CAPTCHA_TIME);
                    ToastUtils.showToast("验证码获取成功");
                } else {
                    String errmsg = response.getString("errmsg");
                    ToastUtils.showToast(errmsg);
                    return;
                }
            } catch (Throwable e) {
                ToastUtils.showToast("网络繁忙，请稍后再试");
            }

        }
    };

    /**
     * Each tick decrements and reposts while the count is positive. From 60, labels run 59 to 1,
     * and the 60th tick hits 0, re-enables the button and restores its text.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WHAT_CAPTCHA_TIME) {
                mCaptchaTime--;
                if (mCaptchaTime > 0) {
                    mVGetCaptcha.setText(getCaptchaTimeText(mCaptchaTime));
                    mHandler.sendEmptyMessageDelayed(WHAT_CAPTCHA_TIME, DELAY_CAPTCHA_TIME);
                } else {
                    mVGetCaptcha.setEnabled(true);
                    mVGetCaptcha.setText(getString(R.string.get_captcha));
                }
            }
        }

    };

    /**
     * Set before a code request and cleared in both code callbacks; postCaptcha returns early
     * while it is true.
     */
    private boolean captchaGetting = false;
    private String titleString;
    /**
     * No connection and timeout get their own messages, any other non-null error gets the generic
     * one, and a null error only clears the flag and dialog.
     */
    private ErrorListener mCaptchaErrorListener = new ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            captchaGetting = false;
            closeProgressDialog();
            if (error instanceof NoConnectionError) {
                ToastUtils.showToast("网络异常，请检查网络是否可用");
            } else if (error instanceof TimeoutError) {
                ToastUtils.showToast("请求超时，请检查网络是否可用");
            } else {
                if (error != null) {
                    ToastUtils.showToast("网络繁忙，请稍后再试");
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs after views are bound; without these three setOnClickListener calls onClick would never
     * fire.
     */
    @AfterViews
    public void init() {
        titleString = getString(R.string.forget_password);
        mTitleTV.setText(titleString);
        mVBack.setOnClickListener(this);
        mVGetCaptcha.setOnClickListener(this);
        mVComplete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.back_iv:
                finish();
                break;
            case R.id.commit:
                postComplete();
                break;
            case R.id.captchaBt:
                postCaptcha();
                break;
            default:
                break;
        }
    }

    /**
     * Closes any current dialog before creating one, so at most one is shown.
     */
    private void showProgressDialog(String text) {
        closeProgressDialog();
        mVProgressDialog = new NetworkProgressDialog(this, true, false);
        mVProgressDialog.setProgressText(text);
        mVProgressDialog.show();
    }

    /**
     * The field is nulled even when the dialog was not showing, so later checks always see a clean
     * state.
     */
    private void closeProgressDialog() {
        if (mVProgressDialog != null && mVProgressDialog.isShowing()) {
            mVProgressDialog.cancel();
        }
        mVProgressDialog = null;
    }

    /**
     * Checks run in order: pending request, empty phone, phone pattern; each failure shows a toast
     * and returns before the flag is set.
     */
    private void postCaptcha() {
        if (captchaGetting) {
            return;
        }
        String userName = mVUserName.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            ToastUtils.showToast(R.string.input_phone_please);
            return;
        }
        boolean isPhone = PatternUtils.isPhone(userName);
        if (!isPhone) {
            ToastUtils.showToast(R.string.input_correct_phone);
            return;
        }
        captchaGetting = true;
        showProgressDialog("正在获取验证码...");
        PostGetVCode postGetResetVCode = new PostGetVCode(this, userName, "2");
        postGetResetVCode.setErrorListener(mCaptchaErrorListener);
        postGetResetVCode.setListener(mCaptchaListener);
        postGetResetVCode.execute();
    }

    /**
     * Example: with a count of 12 it returns the get_again string followed by "(12)".
     */
    private String getCaptchaTimeText(int time) {
        return getString(R.string.get_again) + "(" + time + ")";
    }

    /**
     * Validates phone (trimmed), then code, then password presence and letters-or-digits format,
     * stopping at the first failure. The dialog opened here is closed by the reset callbacks on
     * failure, or by the login callbacks after a successful reset.
     */
    private void postComplete() {
        String userName = mVUserName.getText().toString().trim();
        String password = mVPassword.getText().toString();
        String vcode = mVCaptcha.getText().toString();
        if (TextUtils.isEmpty(userName)) {
            ToastUtils.showToast(R.string.input_phone_please);
            return;
        }
        boolean isPhone = PatternUtils.isPhone(userName);
        if (!isPhone) {
            ToastUtils.showToast(R.string.input_correct_phone);
            return;
        }

        if (TextUtils.isEmpty(vcode)) {
            ToastUtils.showToast(R.string.please_input_captcha);
            return;
        }

        if (TextUtils.isEmpty(password)) {
            ToastUtils.showToast(R.string.input_password_please);
            return;
        }
        if (!PatternUtils.isCharacterByLetterOrNumber(password)) {
            ToastUtils.showToast(R.string.password_format_incorrect);
            return;
        }
        showProgressDialog("正在提交...");
        PostResetPassword postResetPassword = new PostResetPassword(this, userName, password, vcode);
        postResetPassword.setErrorListener(mResetErrorListener);
        postResetPassword.setListener(mResetListener);
        postResetPassword.execute();

    }

    /**
     * On success the dialog is deliberately left open and postLogin starts; every other outcome
     * (null response, non-zero errcode, JSON error) reaches the closeProgressDialog at the end.
     */
    private Listener<JSONObject> mResetListener = new Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            if (response == null) {
                ToastUtils.showToast("网络繁忙，请稍后再试");
                closeProgressDialog();
                return;
            }
            try {
                int result = response.getInt("errcode");
                if (result == 0) {//找回密码成功
                    // The return skips the closeProgressDialog below, so the dialog keeps showing
                    // while the login runs.
                    postLogin();
                    return;
                } else {
                    String errmsg = response.getString("errmsg");
                    ToastUtils.showToast(errmsg);
                }
            } catch (JSONException e) {
                ToastUtils.showToast("网络繁忙，请稍后再试");
            }
            closeProgressDialog();
        }
    };

    /**
     * Unlike the code error listener, this one shows the generic message even when error is null.
     */
    private ErrorListener mResetErrorListener = new ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            closeProgressDialog();
            if (error instanceof NoConnectionError) {
                ToastUtils.showToast("网络异常，请检查网络是否可用");
            } else if (error instanceof TimeoutError) {
                ToastUtils.showToast("请求超时，请检查网络是否可用");
            } else {
                ToastUtils.showToast("网络繁忙，请稍后再试");
            }
        }
    };

    /**
     * Reads phone and password from the fields again and repeats the empty and pattern checks. It
     * opens no dialog of its own and relies on the one from postComplete, which the login
     * callbacks close.
     */
    private void postLogin() {
        String userName = mVUserName.getText().toString().trim();
        String password = mVPassword.getText().toString();
        if (TextUtils.isEmpty(userName)) {
            ToastUtils.showToast(R.string.input_phone_please);
            return;
        }
        boolean isPhone = PatternUtils.isPhone(userName);
        if (!isPhone) {
            ToastUtils.showToast(R.string.input_correct_phone);
            return;
        }

        if (TextUtils.isEmpty(password)) {
            ToastUtils.showToast(R.string.input_password_please);
            return;
        }
        PostUserLogin postUserLogin = new PostUserLogin(this, userName, password);
        postUserLogin.setErrorListener(mLoginErrorListener);
        postUserLogin.setListener(mLoginListener);
        postUserLogin.execute();
    }

    /**
     * Only errcode 0 with a data object holding uid, token and time reaches loginSuccess. A null
     * response, any other errcode or any exception while parsing falls through to loginFailed, and
     * the server's errmsg is not shown.
     */
    private Listener<JSONObject> mLoginListener = new Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            if (response == null) {
                loginFailed();
                return;
            }
            try {
                int result = response.getInt("errcode");
                if (result == 0) {
                    JSONObject data = response.getJSONObject("data");
                    String uid = data.getString("uid");
                    String token = data.getString("token");
                    Long time = data.getLong("time");
                    loginSuccess(uid, token, time);
                    return;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            loginFailed();
        }
    };

    /**
     * Every login error, whatever its type, is handled as loginFailed; the reset itself has
     * already succeeded by this point.
     */
    private ErrorListener mLoginErrorListener = new ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            loginFailed();
        }
    };

    /**
     * Reuses the stored row for the uid or creates one; if password encoding throws, the password
     * is saved as null. The dialog is closed and the user set as current before the main screen
     * starts, then this activity finishes itself.
     */
    private void loginSuccess(String uid, String token, long time) {
        String userName = mVUserName.getText().toString().trim();
        String password = mVPassword.getText().toString();
        UserTable currentUser = UserTable.getUserByUid(uid);
        if (currentUser == null) {
            currentUser = new UserTable();
        }
        currentUser.setUid(uid);
        currentUser.setUserName(userName);
        currentUser.setType(1);
        try {
            currentUser.setPassword(AES256Cipher.AES_Encode(password));
        } catch (Exception e) {
            e.printStackTrace();
            currentUser.setPassword(null);
        }
        currentUser.setToken(token);
        currentUser.save();
        closeProgressDialog();
        ToastUtils.showToast(R.string.find_password_success);
        SmartPillowApplication.getInstance().setCurrentUser(currentUser);
        Intent deviceIntent = new Intent(this, MainActivity_.class);
        startActivity(deviceIntent);
        finish();
    }

    /**
     * The reset succeeded but automatic login did not, so the toast is the
     * find_password_success_to_login message. LoginActivity's simple name is passed to
     * Activitystack.finishOther, and this method does not call finish itself.
     */
    private void loginFailed() {
        closeProgressDialog();
        ToastUtils.showToast(R.string.find_password_success_to_login);
        Activitystack.finishOther(LoginActivity.class.getSimpleName());
    }

    /**
     * Drops any pending countdown tick so the handler does not update the button after
     * destruction; init never adds this activity to Activitystack, so nothing is removed from it
     * here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeMessages(WHAT_CAPTCHA_TIME);
    }

}
