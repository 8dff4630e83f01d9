/*
 * Uploads the push device token for the logged-in user through BasePostRequest. The constructor
 * captures the uid, token, MAC, timestamp and version code along with the given device_token.
 * getParams returns these eight values plus a signature computed over them by the inherited
 * getSign.
 */
package com.bradavan.smartpillow.http;

import android.content.Context;

import com.bradavan.smartpillow.SmartPillowApplication;
import com.bradavan.smartpillow.db.UserTable;
import com.bradavan.smartpillow.utils.VersionUtil;
import com.bradavan.smartpillow.utils.WifiUtils;

import java.util.HashMap;
import java.util.Map;

public class PostDeviceToken extends BasePostRequest {

    private String mProductId;
    private String device_token;
    private String uid;
    private String token;
    private String mMac;
    private String mRtime;
    private String mVersion;
    private String mPlatform;
    private String mMax_id;

    public PostDeviceToken(Context context, String device_token) {

        // A current user is required, since its uid and token are read without a null check.
        UserTable mCurrentUser = SmartPillowApplication.getInstance().getCurrentUser();
        this.uid = mCurrentUser.getUid();
        this.token = mCurrentUser.getToken();
        this.device_token = device_token;
        this.mMac = WifiUtils.getMacAddress(context);
        this.mRtime = System.currentTimeMillis() + "";
        this.mVersion = VersionUtil.getVersionCode() + "";
        this.mPlatform = "1";
        this.mProductId = "50008";
    }

    // 请求地址
    @Override
    protected String getUrl() {
        return "http://203.0.113.10:8083/index.php/xinge/upload_device_token";
    }

    // 请求参数
    @Override
    protected Map<String, String> getParams() {

        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("uid", uid);
        paramsMap.put("token", token);
        paramsMap.put("device_token", device_token);
        paramsMap.put("mac", mMac);
        paramsMap.put("rtime", mRtime);
        paramsMap.put("productId", mProductId);
        paramsMap.put("version", mVersion);
        paramsMap.put("platform", mPlatform);

        // The signature is computed before "sign" is added, so it covers only the other eight
        // keys; a parameter put after this line would not be signed.
        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);

        return paramsMap;
    }

}
