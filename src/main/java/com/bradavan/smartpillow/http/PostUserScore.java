/*
 * Uploads a score through BasePostRequest. The constructor takes a snapshot of the current user's
 * uid and token, the Wi-Fi MAC, the current time in milliseconds, the version code, and fixed
 * platform and product values. getParams puts these eight fields in a map and adds a "sign"
 * computed over them. The timestamp is fixed at construction, so executing the same object again
 * resends the same rtime.
 */
package com.bradavan.smartpillow.http;

import android.content.Context;

import com.bradavan.smartpillow.SmartPillowApplication;
import com.bradavan.smartpillow.db.UserTable;
import com.bradavan.smartpillow.utils.VersionUtil;
import com.bradavan.smartpillow.utils.WifiUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Uploads last night's sleep score (0-100) of the current user.
 */
public class PostUserScore extends BasePostRequest {

    private String mProductId;
    private String uid;
    private String token;
    private String score;
    private String mMac;
    private String mRtime;
    private String mVersion;
    private String mPlatform;

    public PostUserScore(Context context, String score) {

        // If getCurrentUser returns null, the next line throws a NullPointerException.
        UserTable mCurrentUser = SmartPillowApplication.getInstance().getCurrentUser();
        this.uid = mCurrentUser.getUid();
        this.token = mCurrentUser.getToken();
        this.score = score;
        this.mMac = WifiUtils.getMacAddress(context);
        this.mRtime = System.currentTimeMillis() + "";
        this.mVersion = VersionUtil.getVersionCode() + "";
        this.mPlatform = "1";
        this.mProductId = "50008";
    }

    // 请求地址
    @Override
    protected String getUrl() {
        return "http://203.0.113.10:8083/index.php/new/user/upload_score";
    }

    // 请求参数
    @Override
    protected Map<String, String> getParams() {

        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("uid", uid);
        paramsMap.put("token", token);
        paramsMap.put("score", score);
        paramsMap.put("mac", mMac);
        paramsMap.put("rtime", mRtime);
        paramsMap.put("productId", mProductId);
        paramsMap.put("version", mVersion);
        paramsMap.put("platform", mPlatform);

        // The sign is computed before "sign" itself is added, so that pair is not part of the
        // signed text.
        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);

        return paramsMap;
    }
}
