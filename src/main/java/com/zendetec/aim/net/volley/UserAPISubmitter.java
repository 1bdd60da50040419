/*
 * Sends user-related writes to the server: account creation and deletion, profile and device
 * updates, goals, password resets, push tokens and stream state. Each method builds a JSON body,
 * reads the stored user id through UserSharedPreferenceManager where the path needs it, and queues
 * a JsonObjectRequestWithHeaders on the shared NetworkRequestQueue; results come back only through
 * the caller's listeners. Several device and profile methods only assemble fields and then go
 * through updateUserInfo, which PUTs them to the current user's resource. JSON errors are caught
 * and logged, so a partly built body can still be sent.
 */
package com.zendetec.aim.net.volley;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.zendetec.aim.R;
import com.zendetec.aim.data.server_writers.AndroidInfoWriter;
import com.zendetec.aim.data.shared_prefs.BluetoothSharedPreferenceManager;
import com.zendetec.aim.data.shared_prefs.UserSharedPreferenceManager;
import com.zendetec.aim.net.NetConfigurationManager;
import com.zendetec.aim.net.volley.request_objects.JsonObjectRequestWithHeaders;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAPISubmitter {

    /**
     * Log tag used by the error messages written when building a JSON body fails.
     */
    private static String TAG = UserAPISubmitter.class.getSimpleName();

    public static void createUser (Context context, HashMap<String, String> userData, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener){
        JSONObject userJSON = new JSONObject(userData);

        // The map's entries become the top-level fields of the body, and this request uses the
        // constructor overload that takes no URL argument.
        JsonObjectRequestWithHeaders userInfoPostRequest = new JsonObjectRequestWithHeaders(context, Request.Method.POST, userJSON, responseListener, errorListener);
        NetworkRequestQueue.getInstance(context).addToNetworkRequestQueue(userInfoPostRequest);
    }

    /**
     * Updates Old Firmware Users device info
     *
     * @param context
     * @param responseListener
     * @param errorListener
     */
    public static void updateFirmwareDeviceInfo(Context context, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        JSONObject deviceJSON = getDeviceInfoJSON(context);

        try {
            // The flag is sent as the string "true", not a JSON boolean, and both fields are added
            // on top of the device fields from getDeviceInfoJSON; if either put throws, the rest
            // is still sent.
            deviceJSON.put("finished_mandatory_firmware_upgrade", "true");
            deviceJSON.put("feature_release", new UserSharedPreferenceManager(context).getFeatureReleaseBit());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        updateUserInfo(context, deviceJSON, responseListener, errorListener);
    }

    public static void updateDeviceInfo (Context context, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
       // Sends only the fields collected by getDeviceInfoJSON, without the firmware-upgrade flag
       // or feature_release.
       updateUserInfo(context, getDeviceInfoJSON(context), responseListener, errorListener);
    }

    /**
     * Collects the stored PIN, peripheral address, profile number, firmware and module versions,
     * and the Android source fields into one object. Most keys come from string resources, so
     * renaming a resource changes what the server receives. A JSONException is logged, and the
     * fields added so far are returned.
     */
    private static JSONObject getDeviceInfoJSON(Context context) {

        JSONObject jsonWithUpdatedData = new JSONObject();
        UserSharedPreferenceManager userSharedPrefMgr = new UserSharedPreferenceManager(context);

        try {
            jsonWithUpdatedData.put(context.getResources().getString(R.string.user_preference_pin), userSharedPrefMgr.getPin());
            jsonWithUpdatedData.put("peripheral_uuid", new BluetoothSharedPreferenceManager(context).getDeviceAddress());
            jsonWithUpdatedData.put("profile", userSharedPrefMgr.getProfileNumber());
            jsonWithUpdatedData.put(context.getString(R.string.user_preference_main_dspic_version), userSharedPrefMgr.getDSPicVersion());
            jsonWithUpdatedData.put(context.getString(R.string.user_preference_secondary_dspic_version), userSharedPrefMgr.getBootloaderVersion());
            jsonWithUpdatedData.put(context.getString(R.string.user_preference_btmodule_version), userSharedPrefMgr.getBTModuleVersion());

            //Storing the Android device information
            jsonWithUpdatedData.put(context.getString(R.string.user_preference_latest_source), AndroidInfoWriter.getSource());
            jsonWithUpdatedData.put(context.getString(R.string.user_preference_latest_source_desc), AndroidInfoWriter.getSourceDesc());
        } catch (JSONException e) {
            Log.e(TAG, String.format("%s updating user's device info", e.toString()));
        }

        return jsonWithUpdatedData;
    }

    public static void updateUserGoals (Context context, JSONObject goalJson, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener){

        // The user id comes from preferences, not from the caller, so goals are always written for
        // the id stored on this device; goalJson is sent unchanged.
        String updateGoalURL = NetConfigurationManager.getZendetecAPIUsersURL(context)+"/"+new UserSharedPreferenceManager(context).getUserID()+"/plan";

        JsonObjectRequestWithHeaders updateGoalsRequest = new JsonObjectRequestWithHeaders(context, Request.Method.POST, updateGoalURL, goalJson, responseListener, errorListener);
        NetworkRequestQueue.getInstance(context).addToNetworkRequestQueue(updateGoalsRequest);
    }

    public static void updateUserFinishedOnboarding (Context context,Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener){
       //Set JsonObject that is must be saved
        JSONObject jsonObject = new JSONObject();

        try {
            // The value is the string "true", and the body holds only this field, so
            // updateUserInfo PUTs no other user fields in this request.
            jsonObject.put("finished_onboarding", "true");
        } catch (JSONException e) {
            Log.e(TAG, String.format("%s for Finished Onboarding", e.toString()));
        }

        updateUserInfo(context, jsonObject, responseListener, errorListener);
    }

    /**
     * Send Android Information to the API
     *
     * @param context
     * @param androidInfoString
     * @param responseListener
     * @param errorListener
     */
    public static void sendAndroidInformation (Context context, String androidInfoString, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener){
        JSONObject jsonObject = new JSONObject();

        try {
            // latest_source comes from AndroidInfoWriter while the description is taken from the
            // caller, unlike getDeviceInfoJSON, which uses AndroidInfoWriter.getSourceDesc() and
            // resource-based keys.
            jsonObject.put("latest_source", AndroidInfoWriter.getSource());
            jsonObject.put("latest_source_desc", androidInfoString);
        } catch (JSONException e) {
            Log.e(TAG, String.format("%s for Updating Android device info", e.toString()));
        }

        updateUserInfo(context, jsonObject, responseListener, errorListener);
    }

    /**
     * Shared PUT to <users URL>/<stored user id>, used by the device, firmware, onboarding and
     * Android-info methods. The id is not checked, so when none is stored it is concatenated as
     * the text null.
     */
    public static void updateUserInfo (Context context, JSONObject jsonObject, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {

        String updateUserUrl = NetConfigurationManager.getZendetecAPIUsersURL(context) + "/" + new UserSharedPreferenceManager(context).getUserID();

        JsonObjectRequestWithHeaders updateUserInfoRequest = new JsonObjectRequestWithHeaders(context, Request.Method.PUT, updateUserUrl, jsonObject, responseListener, errorListener);
        NetworkRequestQueue.getInstance(context).addToNetworkRequestQueue(updateUserInfoRequest);

    }


    public static void deleteUser(Context context, int userID, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener){
        String deleteUrl = NetConfigurationManager.getZendetecAPIUsersURL(context)+"/"+userID;

        // Unlike the update methods, the id to delete is passed in rather than read from
        // preferences, and the request has no body.
        JsonObjectRequestWithHeaders deleteUserRequest = new JsonObjectRequestWithHeaders(context, Request.Method.DELETE, deleteUrl, null, responseListener, errorListener);
        NetworkRequestQueue.getInstance(context).addToNetworkRequestQueue(deleteUserRequest);
    }

    public static void resetUserPassword (Context context, String email, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener){
        JSONObject jsonWithEmail = new JSONObject();
        try {
            // The email key is taken from the user_preference_email string resource; if put
            // throws, an empty object is still POSTed.
            jsonWithEmail.put(context.getString(R.string.user_preference_email), email);
        } catch (JSONException e) {
            Log.e(TAG, String.format("%s for creating the email to reset a user's password", e.toString()));
            e.printStackTrace();
        }

        // Password resets use the API root rather than the users URL, so no user id is needed.
        String resetURL = NetConfigurationManager.getZendetecAPIURL(context) + "/password_resets";

        JsonObjectRequestWithHeaders resetPasswordRequest = new JsonObjectRequestWithHeaders(context, Request.Method.POST, resetURL, jsonWithEmail, responseListener, errorListener);
        NetworkRequestQueue.getInstance(context).addToNetworkRequestQueue(resetPasswordRequest);
    }

    public static void resetTestUser (Context context, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener){
        // The path targets a fixed user segment, 1, rather than the stored id, and the PUT carries
        // no body.
        String resetURL = NetConfigurationManager.getZendetecAPIUsersURL(context) + "/1" + "/reset";

        JsonObjectRequestWithHeaders userResetRequest = new JsonObjectRequestWithHeaders(context, Request.Method.PUT, resetURL, null, responseListener, errorListener);
        NetworkRequestQueue.getInstance(context).addToNetworkRequestQueue(userResetRequest);
    }

    public static void saveGCMToken (Context context, String token, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener){
      JSONObject jsonWithToken = new JSONObject();
      try {
        jsonWithToken.put("device_id", token);
        // device_type is sent as the string "3", and the token itself goes under device_id.
        jsonWithToken.put("device_type", "3");

        UserSharedPreferenceManager userSharedPreferenceManager = new UserSharedPreferenceManager(context);
        String user_id = userSharedPreferenceManager.getUserID();
        // With no stored user id, the token is not sent at all and no listener fires.
        if(user_id != null){
          String endpoint = NetConfigurationManager.getZendetecAPIURL(context) + "/users/" + user_id + "/push_notifications";
          JsonObjectRequestWithHeaders req = new JsonObjectRequestWithHeaders(context, Request.Method.POST, endpoint, jsonWithToken, responseListener, errorListener);
          NetworkRequestQueue.getInstance(context).addToNetworkRequestQueue(req);
        }
      } catch (JSONException e) {
        Log.e(TAG, String.format("%s for setting GCM token", e.toString()));
        e.printStackTrace();
      }
    }

  public static void updateSeenStream (Context context, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener){
    JSONObject jsonWithUpdate = new JSONObject();
    try {
      // The body carries update set to the string "1" and is POSTed to the user's stream path; as
      // in saveGCMToken, nothing is sent when no user id is stored.
      jsonWithUpdate.put("update", "1");

      UserSharedPreferenceManager userSharedPreferenceManager = new UserSharedPreferenceManager(context);
      String user_id = userSharedPreferenceManager.getUserID();
      if(user_id != null){
        String endpoint = NetConfigurationManager.getZendetecAPIURL(context) + "users/" + user_id + "/stream";
        JsonObjectRequestWithHeaders req = new JsonObjectRequestWithHeaders(context, Request.Method.POST, endpoint, jsonWithUpdate, responseListener, errorListener);
        NetworkRequestQueue.getInstance(context).addToNetworkRequestQueue(req);
      }
    } catch (JSONException e) {
      Log.e(TAG, "UserAPISubmitter::updateSeenStream: ERROR:" + e);
      e.printStackTrace();
    }
  }

}
