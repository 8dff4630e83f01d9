package com.bradavan.smartpillow.utils;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.bradavan.smartpillow.SmartPillowApplication;
import com.bradavan.smartpillow.http.PostCheckUpdate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for the latest version and keeps the answer in the application's update state.
 * The reply read here is
 * {"errcode":0,"errmsg":"ok","data":{"version_code":N,"url":"...","content":"...","force":0|1}}:
 * a version_code above this app's versionCode is an update, force 1 makes it required, url is
 * the APK to download and content the text shown in the update dialog. Any other errcode fails
 * with the server's errmsg.
 */
public class CheckUpdateUtils {

    public interface CheckListener {
        void onUpdate(boolean hasNewVersion);

        void onError(String failed);
    }

    private CheckListener mListener;

    public void setListener(CheckListener listener) {
        mListener = listener;
    }

    /**
     * Starts the check and returns at once. On an update the update dialog is shown after the
     * listener is told.
     */
    public void checkUpdate() {
        PostCheckUpdate request = new PostCheckUpdate(String.valueOf(VersionUtil.getVersionCode()));
        request.setListener(mResponseListener);
        request.setErrorListener(mErrorListener);
        request.execute();
    }

    private Response.Listener<JSONObject> mResponseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            boolean hasUpdate;
            try {
                if (response.getInt("errcode") != 0) {
                    onFailed(response.getString("errmsg"));
                    return;
                }
                JSONObject data = response.getJSONObject("data");
                int versionCode = data.getInt("version_code");
                String url = data.getString("url");
                String content = data.getString("content");
                boolean force = data.getInt("force") == 1;

                hasUpdate = versionCode > VersionUtil.getVersionCode();
                SmartPillowApplication app = SmartPillowApplication.getInstance();
                app.setHasUpdate(hasUpdate);
                app.setNeedUpdate(hasUpdate && force);
                app.setUpdateUrlDirect(url);
                app.setUpdateContent(content);
                app.setCheckedUpdate(true);
            } catch (JSONException e) {
                e.printStackTrace();
                onFailed("检查更新失败");
                return;
            }
            if (mListener != null) {
                mListener.onUpdate(hasUpdate);
            }
            if (hasUpdate) {
                ActivityShowUtils.showUpdateDialog();
            }
        }
    };

    private Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (error instanceof NoConnectionError) {
                onFailed("网络异常，请检查网络是否可用");
            } else if (error instanceof TimeoutError) {
                onFailed("请求超时，请检查网络是否可用");
            } else {
                onFailed("检查更新失败");
            }
        }
    };

    private void onFailed(String message) {
        if (mListener != null) {
            mListener.onError(message);
        }
    }
}
