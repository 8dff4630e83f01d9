/*
 * Registration screen: the user enters a phone number, requests a verification code, then submits
 * the code with a password. A code request is blocked while one is in flight by the captchaGetting
 * flag. A successful code request starts a 60-second countdown, driven by mHandler messages posted
 * every 1000 ms, which keeps the code button disabled. A successful registration returns uid and
 * token; registerSuccess saves the user with an AES-encoded password, makes it the current user,
 * finishes every stacked activity and opens the main screen. One shared progress dialog is opened
 * before each request and closed in each callback, and onDestroy removes this activity from
 * Activitystack and drops any pending countdown tick.
 */
package com.bradavan.smartpillow.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.EditText;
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
import com.bradavan.smartpillow.http.PostUserRegister;
import com.bradavan.smartpillow.utils.AES256Cipher;
import com.bradavan.smartpillow.utils.Activitystack;
import com.bradavan.smartpillow.utils.PatternUtils;
import com.bradavan.smartpillow.utils.ToastUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_register)
public class RegisterActivity extends BaseActivity {

    @ViewById(R.id.title_text)
    TextView mTitleTv;
    @ViewById(R.id.username)
    EditText mUserName;
    @ViewById(R.id.captcha)
    EditText mCaptcha;
    @ViewById(R.id.password)
    EditText mPassword;
    @ViewById(R.id.get_captcha)
    TextView mCaptchaBt;
    /**
     * Holds at most one dialog, because showProgressDialog closes any existing one before creating
     * another.
     */
    private NetworkProgressDialog mVProgressDialog;
    /**
     * Message code for one countdown tick; each tick is posted DELAY_CAPTCHA_TIME (1000 ms) after
     * the previous one.
     */
    private static final int WHAT_CAPTCHA_TIME = 0x100;
    private static final int DELAY_CAPTCHA_TIME = 1000;
    /**
     * Seconds left before the code button is re-enabled; reset to 60 on every successful code
     * response.
     */
    private int mCaptchaTime = 60;
    /**
     * Set just before a code request and cleared first thing in both code callbacks, so taps while
     * a request is pending are ignored but a failure still allows a retry.
     */
    private boolean captchaGetting = false;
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
                // An errcode of 0 means the code was sent; any other value shows the server's
                // errmsg, and a missing or non-integer field falls into the catch below.
                int result = (Integer) response.get("errcode");
                if (result == 0) {
                    // The button is disabled before the first tick so no second request can start
                    // during the countdown; the label shows 60 at once and the first decrement
                    // comes one second later.
                    mCaptchaBt.setEnabled(false);
                    mCaptchaTime = 60;
                    mCaptchaBt.setText(getCaptchaTimeText(mCaptchaTime));
                    mHandler.sendEmptyMessageDelayed(WHAT_CAPTCHA_TIME,
                            DELAY_CAPTCHA_TIME);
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
     * Countdown loop: each tick decrements and reposts itself while the count stays positive.
     * Starting from 60, ticks show 59 down to 1, and the 60th tick reaches 0, re-enables the
     * button and restores its label, about 60 seconds after the code arrived.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WHAT_CAPTCHA_TIME) {
                mCaptchaTime--;
                if (mCaptchaTime > 0) {
                    mCaptchaBt.setText(getCaptchaTimeText(mCaptchaTime));
                    mHandler.sendEmptyMessageDelayed(WHAT_CAPTCHA_TIME,
                            DELAY_CAPTCHA_TIME);
                } else {
                    mCaptchaBt.setEnabled(true);
                    mCaptchaBt.setText(getString(R.string.get_captcha));
                }
            }
        }

    };
    /**
     * Clears the in-flight flag and the dialog, then picks a message by error type: no connection
     * and timeout get their own text, any other non-null error gets the generic text, and a null
     * error shows nothing.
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

    /**
     * On errcode 0 the response must hold a data object with uid, token and time; if any is
     * missing, getJSONObject or getString throws JSONException and the register_failed toast is
     * shown instead.
     */
    private Listener<JSONObject> mListener = new Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            closeProgressDialog();
            if (response == null) {
                ToastUtils.showToast(R.string.register_failed);
                return;
            }
            try {

                int result = response.getInt("errcode");
                if (result == 0) {// 注册成功
                    JSONObject data = response.getJSONObject("data");
                    String uid = data.getString("uid");
                    String token = data.getString("token");
                    Long time = data.getLong("time");
                    registerSuccess(uid, token, time);
                } else {
                    String errmsg = response.getString("errmsg");
                    ToastUtils.showToast(errmsg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtils.showToast(R.string.register_failed);
            }
        }

    };
    private ErrorListener mErrorListener = new ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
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

    /**
     * Adding this activity to Activitystack lets Activitystack.finishAll in registerSuccess close
     * it along with the rest of the stack.
     */
    @AfterViews
    public void init() {
        mTitleTv.setText(R.string.register);
        Activitystack.addActivity(this);
    }

    @Click(R.id.back_iv)
    void back() {
        finish();
    }

    @Click(R.id.get_captcha)
    void getCaprCha() {
        postCaptcha();

    }

    @Click(R.id.confirm_bt)
    void register() {
        postRegister();
    }

    /**
     * The previous dialog is closed first so two dialogs never overlap when requests follow each
     * other.
     */
    private void showProgressDialog(String text) {
        closeProgressDialog();
        mVProgressDialog = new NetworkProgressDialog(this, true, false);
        mVProgressDialog.setProgressText(text);
        mVProgressDialog.show();
    }

    private void closeProgressDialog() {
        if (mVProgressDialog != null && mVProgressDialog.isShowing()) {
            mVProgressDialog.cancel();
        }
        // Cleared even when the dialog was not showing, so later calls always start from no
        // dialog.
        mVProgressDialog = null;
    }

    /**
     * Checks run in order: pending request, empty phone, phone pattern; each failure shows a toast
     * and returns without sending anything.
     */
    private void postCaptcha() {
        if (captchaGetting) {
            return;
        }
        String userName = mUserName.getText().toString().trim();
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
        PostGetVCode postGetVCode = new PostGetVCode(this, userName, "1");
        postGetVCode.setErrorListener(mCaptchaErrorListener);
        postGetVCode.setListener(mCaptchaListener);
        postGetVCode.execute();
    }

    /**
     * Builds the countdown label, e.g. with a count of 45 it returns the get_again string followed
     * by "(45)".
     */
    private String getCaptchaTimeText(int time) {
        return getString(R.string.get_again) + "(" + time + ")";
    }

    /**
     * Only the phone is trimmed; code and password are checked as typed. Checks run in order:
     * empty phone, phone pattern, empty code, empty password, letters-or-digits password. This
     * path has no in-flight guard, so every valid tap sends a new request.
     */
    private void postRegister() {
        String userName = mUserName.getText().toString().trim();
        String password = mPassword.getText().toString();
        String vcode = mCaptcha.getText().toString();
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
            ToastUtils.showToast(R.string.please_input_pwd);
            return;
        }
        if (!PatternUtils.isCharacterByLetterOrNumber(password)) {
            ToastUtils.showToast(R.string.password_format_incorrect);
            return;
        }
        showProgressDialog("正在注册...");
        PostUserRegister postUserRegister = new PostUserRegister(this, userName,
                password, vcode);
        postUserRegister.setErrorListener(mErrorListener);
        postUserRegister.setListener(mListener);
        postUserRegister.execute();
    }

    /**
     * Phone and password are read again from the fields at response time. An existing row for the
     * uid is reused, otherwise a new one is created; if encoding the password throws, the password
     * is saved as null and the rest of the user is still stored.
     */
    private void registerSuccess(String uid, String token, long time) {
        String userName = mUserName.getText().toString().trim();
        String password = mPassword.getText().toString();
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
        SmartPillowApplication.getInstance().setCurrentUser(currentUser);
        // finishAll runs before the main screen starts, so this screen and everything stacked
        // before it are closed and back does not return to them.
        Activitystack.finishAll();
        Intent deviceIntent = new Intent(RegisterActivity.this, MainActivity_.class);
        startActivity(deviceIntent);
    }

    /**
     * Removing the pending tick stops the countdown from touching the button after the activity is
     * destroyed; removing from Activitystack balances the add in init.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Activitystack.removeActivity(this);
        mHandler.removeMessages(WHAT_CAPTCHA_TIME);
    }
}
