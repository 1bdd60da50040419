/*
 * Sends a request whose response body is parsed as a JSON array, with an Authorization header
 * built from a stored token. The constructor creates the header map and adds the token before the
 * request is queued. getHeaders hands Volley that same map, so setHeader calls made later add to
 * it or replace entries in it.
 */
package com.zendetec.aim.net.volley.request_objects;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.zendetec.aim.net.NetConfigurationManager;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonArrayRequestWithHeaders extends JsonRequest<JSONArray> {

    private static final String AUTHORIZATION_HEADER = "Authorization";
    private static final String TOKEN_KEY = "Token token=";

    /**
     * One value per key, so calling setHeader again with the Authorization key replaces the token
     * header.
     */
    private HashMap<String, String> mHeaders;

    public JsonArrayRequestWithHeaders(Context context, int method, String url, String requestBody, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
        // The map must exist before setToken runs, because setToken writes into it through
        // setHeader.
        mHeaders = new HashMap<>();
        setToken(context);
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        Response parsedResponse;
        try
        {
            // The body bytes are decoded with the charset named in the response headers; Volley's
            // parseCharset falls back to a default when none is given.
            final JSONArray jsonArray = new JSONArray(new String(
                    response.data,
                    HttpHeaderParser.parseCharset(response.headers)
            ));
            parsedResponse = Response.success(jsonArray, HttpHeaderParser.parseCacheHeaders(response));
        }
        catch ( UnsupportedEncodingException | JSONException e )
        {
            // A bad charset or malformed JSON reaches the error listener as a ParseError instead
            // of being thrown.
            parsedResponse = Response.error(new ParseError(e));
        }
        return parsedResponse;
    }

    private void setToken(Context context){
        final String token = NetConfigurationManager.getToken(context);
        // For example, a stored token "abc" gives the header value "Token token=abc".
        setHeader(AUTHORIZATION_HEADER, TOKEN_KEY + token);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return mHeaders;
    }

    public void setHeader(String key, String value){
        mHeaders.put(key, value);
    }

}
