/*
 * Runs three asynchronous server steps in a chain, each started from the previous step's success
 * callback. First it reads the user's feature_release bits, then it replaces the local measurement
 * table with the server's latest measurements, and finally it writes feature_release back with the
 * mandatory-data-update bit set. Progress is broadcast locally as STARTED at the start, SUCCESS
 * after the final write, and FAILED from the shared error listener. Any of the three requests can
 * reach that listener, and the chain stops there.
 */
package com.zendetec.aim.sync;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zendetec.aim.R;
import com.zendetec.aim.data.measurements.JSONToDBWriter;
import com.zendetec.aim.data.measurements.MeasurementDbManager;
import com.zendetec.aim.data.shared_prefs.UserSharedPreferenceManager;
import com.zendetec.aim.net.volley.MeasurementAPIRequester;
import com.zendetec.aim.net.volley.UserAPIRequester;
import com.zendetec.aim.net.volley.UserAPISubmitter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MandatoryMeasurementDataUpdateExecutor {
    private Context mContext;
    private UserSharedPreferenceManager mUserSharedPrefManager;
    private Response.ErrorListener mServerErrorListener;
    /**
     * Read in the first step and OR'd with the mandatory-data-update bit in the last one. If the
     * read fails, it keeps its earlier value, 0 on a fresh executor.
     */
    private int mFeatureBitOnServer;

    public enum Status {
        STARTED,
        SUCCESS,
        FAILED
    }

    public static String TAG = MandatoryMeasurementDataUpdateExecutor.class.getSimpleName();

    public MandatoryMeasurementDataUpdateExecutor(Context context,
                                                  UserSharedPreferenceManager userSharedPrefManager) {
        mContext = context;
        mUserSharedPrefManager = userSharedPrefManager;

        // One listener is shared by all three requests, so any failure shows the toast and sends
        // FAILED with no retry.
        mServerErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Handle error
                Toast toast = Toast.makeText(mContext, mContext.getString(R.string.network_error), Toast.LENGTH_SHORT);
                toast.show();
                sendStatusBroadcast(Status.FAILED);
            }
        };
    }

    public void execute(){
        // STARTED goes out before any request, so receivers see it even if the first request fails
        // at once.
        sendStatusBroadcast(Status.STARTED);
        getServerFeatureBit();
    }

    private void getServerFeatureBit(){
        /*
        Get the user info so that we can look at the feature bit
         */

        Response.Listener<JSONObject> serverResponseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // Read the feature bit
                try {
                    // A missing or non-numeric value is caught as a JSONException and logged, and
                    // the chain continues anyway.
                    mFeatureBitOnServer = (int) jsonObject.get("feature_release");
                } catch (JSONException e) {
                    Log.e(TAG, "JSON Exception");
                }

                // Continue with next step
                deleteOldMeasurementsAndGetNewOnes();

            }
        };

        String userID = new UserSharedPreferenceManager(mContext).getUserID();

        UserAPIRequester.getUserInfo(mContext, userID, serverResponseListener, mServerErrorListener);
    }


    private void deleteOldMeasurementsAndGetNewOnes(){
        /*
        Get the latest measurements for the user
         */

        // Send the request
        Response.Listener<JSONArray> getMeasurementResponseListener = new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(final JSONArray jsonArray) {
                // run() is called directly, so the table drop and write happen on the calling
                // thread and finish before the preference bits below are written.
                new Runnable(){
                    @Override
                    public void run() {
                        // Drop the measurement table
                        MeasurementDbManager.getInstance(mContext).dropMeasurementTable();

                        // Write the received measurements to the db
                        new JSONToDBWriter(mContext).writeMeasurementsJsonToDB(jsonArray);
                }
                }.run();

                // Mark this feature as done and record that the second MDU dialog
                // needs to be shown
                mUserSharedPrefManager.writeFeatureReleaseBit(UserSharedPreferenceManager.MANDATORY_DATA_UPDATE_RELEASE_BIT);
                mUserSharedPrefManager.writeNeedSecondMDUShown();

                // Update the server feature bit
                updateServerFeatureBit();
            }
        };

        MeasurementAPIRequester.getLatestMeasurements(mContext, getMeasurementResponseListener, mServerErrorListener);
    }

    private void updateServerFeatureBit(){
        Response.Listener<JSONObject> serverResponseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // SUCCESS: Just inform the listeners
                sendStatusBroadcast(Status.SUCCESS);
            }
        };

        // Get JSONObject 
        JSONObject json = new JSONObject();
        try {
            // OR keeps the other bits the server had: for example, 0101 on the server with a bit
            // of 0010 sends 0111.
            json.put("feature_release",
                    mFeatureBitOnServer | UserSharedPreferenceManager.MANDATORY_DATA_UPDATE_RELEASE_BIT);
        } catch (JSONException e) {
            Log.e(TAG, "JSON Exception");
        }

        // Local preferences were already updated in the previous step, so a failure here sends
        // FAILED after the local data has been replaced.
        UserAPISubmitter.updateUserInfo(mContext, json, serverResponseListener, mServerErrorListener);
    }

    private void sendStatusBroadcast(Status status){
        Intent intent = new Intent(AlertDialogCoordinator.MANDATORY_UPDATE_STATUS_ACTION);
        // Status is an enum and so Serializable, which lets it travel as an Intent extra.
        intent.putExtra(AlertDialogCoordinator.EXTRA_STATUS, status);
        // A local broadcast reaches only receivers in this app that are registered for
        // MANDATORY_UPDATE_STATUS_ACTION.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }
}
