/*
 * Runs on the IntentService worker thread. It asks InstanceID for a token for the sender ID and
 * scope below, then passes it to UserAPISubmitter.saveGCMToken. The two listeners only log whether
 * the server stored the token, and nothing is retried or kept locally here.
 */
package com.zendetec.aim.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.iid.InstanceID;
import com.zendetec.aim.net.volley.UserAPISubmitter;

import org.json.JSONObject;

/**
 * Gets the push token for this install and hands it to the server.
 */
public class RegistrationIntentService extends IntentService {
    private static final String TAG = "RegistrationService";
    private static final String SENDER_ID = "zendetec-aim";
    private static final String SCOPE = "GCM";

    /**
     * IntentService needs a name for its worker thread, and TAG serves as that name.
     */
    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // getToken blocks while it fetches, which is why the call sits in onHandleIntent and not
        // on the main thread.
        String token = InstanceID.getInstance(this).getToken(SENDER_ID, SCOPE);
        UserAPISubmitter.saveGCMToken(getApplicationContext(), token, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(TAG, "push token saved");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "push token not saved: " + error);
            }
        });
    }
}
