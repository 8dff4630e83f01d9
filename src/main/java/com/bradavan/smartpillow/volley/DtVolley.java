package com.bradavan.smartpillow.volley;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bradavan.smartpillow.SmartPillowApplication;

/**
 * Process-wide holder of one Volley RequestQueue.
 */
public class DtVolley
{
    private static DtVolley mInstance = null;
    private RequestQueue mRequestQueue = null;

    /**
     * Built on the application instance, so the queue holds no Activity context.
     */
    private DtVolley() {
        mRequestQueue = Volley.newRequestQueue(SmartPillowApplication.getInstance());
        mRequestQueue.start();
    }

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

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }
}
