/*
 * Collects a phone-number username and a password, checks them, sends them with PostUserLogin, and
 * on success saves the user locally and opens the main screen. The login click calls postLogin,
 * which shows a progress dialog and registers a success and an error listener on the request. Both
 * callbacks close that dialog first, so mVProgressDialog is shared state between the request setup
 * and its replies. On errcode 0 the success listener passes the returned uid and token to
 * loginSuccess, which updates or creates the UserTable row, makes it the application's current
 * user and starts MainActivity_.
 */
package com.bradavan.smartpillow.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.bradavan.smartpillow.R;
import com.bradavan.smartpillow.SmartPillowApplication;
import com.bradavan.smartpillow.db.UserTable;
import com.bradavan.smartpillow.dialog.NetworkProgressDialog;
import com.bradavan.smartpillow.http.PostUserLogin;
import com.bradavan.smartpillow.utils.AES256Cipher;
import com.bradavan.smartpillow.utils.Activitystack;
import com.bradavan.smartpillow.utils.PatternUtils;
import com.bradavan.smartpillow.utils.ToastUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_login)
public class LoginActivity extends BaseActivity {
	
	
	@ViewById(R.id.title_text)
	TextView mTitleView;
	@ViewById(R.id.user_et)
	EditText mUsernameEt;
	@ViewById(R.id.pwd_et)
	EditText mPasswordEt;

	@Click(R.id.btn_login)
	void login() {
		postLogin();
	}
	
	@Click(R.id.tv_forget)
	void forget(){
		Intent resetPasswordIntent = new Intent(this, ResetPasswordActivity_.class);
		startActivity(resetPasswordIntent);
	}
	
	@AfterViews
	void init() {
		mTitleView.setText(R.string.login);
	}
	
	@Click(R.id.ly_back)
	void back(){
		finish();
	}

	private NetworkProgressDialog mVProgressDialog;

	/**
	 * An earlier dialog is cancelled and dropped before a new one is built, so repeated taps do
	 * not stack dialogs.
	 */
	private void showProgressDialog(String text) {
		closeProgressDialog();
		mVProgressDialog = new NetworkProgressDialog(this, true, false);
		mVProgressDialog.setProgressText(text);
		mVProgressDialog.show();
	}

	/**
	 * Works when the field is already null, and the field is cleared even if the dialog was no
	 * longer showing.
	 */
	private void closeProgressDialog() {
		if (mVProgressDialog != null && mVProgressDialog.isShowing()) {
			mVProgressDialog.cancel();
		}
		mVProgressDialog = null;
	}

	/**
	 * Checks run in order: empty username, then phone format, then empty password. Only the first
	 * failing check shows a toast, and no request is sent. The username is trimmed but the
	 * password is kept exactly as typed.
	 */
	private void postLogin() {
		String userName = mUsernameEt.getText().toString().trim();
		String password = mPasswordEt.getText().toString();
		if (TextUtils.isEmpty(userName)) {
			ToastUtils.showToast(R.string.input_account_please);
		} else {
			if (!PatternUtils.isPhone(userName)) {
				ToastUtils.showToast(R.string.input_correct_phone);
			} else if (TextUtils.isEmpty(password)) {
				ToastUtils.showToast(R.string.input_password_please);
			} else {
				showProgressDialog("正在登录...");
				PostUserLogin postUserLogin = new PostUserLogin(this, userName,
						password);
				postUserLogin.setErrorListener(mLoginErrorListener);
				postUserLogin.setListener(mLoginListener);
				postUserLogin.execute();
			}
		}
	}
	
	private Response.Listener<JSONObject> mLoginListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			closeProgressDialog();
			if (response == null) {
				ToastUtils.showToast(R.string.login_failed);
			} else {
				try {
					// Any errcode other than 0 shows the server's errmsg text. A missing key, or a
					// uid or token that is not a string, throws, and the catch turns that into the
					// generic login-failed toast.
					int result = response.getInt("errcode");
					if (result == 0) {
						JSONObject data = response.getJSONObject("data");
						String uid = (String) data.get("uid");
						String token = (String) data.get("token");
						 long time = data.getLong("time");
						loginSuccess(uid, token, time);
					} else {
						String errmsg = response.getString("errmsg");
						ToastUtils.showToast(errmsg);
					}
				} catch (Throwable e) {
					e.printStackTrace();
					ToastUtils.showToast(R.string.login_failed);
				}
			}
		}
	};

	/**
	 * NoConnectionError and TimeoutError each get their own fixed message; every other Volley
	 * error shows the generic login-failed string.
	 */
	private Response.ErrorListener mLoginErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			closeProgressDialog();
			if (error instanceof NoConnectionError) {
				ToastUtils.showToast("网络异常，请检查网络是否可用");
			} else if (error instanceof TimeoutError) {
				ToastUtils.showToast("请求超时，请检查网络是否可用");
			}else{
				ToastUtils.showToast(R.string.login_failed);
			}
		}
	};
	
	private void loginSuccess(String uid, String token, long time) {
		// The username and password are read again from the fields instead of being passed in, so
		// they are whatever the fields hold when the response arrives.
		String userName = mUsernameEt.getText().toString().trim();
		String password = mPasswordEt.getText().toString();
		// An existing row for this uid is reused, so logging in again updates it instead of adding
		// a second row.
		UserTable currentUser = UserTable.getUserByUid(uid);
		if(currentUser == null){
			currentUser = new UserTable();
		}
		currentUser.uid = uid;
		currentUser.userName = userName;
		currentUser.type = 1;
		// The password is stored encrypted; on failure the plain text is kept
		try {
			password = AES256Cipher.AES_Encode(password);
		} catch (Exception e) {
			e.printStackTrace();
		}
		currentUser.setPassword(password);
		currentUser.setToken(token);

		// The row is saved before it is handed to the application, and Activitystack.finishAll
		// runs before MainActivity_ is started.
		currentUser.save();
		SmartPillowApplication.getInstance().setCurrentUser(currentUser);
		Activitystack.finishAll();
		Intent deviceIntent = new Intent(this, MainActivity_.class);
		startActivity(deviceIntent);
	}
}
