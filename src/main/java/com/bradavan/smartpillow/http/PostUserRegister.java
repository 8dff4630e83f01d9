/*
 * Builds the signed registration body through BasePostRequest. The username and password are
 * AES-encoded, the verification code is passed unchanged, and the MAC, version code and a
 * construction-time timestamp are added. getParams returns these with productId and platform, plus
 * a signature over all eight keys computed before "sign" itself is inserted.
 */
package com.bradavan.smartpillow.http;

import android.content.Context;

import com.bradavan.smartpillow.utils.AES256Cipher;
import com.bradavan.smartpillow.utils.VersionUtil;
import com.bradavan.smartpillow.utils.WifiUtils;

import java.util.HashMap;
import java.util.Map;

public class PostUserRegister extends BasePostRequest {

    private String mUserName;
    private String mPassword;
    private String mVcode;
    private String mMac;
    private String mRtime;
    private String mVersion;
    private String mPlatform;
    private String mSign;

    public PostUserRegister(Context context, String username, String password, String vcode) {

        // Exceptions are only printed. Fields after the failing step, such as vcode if password
        // encoding fails, stay null in the map.
        try {
            this.mUserName = AES256Cipher.AES_Encode(username);
            this.mPassword = AES256Cipher.AES_Encode(password);
            this.mVcode = vcode;
            this.mMac = WifiUtils.getMacAddress(context);
            this.mRtime = System.currentTimeMillis() + "";
            this.mVersion = VersionUtil.getVersionCode() + "";
            this.mPlatform = "1";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // 请求地址
    @Override
    protected String getUrl() {
        return "http://203.0.113.10:8083/index.php/new/user/register";
    }

    // 请求参数
    @Override
    protected Map<String, String> getParams() {

        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("productId", "50008");
        paramsMap.put("username", mUserName);
        paramsMap.put("password", mPassword);
        paramsMap.put("vcode", mVcode);
        paramsMap.put("mac", mMac);
        paramsMap.put("version", mVersion);
        paramsMap.put("platform", mPlatform);
        paramsMap.put("rtime", mRtime);

        // The signature is taken from the eight-key map; "sign" is put only afterwards, so it is
        // not part of its own input.
        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

}
