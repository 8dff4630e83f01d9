/*
 * Asks the server whether a newer app version exists. Unlike the user requests it carries no uid
 * or token: the caller supplies the version string and the constructor adds the MAC and a
 * timestamp. execute signs productId, version, mac, rtime and platform with getSign, then queues a
 * DtJsonRequest with whichever listeners were set beforehand.
 */
package com.bradavan.smartpillow.http;

import com.android.volley.Response;
import com.bradavan.smartpillow.utils.MD5Utils;
import com.bradavan.smartpillow.utils.WifiUtils;
import com.bradavan.smartpillow.volley.DtJsonRequest;
import com.bradavan.smartpillow.volley.DtVolley;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PostCheckUpdate {

    private static final String url = "http://203.0.113.10:8083/index.php/new/system/check_update";
    private String mVersion;
    private String mRtime;
    private String mMac;
    private Response.Listener<JSONObject> mListener;
    private Response.ErrorListener mErrorListener;
    private DtJsonRequest mRequest;

    //比较器
    protected Comparator myComparator = new Comparator<String>() {
        public int compare(String cmp1, String cmp2) {
            return cmp1.compareTo(cmp2);
        }
    };

    public PostCheckUpdate(String version) {
        // The MAC lookup sits outside the try, so an exception from it propagates out of the
        // constructor instead of being printed.
        String mac = WifiUtils.getMacAddress();

        try {
            this.mVersion = version;
            this.mRtime = System.currentTimeMillis() + "";
            this.mMac = mac;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void execute() {

        try {
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("productId", "50008");
            paramsMap.put("version", mVersion);
            paramsMap.put("mac", mMac);
            paramsMap.put("rtime", mRtime);
            paramsMap.put("platform", "1");

            String sign = getSign(paramsMap);

            paramsMap.put("sign", sign);
            // The listeners are captured when this request object is created, so setListener and
            // setErrorListener have to be called before execute.
            mRequest = new DtJsonRequest(url, paramsMap, mListener, mErrorListener);
            DtVolley.getInstance().getRequestQueue().add(mRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void setListener(Response.Listener<JSONObject> listener) {
        mListener = listener;
    }

    public void setErrorListener(Response.ErrorListener errorListener) {
        mErrorListener = errorListener;
    }


    /*
    * 获取签名 (排序MD5)
    * */
    protected String getSign(Map<String, String> paramsMap) {

        StringBuilder sign = new StringBuilder();

        int number = 0;
        Object[] keys = paramsMap.keySet().toArray();
        String[] arr = Arrays.copyOf(keys, keys.length, String[].class);
        // Sorted, the five keys become mac, platform, productId, rtime, version, so the hashed
        // text is "mac=<mac>&platform=1&productId=50008&rtime=<rtime>&version=<version>" plus the
        // key suffix.
        Arrays.sort(arr, myComparator);
        for (String temp : arr) {
            if (number > 0) {
                sign.append("&");
            }
            sign.append(temp + "=" + paramsMap.get(temp));
            number++;
        }
        sign.append("&key=YOUR_SIGN_KEY");
        return MD5Utils.stringToMD5(sign.toString());
    }

}
