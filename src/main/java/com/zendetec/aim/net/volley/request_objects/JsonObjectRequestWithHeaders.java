/*
 * A JsonObjectRequest that carries an Authorization header of the form "Token token=" followed by
 * the stored token. The header map is built once in the constructor from
 * NetConfigurationManager.getToken, and getHeaders hands back that same map on every send.
 */
package com.zendetec.aim.net.volley.request_objects;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zendetec.aim.net.NetConfigurationManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Volley request whose response body is a JSON object, sent with the same Authorization header as
 * JsonArrayRequestWithHeaders. Without a URL it goes to the registration URL (account creation).
 */
public class JsonObjectRequestWithHeaders extends JsonObjectRequest {

    private static final String AUTHORIZATION_HEADER = "Authorization";
    private static final String TOKEN_KEY = "Token token=";

    private HashMap<String, String> mHeaders;

    public JsonObjectRequestWithHeaders(Context context, int method, String url, JSONObject requestBody, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
        mHeaders = new HashMap<>();
        // The token is read when the request is built, so a token stored after that point is not
        // sent by this request.
        mHeaders.put(AUTHORIZATION_HEADER, TOKEN_KEY + NetConfigurationManager.getToken(context));
    }

    /**
     * Used when no URL is given; it fills in the registration URL.
     */
    public JsonObjectRequestWithHeaders(Context context, int method, JSONObject requestBody, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        this(context, method, NetConfigurationManager.getZendetecAPIRegistrationURL(context), requestBody, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Returns the field itself, so only the Authorization header set above is supplied.
        return mHeaders;
    }
}
