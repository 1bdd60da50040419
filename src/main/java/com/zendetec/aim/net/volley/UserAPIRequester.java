/*
 * Issues user lookups, email checks and credential checks against the user and registration APIs.
 * Each method builds a URL from a base URL supplied by NetConfigurationManager, wraps it in a
 * JsonObjectRequestWithHeaders and adds it to the shared NetworkRequestQueue, so the result or
 * failure arrives later on the supplied listeners. Only getEmailPasswordMatch sends a body.
 * getUserStream reads the user id from stored preferences instead of taking it as an argument.
 */
package com.zendetec.aim.net.volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.zendetec.aim.data.shared_prefs.UserSharedPreferenceManager;
import com.zendetec.aim.net.NetConfigurationManager;
import com.zendetec.aim.net.volley.request_objects.JsonObjectRequestWithHeaders;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

public class UserAPIRequester {

    private static String TAG = UserAPIRequester.class.getSimpleName();

    public static void getUser(Context context, int userID, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener){
        // The int id is appended as a path segment, so 42 gives <users URL>/42; getUserInfo builds
        // the same URL from a String id.
        String url = NetConfigurationManager.getZendetecAPIUsersURL(context) + "/"+userID;
        JsonObjectRequestWithHeaders getUserRequest = new JsonObjectRequestWithHeaders(context, Request.Method.GET, url, null, responseListener, errorListener);
        NetworkRequestQueue.getInstance(context).addToNetworkRequestQueue(getUserRequest);
    }

    public static void getEmailExistence (Context context, String email, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener){
        String url = NetConfigurationManager.getZendetecAPIRegistrationURL(context)+"/emails?email="+encodeQueryValue(email);
        JsonObjectRequestWithHeaders getEmailExistenceRequest = new JsonObjectRequestWithHeaders(context, Request.Method.GET, url, null, responseListener, errorListener);
        NetworkRequestQueue.getInstance(context).addToNetworkRequestQueue(getEmailExistenceRequest);
    }

    public static void getEmailPasswordMatch(Context context,String email, String password, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener){
        String url = NetConfigurationManager.getZendetecAPIRegistrationAuthenticationURL(context);
        // The credentials go in the body, never in the URL
        HashMap<String, String> credentials = new HashMap<>();
        credentials.put("email", email);
        credentials.put("password", password);
        // The map becomes a JSON object with exactly the two keys email and password, and that
        // object is POSTed as the request body.
        JsonObjectRequestWithHeaders getEmailPasswordMatchRequest = new JsonObjectRequestWithHeaders(context, Request.Method.POST, url, new JSONObject(credentials), responseListener, errorListener);
        NetworkRequestQueue.getInstance(context).addToNetworkRequestQueue(getEmailPasswordMatchRequest);
    }

    public static void getUserInfo(Context context, String userID, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener){
        String url = NetConfigurationManager.getZendetecAPIUsersURL(context) + "/"+userID;
        JsonObjectRequestWithHeaders getUserInfoRequest = new JsonObjectRequestWithHeaders(context, Request.Method.GET, url, null, responseListener, errorListener);
        NetworkRequestQueue.getInstance(context).addToNetworkRequestQueue(getUserInfoRequest);
    }
    
    public static void getUserGoals(Context context, String userID, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener){
        // Goals are read from the plan sub-resource of the user, such as <users URL>/7/plan;
        // UserAPISubmitter.updateUserGoals POSTs to the same path.
        String url = NetConfigurationManager.getZendetecAPIUsersURL(context) + "/"+userID + "/plan";
        JsonObjectRequestWithHeaders getUserGoalsRequest = new JsonObjectRequestWithHeaders(context, Request.Method.GET, url, null, responseListener, errorListener);
        NetworkRequestQueue.getInstance(context).addToNetworkRequestQueue(getUserGoalsRequest);
    }

    public static void getUserStream(Context context, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener){
      UserSharedPreferenceManager userSharedPreferenceManager = new UserSharedPreferenceManager(context);
      String user_id = userSharedPreferenceManager.getUserID();
      // When no user id is stored, nothing is queued and neither listener is ever called, so
      // callers must not wait for a reply in that case.
      if(user_id != null){
        String url = NetConfigurationManager.getZendetecAPIUsersURL(context) + "/"+user_id+ "/stream";
        JsonObjectRequestWithHeaders getUserStreamRequest = new JsonObjectRequestWithHeaders(context, Request.Method.GET, url, null, responseListener, errorListener);
        NetworkRequestQueue.getInstance(context).addToNetworkRequestQueue(getUserStreamRequest);
      }
    }

    // Escapes a query parameter value; null is passed through unchanged
    private static String encodeQueryValue(String value) {
        // Returning null here makes getEmailExistence append the text null to the query, because
        // string concatenation turns a null reference into that word.
        if (value == null) {
            return null;
        }
        try {
            // Every Java platform must support UTF-8, so the fallback below that returns the raw
            // value is not expected to run.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

}
