/*
 * Sends signed form POSTs. A subclass supplies the URL and the parameter map, and execute() wraps
 * both, together with the two listeners, in a DtJsonRequest that it adds to DtVolley's shared
 * queue. getSign sorts the parameter names, joins them as name=value pairs with '&', appends a key
 * pair and returns the MD5 of that text through MD5Utils. Set the listeners before execute(),
 * because they are read when the request is built. Subclasses call getSign inside getParams before
 * adding "sign".
 */
package com.bradavan.smartpillow.http;

import com.android.volley.Response;
import com.bradavan.smartpillow.utils.MD5Utils;
import com.bradavan.smartpillow.volley.DtJsonRequest;
import com.bradavan.smartpillow.volley.DtVolley;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base of the signed POST requests: a subclass gives the address and the parameters (with their
 * "sign"), execute() sends them through the shared Volley queue.
 */
public abstract class BasePostRequest {

    private Response.Listener<JSONObject> mListener;
    private Response.ErrorListener mErrorListener;
    private DtJsonRequest mRequest;

    //比较器
    private Comparator myComparator = new Comparator<String>() {
        public int compare(String cmp1, String cmp2) {
            return cmp1.compareTo(cmp2);
        }
    };

    // 请求地址
    protected abstract String getUrl();

    // 请求参数
    protected abstract Map<String, String> getParams();

    public void execute() {
        try {
            // getUrl and getParams are called anew on each execute().
            mRequest = new DtJsonRequest(getUrl(), getParams(), mListener, mErrorListener);
            DtVolley.getInstance().getRequestQueue().add(mRequest);
        } catch (Exception e) {
            // A failure to build or queue the request is only printed here.
            e.printStackTrace();
        }
    }

    /*
     * 获取签名 (排序MD5)
     * */
    protected String getSign(Map<String, String> paramsMap) {

        StringBuilder sign = new StringBuilder();

        int number = 0;
        Object[] keys = paramsMap.keySet().toArray();
        String[] arr = Arrays.copyOf(keys, keys.length, String[].class);
        // Sorting the names makes the signed text independent of the map's iteration order.
        Arrays.sort(arr, myComparator);
        for (String temp : arr) {
            if (number > 0) {
                sign.append("&");
            }
            // For example, {b=2, a=1} gives "a=1&b=2" before the key pair is added; a null value
            // appears as "null".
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
