/*
 * Sends a device description to the server through UserAPISubmitter. Only on a successful response
 * does it record in configuration preferences that the info was sent, which makes
 * needsToSendAndroidInfoToServer return false. An error is only logged, and the flag keeps
 * whatever value it had.
 */
package com.zendetec.aim.data.server_writers;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zendetec.aim.data.shared_prefs.ConfigurationSharedPreferenceManager;
import com.zendetec.aim.net.volley.UserAPISubmitter;

import org.json.JSONObject;

public class AndroidInfoWriter {
    private static final String TAG = AndroidInfoWriter.class.getSimpleName();

    public static void getAndWriteAndroidInfo(final Context context) {
        Response.Listener<JSONObject> serverResponseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // Writing false here is what stops needsToSendAndroidInfoToServer from reporting
                // the info as still unsent.
                ConfigurationSharedPreferenceManager manager = new ConfigurationSharedPreferenceManager(context);
                manager.writeAndroidInfoSentToServer();
                Log.i(TAG, "Successfully sent android info to the server");
            }
        };

        Response.ErrorListener serverErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e(TAG, "Failed to send android info to the server");
            }
        };

        // The request carries the getSourceDesc text, not the one-letter getSource value.
        UserAPISubmitter.sendAndroidInformation(
                context,
                getSourceDesc(),
                serverResponseListener,
                serverErrorListener);
    }

    /**
     * Source identifier indicating that the data came from the Android app.
     */
    public static String getSource() {
        return "a";
    }

    public static String getSourceDesc() {
        // Joins the Build fields as "brand model, release"; for example, brand A, model B and
        // release 9 give "A B, 9".
        return String.format("%s %s, %s",
                Build.BRAND,
                Build.MODEL,
                Build.VERSION.RELEASE);
    }
}
