/*
 * Sends a signed password-change request for the logged-in user through the shared Volley queue.
 * The constructor AES-encodes both passwords and records the uid, token, MAC, timestamp and
 * version code. setListener and setErrorListener must be called before execute, which builds the
 * parameter map, signs it with getSign and enqueues a DtJsonRequest.
 */
package com.bradavan.smartpillow.http;

import android.content.Context;

import com.android.volley.Response;
import com.bradavan.smartpillow.SmartPillowApplication;
import com.bradavan.smartpillow.db.UserTable;
import com.bradavan.smartpillow.utils.AES256Cipher;
import com.bradavan.smartpillow.utils.MD5Utils;
import com.bradavan.smartpillow.utils.VersionUtil;
import com.bradavan.smartpillow.utils.WifiUtils;
import com.bradavan.smartpillow.volley.DtJsonRequest;
import com.bradavan.smartpillow.volley.DtVolley;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PostChangePassword {

    private static final String url = "http://203.0.113.10:8083/index.php/new/user/change_pwd";
    private String mUid;
    private String mToken;
    private String mOldPwd;
    private String mNewPwd;
    private String mMac;
    private String mRtime;
    private String mVersion;
    private String mPlatform;
    private Response.Listener<JSONObject> mListener;
    private Response.ErrorListener mErrorListener;
    private DtJsonRequest mRequest;

    //比较器
    protected Comparator myComparator = new Comparator<String>() {
        public int compare(String cmp1, String cmp2) {
            return cmp1.compareTo(cmp2);
        }
    };

    public PostChangePassword(Context context, String oldpwd, String newpwd) {
        // Any exception here is only printed. Fields assigned after the failing step stay null,
        // yet execute still puts them in the map, where getSign renders them as the text null.
        try {
            UserTable mCurrentUser = SmartPillowApplication.getInstance().getCurrentUser();
            this.mUid = mCurrentUser.getUid();
            this.mToken = mCurrentUser.getToken();
            this.mOldPwd = AES256Cipher.AES_Encode(oldpwd);
            this.mNewPwd = AES256Cipher.AES_Encode(newpwd);
            this.mMac = WifiUtils.getMacAddress(context);
            this.mRtime = System.currentTimeMillis() + "";
            this.mVersion = VersionUtil.getVersionCode() + "";
            this.mPlatform = "1";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void execute() {

        try {
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("productId", "50008");
            paramsMap.put("old_pwd", mOldPwd);
            paramsMap.put("new_pwd", mNewPwd);
            paramsMap.put("mac", mMac);
            paramsMap.put("uid", mUid);
            paramsMap.put("token", mToken);
            paramsMap.put("version", mVersion);
            paramsMap.put("platform", mPlatform);
            paramsMap.put("rtime", mRtime);

            String sign = getSign(paramsMap);

            paramsMap.put("sign", sign);
            // The listeners are read at this point, so listeners set after execute never reach
            // this request.
            mRequest = new DtJsonRequest(url, paramsMap, mListener, mErrorListener);
            DtVolley.getInstance().getRequestQueue().add(mRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /*
    * 获取签名 (排序MD5)
    * */
    protected String getSign(Map<String, String> paramsMap) {

        StringBuilder sign = new StringBuilder();

        int number = 0;
        // Keys are copied into a String[] so they can be sorted and read as Strings. For this
        // request the order is mac, new_pwd, old_pwd, platform, productId, rtime, token, uid,
        // version, which gives "mac=...&new_pwd=...&...&version=..." followed by the fixed key
        // suffix and then the MD5 hash.
        Object[] keys = paramsMap.keySet().toArray();
        String[] arr = Arrays.copyOf(keys, keys.length, String[].class);
        Arrays.sort(arr, myComparator);
        for (String temp : arr) {
            // The counter puts "&" before every pair except the first.
            if (number > 0) {
                sign.append("&");
            }
            sign.append(temp + "=" + paramsMap.get(temp));
            number++;
        }
        sign.append("&key=YOUR_SIGN_KEY");
        return MD5Utils.stringToMD5(sign.toString());
    }


    public void setListener(Response.Listener<JSONObject> listener) {
        mListener = listener;
    }

    public void setErrorListener(Response.ErrorListener errorListener) {
        mErrorListener = errorListener;
    }
}
