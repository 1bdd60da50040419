/*
 * Creates and deletes measurements on the server. Both methods build a
 * JsonObjectRequestWithHeaders against the same measurement URL and differ only in HTTP method and
 * body. Each gives the request a longer retry policy and queues it on the shared
 * NetworkRequestQueue, and replies arrive only through the caller's listeners.
 */
package com.zendetec.aim.net.volley;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.zendetec.aim.net.NetConfigurationManager;
import com.zendetec.aim.net.volley.request_objects.JsonObjectRequestWithHeaders;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeasurementAPISubmitter {

    public static void createMeasurement(Context context, JSONObject measurement, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener){
        JsonObjectRequestWithHeaders createMeasurementPostRequest = new JsonObjectRequestWithHeaders(context, Request.Method.POST,
                NetConfigurationManager.getZendetecAPIMeasurementURL(context), measurement, responseListener, errorListener);
        // Volley's DefaultRetryPolicy adds the current timeout times the 1.0 multiplier on each
        // retry, so the single retry allows 120000 ms after the first attempt's 60000 ms.
        createMeasurementPostRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f)); //60 second timeout, retry once
        NetworkRequestQueue.getInstance(context).addToNetworkRequestQueue(createMeasurementPostRequest);
    }

    public static void deleteMeasurement (Context context, String measurementID, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener){
        JSONObject deleteMeasurementJSON = null;
        try {
           // The id is wrapped in a one-element array under aim_measurement_ids, so one DELETE
           // removes one measurement; if building the body throws, it stays null and the request
           // is still sent.
           deleteMeasurementJSON = new JSONObject().put("aim_measurement_ids" , new JSONArray().put(measurementID));
        } catch (JSONException e) {e.printStackTrace();}

        String deleteMeasurementURL = NetConfigurationManager.getZendetecAPIMeasurementURL(context);

        JsonObjectRequestWithHeaders deleteMeasurementRequest = new JsonObjectRequestWithHeaders(context, Request.Method.DELETE, deleteMeasurementURL, deleteMeasurementJSON, responseListener, errorListener);
        deleteMeasurementRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f)); //60 second timeout, retry once
        NetworkRequestQueue.getInstance(context).addToNetworkRequestQueue(deleteMeasurementRequest);
    }

}
