/*
 * Runs server uploads on an IntentService worker thread. The string extra EXTRA_ACTION picks the
 * work: the user profile, the unsynced measurements, or both. A measurement upload builds request
 * JSON from the unsynced rows, posts it through MeasurementAPISubmitter, and marks those rows
 * synced when the server's message starts with "OK". A static single-permit semaphore serializes
 * uploads. It is acquired before the batch is read and released in the response or error callback,
 * or at once when there is nothing to send, so each batch is read only after the previous request
 * has finished.
 */
package com.zendetec.aim.sync;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zendetec.aim.ZendetecApplication;
import com.zendetec.aim.data.measurements.MeasurementDbManager;
import com.zendetec.aim.data.measurements.MeasurementJSONCreator;
import com.zendetec.aim.data.server_writers.UserProfileWriter;
import com.zendetec.aim.data.shared_prefs.ConfigurationSharedPreferenceManager;
import com.zendetec.aim.net.volley.MeasurementAPISubmitter;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Executes coordination between different server writer classes.
 */
public class CustomerDataCoordinatorIntentService extends IntentService {
    /**
     * Also the worker thread name passed to IntentService.
     */
    public static final String TAG = CustomerDataCoordinatorIntentService.class.getSimpleName();
    public static final String SERVICE_NAME = "CUSTOMER_DATA_SERVICE";
    public static final String EXTRA_ACTION = "EXTRA_ACTION";
    public static final String ACTION_SEND_USER_PROFILE = "ACTION_SEND_USER_PROFILE";
    public static final String ACTION_SEND_UNSYNCED_MEASUREMENTS = "ACTION_SEND_UNSYNCED_MEASUREMENTS";
    public static final String ACTION_FULL = "ACTION_FULL";

    /**
     * One permit with fairness on, so waiting callers acquire it in arrival order.
     */
    static final Semaphore sema = new Semaphore(1, true);

    public CustomerDataCoordinatorIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getStringExtra(EXTRA_ACTION);

        // An intent without EXTRA_ACTION gives null here, and a switch on a null String throws
        // NullPointerException. Unknown actions fall to default and do nothing.
        switch (action)
        {
            case ACTION_FULL:
                fullExecute(getApplicationContext());
                break;
            case ACTION_SEND_USER_PROFILE:
                UserProfileWriter.getAndWriteUserInfo(getApplicationContext());
                break;
            case ACTION_SEND_UNSYNCED_MEASUREMENTS:
                sendUnsyncedMeasurementsToServer();
                break;
            default:
                break;
        }

    }

    /**
     * Sends the user profile if the shared preferences say it is needed,
     * then sends the unsynced measurements
     * @param context a Context object
     */
    public int fullExecute(Context context) {
        int force = 2;

        ConfigurationSharedPreferenceManager configurationSharedPreferenceManager =
                new ConfigurationSharedPreferenceManager(context);
        // The profile is sent only when the configuration preferences flag it; measurements are
        // always attempted.
        if (configurationSharedPreferenceManager.needToSendUserProfileToServer()) {
            UserProfileWriter.getAndWriteUserInfo(context);
        }

        sendUnsyncedMeasurementsToServer();

        return force;
    }

    /**
     * Sends the unsynced measurements to the server if the network is available
     */
    public void sendUnsyncedMeasurementsToServer() {
        // When offline nothing is sent, and the semaphore is neither acquired nor released.
        boolean isConnected = ZendetecApplication.isNetworkAvailable(getApplicationContext());

        try {
            if (isConnected)
            {
                // Blocks this worker thread until the previous upload's callback, delivered on
                // Volley's response thread, releases the permit.
                sema.acquire();
                Log.i(getClass().getSimpleName(), "sendUnsyncedMeasurementsToServer 1");
                JSONObject jsonRequestObject = null;
                ArrayList<Integer> rowIDs = null;
                try {
                    // A null result means nothing to send. A JSONException also leaves the request
                    // JSON null, and both cases reach the release in the else branch.
                    Object[] jsonAndUnsyncedMeasurementID = (new MeasurementJSONCreator(getApplicationContext())).getJsonForServerUnsyncedMeasurements();
                    if (jsonAndUnsyncedMeasurementID != null) {
                        // Element 0 of the returned array is the request JSON, element 2 the rows it holds.
                        jsonRequestObject = (JSONObject) jsonAndUnsyncedMeasurementID[0];
                        rowIDs = (ArrayList<Integer>) jsonAndUnsyncedMeasurementID[2];
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (jsonRequestObject != null) {
                    // A final copy so the anonymous listener can capture the row IDs of this
                    // batch.
                    final ArrayList<Integer> uploadedRowIDs = rowIDs;
                    Response.Listener<JSONObject> serverResponseListener = new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            // Measurements are marked synced only after the server accepts the
                            // upload, with a message starting "OK".
                            if (jsonObject.optString("message").startsWith("OK")) {
                                // Rows without an "OK" reply stay unsynced and are picked up again
                                // on a later call.
                                MeasurementDbManager.getInstance(getApplicationContext()).markMeasurementsAsSyncedToServer(uploadedRowIDs);
                            }
                            Log.i(TAG, "sendUnsyncedMeasurementsToServer: Successfully sent unsynced measurements");
                            // The permit is released whatever the message, so the next upload can
                            // proceed.
                            sema.release();
                        }
                    };

                    Response.ErrorListener serverErrorListener = new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            Log.i(TAG, String.format("sendUnsyncedMeasurementsToServer: Volley error: %s", volleyError.getMessage()));
                            sema.release();
                        }
                    };

                    // The request is asynchronous: this method returns while the permit is still
                    // held, and only the listeners release it.
                    MeasurementAPISubmitter.createMeasurement(getApplicationContext(),
                            jsonRequestObject, serverResponseListener,
                            serverErrorListener);
                } else {
                    Log.i(TAG, "sendUnsyncedMeasurementsToServer: No unsynced measurements for server");
                    // No request will call back in this case, so the permit is released here.
                    sema.release();
                }
            }
        } catch (InterruptedException ignored) {
        }
    }
}
