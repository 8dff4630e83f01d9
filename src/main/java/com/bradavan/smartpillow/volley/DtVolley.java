/*
 * Lazily created process-wide holder of one Volley RequestQueue, built on the application context.
 * Its HurlStack passes every request URL through serverUrl before connecting, so a system property
 * can send requests to another server without any change at the call sites.
 */
package com.bradavan.smartpillow.volley;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.bradavan.smartpillow.SmartPillowApplication;

public class DtVolley
{
    private static DtVolley mInstance = null;
    private RequestQueue mRequestQueue = null;

    private DtVolley() {
        // The rewriter is called for each request on the network thread, so the property is read
        // anew every time.
        mRequestQueue = Volley.newRequestQueue(SmartPillowApplication.getInstance(), new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String url) {
                return serverUrl(url);
            }
        }));
        mRequestQueue.start();
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists yet.
     */
    public static DtVolley getInstance() {
        if (mInstance == null) {
            synchronized (DtVolley.class) {
                if (mInstance == null) {
                    mInstance = new DtVolley();
                }
            }
        }
        return mInstance;
    }

    /**
     * The one place the server address setting is read: the system property smartpillow.server
     * (e.g. "http://127.0.0.1:18083") replaces the built-in server address; unset, url is kept.
     */
    public static String serverUrl(String url) {
        String builtIn = "http://203.0.113.10:8083";
        String server = System.getProperty("smartpillow.server");
        if (server != null && url.startsWith(builtIn)) {
            return server + url.substring(builtIn.length());
        }
        return url;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }
}
