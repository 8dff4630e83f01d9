/*
 * Changes the account password by checking three input fields and then sending a
 * PostChangePassword request. The checks run in a fixed order: new empty, confirm empty, original
 * empty, original equal to new, and new different from confirm. Only the first failing check shows
 * its toast, and no request is sent. The request gets an error listener and a response listener
 * before execute() is called. An errcode of 0 shows success and opens LoginActivity_, any other
 * code shows the server's errmsg, and a null or unparsable response shows the generic busy
 * message.
 */
package com.bradavan.smartpillow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.bradavan.smartpillow.R;
import com.bradavan.smartpillow.http.PostChangePassword;
import com.bradavan.smartpillow.utils.ToastUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_change_pwd)
public class ChangePwdActivity extends BaseActivity {
    @ViewById(R.id.title_text)
    TextView mTitleTv;
    @ViewById(R.id.original_et)
    EditText originalEt;
    @ViewById(R.id.new_et)
    EditText newEt;
    @ViewById(R.id.confirm_et)
    EditText confirmEt;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    void init() {
        mTitleTv.setText(R.string.change_password);
    }

    @Click(R.id.commit)
    void commit() {
        // Trimming makes whitespace-only input count as empty and drops leading and trailing
        // spaces from the passwords that are sent.
        String originalString = originalEt.getText().toString().trim();
        String newString = newEt.getText().toString().trim();
        String confirmString = confirmEt.getText().toString().trim();
        if (TextUtils.isEmpty(newString)) {
            ToastUtils.showToast(R.string.input_new_password);
        } else if (TextUtils.isEmpty(confirmString)) {
            ToastUtils.showToast(R.string.confirm_new_passwoed);
        } else if (TextUtils.isEmpty(originalString)) {
            ToastUtils.showToast(R.string.input_original_password);
        } else if (originalString.equals(newString)) {
            ToastUtils.showToast(R.string.pwd_should_different);
        } else if (!newString.equals(confirmString)) {
            ToastUtils.showToast(R.string.newpwd_different_confirmpwd);
        } else {
            PostChangePassword postChangePassword = new PostChangePassword(this, originalString, newString);
            // Volley failures fall into three toasts: NoConnectionError, TimeoutError, and
            // everything else.
            postChangePassword.setErrorListener(new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error instanceof NoConnectionError) {
                        ToastUtils.showToast("网络异常，请检查网络是否可用");
                    } else if (error instanceof TimeoutError) {
                        ToastUtils.showToast("请求超时，请检查网络是否可用");
                    } else {
                        ToastUtils.showToast("网络繁忙，请稍后再试");
                    }
                }
            });
            postChangePassword.setListener(new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (response == null) {
                        ToastUtils.showToast("网络繁忙，请稍后再试");
                    } else {
                        try {
                            // getInt throws JSONException when errcode is missing or not numeric,
                            // and the catch below turns that into the generic toast.
                            int result = response.getInt("errcode");
                            if (result == 0) {
                                ToastUtils.showToast(R.string.change_pwd_success);
                                Intent loginIntent = new Intent(ChangePwdActivity.this, LoginActivity_.class);
                                // This screen stays in the stack after the login screen opens.
                                startActivity(loginIntent);
                            } else {
                                // A missing errmsg also throws and ends in the generic toast.
                                String errmsg = response.getString("errmsg");
                                ToastUtils.showToast(errmsg);
                            }
                        } catch (JSONException e) {
                            ToastUtils.showToast("网络繁忙，请稍后再试");
                        }
                    }
                }
            });
            postChangePassword.execute();
        }
    }

    @Click(R.id.back)
    void back() {
        finish();
    }
}
