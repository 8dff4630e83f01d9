/*
 * Volley request that sends form-encoded UTF-8 parameters and returns the response body parsed as
 * a JSONObject. A null parameter map makes it a GET; otherwise it is a POST whose body Volley
 * builds from getParams with getParamsEncoding. The body is decoded with the charset named in the
 * response headers and parsed into a JSONObject. Success is passed to the listener, and decoding
 * or JSON failures go to the error listener as a ParseError.
 */
package com.bradavan.smartpillow.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DtJsonRequest extends Request<JSONObject>
{
    private static final String PROTOCOL_CHARSET = "utf-8";

    private static final String PROTOCOL_CONTENT_TYPE = String.format("application/x-www-form-urlencoded; charset=%s", PROTOCOL_CHARSET);

    private Map<String, String> mParamsMap = null;
    private Response.Listener<JSONObject> mListener = null;

    public DtJsonRequest (String requestUrl, Map<String, String> params,
                         Response.Listener<JSONObject> listener, Response.ErrorListener errorListener)
    {
        // The parameter map decides the method: with params it is a POST carrying a body, without
        // params it is a GET.
        super((params == null) ? Method.GET : Method.POST, requestUrl, errorListener);
        mListener = listener;
        mParamsMap = params;
    }

    @Override
    protected String getParamsEncoding() {
        return PROTOCOL_CHARSET;
    }

    @Override
    public String getBodyContentType() {
        return PROTOCOL_CONTENT_TYPE;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return mParamsMap;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> parsed;
        try {
            // Decodes the body with the charset from the Content-Type header instead of assuming
            // UTF-8.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // Cache headers are attached so the queue's cache follows the server's directives for
            // this entry.
            parsed = Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Both failure kinds become a ParseError, which Volley passes to the error listener.
            parsed = Response.error(new ParseError(e));
        } catch (JSONException e) {
            parsed = Response.error(new ParseError(e));
        }
        return parsed;
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // A null listener is allowed; the parsed result is then dropped.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
