/*
 * Lets the current user change their nickname. The save click trims and checks the input, returns
 * early if it matches the stored nick, and otherwise sends it with ChangeUserData. The nickName
 * field carries the submitted value from commit to the success callback, which writes it into the
 * current UserTable, saves the row and calls UserInfo.changeNickName. One NetworkProgressDialog in
 * mProgressDialog is shown by postSaveUserInfo and closed by whichever callback runs.
 */
package com.bradavan.smartpillow.activity;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.bradavan.smartpillow.R;
import com.bradavan.smartpillow.SmartPillowApplication;
import com.bradavan.smartpillow.bean.UserInfo;
import com.bradavan.smartpillow.db.UserTable;
import com.bradavan.smartpillow.dialog.NetworkProgressDialog;
import com.bradavan.smartpillow.http.ChangeUserData;
import com.bradavan.smartpillow.utils.StringUtils;
import com.bradavan.smartpillow.utils.ToastUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_nick_name)
public class NickNameActivity extends BaseActivity{
	
	@ViewById(R.id.username)
	EditText mNickName;
	@ViewById(R.id.title_text)
	TextView mTitleview;
	
	private String nickName;
	
	@Click(R.id.tv_save)
	void commit(){
		// The value is kept in a field because the success callback reads it later; a second save
		// before the reply arrives would overwrite it.
		nickName = mNickName.getText().toString().trim();
		if(TextUtils.isEmpty(nickName)){
			ToastUtils.showToast(R.string.input_nickname_please);
			return;
		}else{
			UserTable user = SmartPillowApplication.getInstance().getCurrentUser();
			// Nothing to save if the nickname is unchanged
			if(!(StringUtils.isEmpty(user.getNick())) && user.getNick().equals(nickName)){
				return;
			}
			postSaveUserInfo(nickName);
		}
		
	}
	private void postSaveUserInfo(String nickname){
		showDialog(getString(R.string.saving));
		// The nickname is the only non-null argument passed to the request.
		ChangeUserData changeUserData = new ChangeUserData(this, nickname, null, null, null);
		changeUserData.setErrorListener(mErrorListener);
		changeUserData.setListener(listener);
		changeUserData.execute();
	}
	
	private Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(final JSONObject response) {
			closeDialog();
			if (response == null) {
				ToastUtils.showToast(R.string.change_failed);
			} else {
				// The reply is handled inside a runnable posted to the UI thread, where the row is
				// saved and the toasts are shown.
				NickNameActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						closeDialog();
						if (response == null) {
							ToastUtils.showToast(R.string.save_failed);
						} else {
							try {
								// errcode is read with getString and compared with "0"; org.json
								// also returns a numeric 0 as the text "0".
								if (response.getString("errcode").equals("0")) {
									UserTable userTable = SmartPillowApplication.getInstance().getCurrentUser();
									userTable.setNick(nickName);
									userTable.save();
									UserInfo.getInstance().changeNickName();
									ToastUtils.showToast(R.string.save_successfully);
								} else {
									String errmsg = response.getString("errmsg");
									ToastUtils.showToast(errmsg);
								}
							} catch (Throwable e) {
								e.printStackTrace();
								ToastUtils.showToast(R.string.save_failed);
							}
						}
					}
				});
			}
		}
	};
	
	/**
	 * Uses the same error mapping as login, but falls back to the change-failed string.
	 */
	private Response.ErrorListener mErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			closeDialog();
			if (error instanceof NoConnectionError) {
				ToastUtils.showToast("网络异常，请检查网络是否可用");
			} else if (error instanceof TimeoutError) {
				ToastUtils.showToast("请求超时，请检查网络是否可用");
			}else{
				ToastUtils.showToast(R.string.change_failed);
			}
		}
	};
	
	@AfterViews
	void init(){
		mTitleview.setText(R.string.changenick);
	}
	private NetworkProgressDialog mProgressDialog;
	
	/**
	 * Cancels only when a dialog exists, then drops the reference so the next showDialog builds a
	 * new one.
	 */
	private void closeDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}

	/**
	 * An existing dialog is reused, and only its text is updated before it is shown.
	 */
	private void showDialog(String text) {
		if (mProgressDialog == null) {
			mProgressDialog = new NetworkProgressDialog(this, false, false);
		}
		mProgressDialog.setProgressText(text);
		mProgressDialog.show();
	}
	
	@Click(R.id.ly_back)
	void back(){
		finish();
	}
}
