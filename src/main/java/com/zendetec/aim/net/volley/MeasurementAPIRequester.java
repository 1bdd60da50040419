/*
 * Fetches measurements by building a GET request that expects a JSON array and handing it to the
 * shared NetworkRequestQueue, so the result or failure reaches the caller's listeners
 * asynchronously.
 */
package com.zendetec.aim.net.volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.zendetec.aim.net.NetConfigurationManager;
import com.zendetec.aim.net.volley.request_objects.JsonArrayRequestWithHeaders;

import org.json.JSONArray;

public class MeasurementAPIRequester {

    public static void getLatestMeasurements(Context context, Response.Listener<JSONArray> responseListener, Response.ErrorListener errorListener){
        // The fixed query string all=t is appended as-is to the configured base URL, and the
        // request carries no body.
        String measurementURL = NetConfigurationManager.getZendetecAPIMeasurementURL(context)+"?all=t";
        JsonArrayRequestWithHeaders getMeasurementRequest = new JsonArrayRequestWithHeaders(context, Request.Method.GET, measurementURL, null,
                responseListener, errorListener);
        NetworkRequestQueue.getInstance(context).addToNetworkRequestQueue(getMeasurementRequest);
    }

}
