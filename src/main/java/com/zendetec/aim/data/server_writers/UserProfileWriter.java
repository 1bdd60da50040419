/*
 * Uploads the stored user profile map as JSON through UserAPISubmitter.updateUserInfo. A
 * successful response clears the need-to-send-profile flag in configuration preferences. An error
 * is only logged, so if the flag was set, needToSendUserProfileToServer still reports the profile
 * as pending.
 */
package com.zendetec.aim.data.server_writers;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zendetec.aim.data.shared_prefs.ConfigurationSharedPreferenceManager;
import com.zendetec.aim.data.shared_prefs.UserSharedPreferenceManager;
import com.zendetec.aim.net.volley.UserAPISubmitter;

import org.json.JSONObject;

public class UserProfileWriter {
    private static final String TAG = UserProfileWriter.class.getSimpleName();

    public static void getAndWriteUserInfo(final Context context) {
        Response.Listener<JSONObject> serverResponseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // The flag is cleared only after the server responds successfully, so a failed
                // upload is not marked as done.
                ConfigurationSharedPreferenceManager manager = new ConfigurationSharedPreferenceManager(context);
                manager.writeNeedToSendUserProfileToServer(false);
                Log.i(TAG, "Successfully sent user's updated profile to the server");
            }
        };

        Response.ErrorListener serverErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e(TAG, "Failed to send user's updated profile to the server");
            }
        };

        UserSharedPreferenceManager userSharedPreferenceManager =
                new UserSharedPreferenceManager(context);

        // The JSON is built from the profile map at call time, so profile edits made after this
        // point are not part of this request.
        UserAPISubmitter.updateUserInfo(
                context,
                new JSONObject(userSharedPreferenceManager.getUserProfileMap()),
                serverResponseListener,
                serverErrorListener);
    }
}
