/*
 * Pulls measurements from an AIM device over Bluetooth, stores the new ones locally, uploads every
 * measurement not yet on the server, and then tells the device which ones were uploaded. execute()
 * starts a chain: a background database read, a Bluetooth request, a local broadcast carrying the
 * device's measurements, a database write, a background JSON build, a network upload and, for the
 * "aim" device, a second Bluetooth command and its confirming broadcast. The steps share state
 * through fields: the database snapshot used for duplicate checks, and the measurement and row IDs
 * of the current upload. Outcomes are reported to listeners through the SYNC_COMPLETED_EVENT local
 * broadcast.
 */
package com.zendetec.aim.sync;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zendetec.aim.R;
import com.zendetec.aim.ZendetecApplication;
import com.zendetec.aim.bluetooth.connectors.AimBluetoothConnector;
import com.zendetec.aim.data.cache.MeasurementsAndSVGCache;
import com.zendetec.aim.data.measurements.MeasurementDbManager;
import com.zendetec.aim.data.measurements.MeasurementIDAndTimestamps;
import com.zendetec.aim.data.measurements.MeasurementJSONCreator;
import com.zendetec.aim.data.shared_prefs.UserSharedPreferenceManager;
import com.zendetec.aim.net.volley.MeasurementAPISubmitter;
import com.zendetec.aim.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncExecutor {
    private static final String TAG = SyncExecutor.class.getSimpleName();

    /**
     * Listeners register for this action and read a boolean under SYNC_SUCCESS_INTENT_KEY that
     * says whether the sync succeeded.
     */
    public static final String SYNC_COMPLETED_EVENT = "SYNC_COMPLETED_EVENT";
    public static final String SYNC_SUCCESS_INTENT_KEY = "SYNC_SUCCESS_INTENT_KEY";

    private Context mContext;
    private BroadcastReceiver mAimMeasurementsSyncedReceiver;
    private BroadcastReceiver mGetMeasurementsCompletedReceiver;
    private AimBluetoothConnector mBTManager;
    private Handler mHandler;

    /**
     * Starts true and is cleared when a batch from the device holds no measurement that is not
     * already in the database.
     */
    private boolean mHasNewValues = true;

    private ArrayList<Integer> mMeasurementIDsSyncingToServer;
    private ArrayList<Integer> mRowIDsSyncingToServer;

    /**
     * Snapshot of stored IDs and timestamps, taken before the device is asked for data;
     * isNotADuplicateMeasurement needs it set.
     */
    private MeasurementIDAndTimestamps mMeasurementIDAndTimestampsInDB;

    public SyncExecutor(Context applicationContext) {
        mContext = applicationContext;
        // Bound to the main looper so runnables posted from any thread run on the main thread.
        mHandler = new Handler(mContext.getMainLooper());
        mBTManager = new AimBluetoothConnector(mContext);
        // Both receivers are registered here, so unregisterReceivers must be called once this
        // executor is no longer used.
        initGetMeasurementsCompletedReceiver();
        initAimMeasurementsSyncedReceiver();
    }

    public void execute() {
        new GetMeasurementIDTask().execute();
    }

    private void initGetMeasurementsCompletedReceiver() {
        mGetMeasurementsCompletedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ArrayList<ContentValues> measurementsFromAim =
                        new ArrayList<>(intent.<ContentValues>getParcelableArrayListExtra("MEASUREMENTS_INTENT_KEY"));
                writeMeasurements(measurementsFromAim);
            }
        };
        LocalBroadcastManager.getInstance(mContext)
                .registerReceiver(mGetMeasurementsCompletedReceiver,
                        new IntentFilter("GET_MEASUREMENTS_FROM_AIM_COMPLETED_EVENT"));
    }

    /**
     * Keeps only the measurements whose ID and timestamp pair is not yet stored; for example, if
     * the database holds (5, "t1") and the batch holds (5, "t1") and (6, "t2"), only measurement 6
     * is written. The cache is refreshed and the server upload starts even when nothing new was
     * written.
     */
    public void writeMeasurements(ArrayList<ContentValues> measurementsFromAim) {
        ArrayList<ContentValues> measurementsToWrite = new ArrayList<>();
        for (int i = 0; i < measurementsFromAim.size(); i++) {
            if (isNotADuplicateMeasurement(measurementsFromAim.get(i))) {
                measurementsToWrite.add(measurementsFromAim.get(i));
            }
        }
        MeasurementDbManager measurementDbManager = MeasurementDbManager.getInstance(mContext);
        if (measurementsToWrite.size() > 0) {
            measurementDbManager.writeMeasurements(measurementsToWrite, false);
        } else {
            mHasNewValues = false;
        }
        MeasurementsAndSVGCache.getInstance().refresh(mContext);
        new GetMeasurementsNotSyncedToServerTask().execute();
    }

    private boolean isNotADuplicateMeasurement(ContentValues valueMap) {
        // Each ContentValues must carry an Integer under "measurement_id" and a String under
        // "datetime"; a missing ID fails on unboxing.
        int id = (Integer) valueMap.get("measurement_id");
        String timestamp = (String) valueMap.get("datetime");
        return !mMeasurementIDAndTimestampsInDB.hasMeasurementIDAndTimestamp(id, timestamp);
    }

    private class GetMeasurementIDTask extends AsyncTask<Void, Void, MeasurementIDAndTimestamps> {
        @Override
        protected MeasurementIDAndTimestamps doInBackground(Void... params) {
            return MeasurementDbManager.getInstance(mContext).getAllMeasurementIDsAndTimestamp();
        }

        @Override
        protected void onPostExecute(MeasurementIDAndTimestamps measurementIDAndTimestamps) {
            super.onPostExecute(measurementIDAndTimestamps);
            // The snapshot must be stored before the Bluetooth command, because the reply it
            // triggers is checked against it.
            mMeasurementIDAndTimestampsInDB = measurementIDAndTimestamps;
            mBTManager.sendGetMeasurementsCommand();
        }
    }

    private class GetMeasurementsNotSyncedToServerTask extends AsyncTask<Void, Void, JSONObject> {
        /**
         * Defaults to an empty object, so when building the JSON throws, doInBackground returns an
         * empty body and onPostExecute takes the nothing-to-sync branch.
         */
        JSONObject measurementRequestBody = new JSONObject();

        @Override
        protected JSONObject doInBackground(Void... params) {
            Object[] jsonAndUnsyncedMeasurementIDs = null;
            try {
                jsonAndUnsyncedMeasurementIDs = new MeasurementJSONCreator(mContext).getJsonForServerUnsyncedMeasurements();
            } catch (JSONException e) {
                sendSyncCompletedBroadcast(false);
                Log.e(TAG, "JSON EXCEPTION while fetching unsynced measurements");
            }

            if (jsonAndUnsyncedMeasurementIDs != null) {
                // The creator's array holds the request body at index 0, device measurement IDs at
                // 1 and database row IDs at 2; the row IDs mark server sync and the measurement
                // IDs go to the device.
                measurementRequestBody = (JSONObject) jsonAndUnsyncedMeasurementIDs[0];
                mMeasurementIDsSyncingToServer = (ArrayList<Integer>) jsonAndUnsyncedMeasurementIDs[1];
                mRowIDsSyncingToServer = (ArrayList<Integer>) jsonAndUnsyncedMeasurementIDs[2];
            }
            return measurementRequestBody;
        }

        @Override
        protected void onPostExecute(JSONObject measurementRequestBody) {
            // A null or empty body means there is nothing to upload.
            if (measurementRequestBody != null && measurementRequestBody.length() != 0) {
                Response.Listener<JSONObject> serverResponseListener = new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        String msg = null;
                        try {
                            // A reply without a "message" key throws, leaves msg null and so
                            // counts as a failure below.
                            msg = (String) jsonObject.get("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // A reply that isn't OK leaves the measurements unsynced, for a later sync
                        if (msg == null || !msg.startsWith("OK")) {
                            sendSyncCompletedBroadcast(false);
                            ToastUtil.createShortToast(mContext, R.string.failed_to_send_measurements_to_server).show();
                            return;
                        }

                        // Rows are marked as synced to the server before the device is told, using
                        // the row IDs saved by doInBackground.
                        markMeasurementsSyncedToServer();
                        UserSharedPreferenceManager userSharedPreferenceManager =
                                new UserSharedPreferenceManager(mContext);
                        String userSelectedDevice = userSharedPreferenceManager.getUserSelectedDevice();
                        // getUserSelectedDevice must not return null here; only the "aim" device
                        // gets the synced-IDs command, and its success broadcast comes later from
                        // mAimMeasurementsSyncedReceiver.
                        if (userSelectedDevice.equals("aim")) {
                            sendBluetoothSyncToServerCommand();
                        } else {
                            sendSyncCompletedBroadcast(true);
                        }
                    }
                };
                Response.ErrorListener serverErrorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.e(TAG, "Volley error");
                        sendSyncCompletedBroadcast(false);
                    }
                };
                // Without a network the request is not sent and the sync is reported as failed
                // straight away.
                if (ZendetecApplication.isNetworkAvailable(mContext)) {
                    MeasurementAPISubmitter.createMeasurement(mContext, measurementRequestBody,
                            serverResponseListener, serverErrorListener);
                } else {
                    ToastUtil.createShortToast(mContext, R.string.network_error).show();
                    sendSyncCompletedBroadcast(false);
                }
            } else {
                // No unsynced measurements: report the sync as completed.
                sendSyncCompletedBroadcast(true);
            }
        }
    }

    private void sendSyncCompletedBroadcast(boolean isSuccess) {
        Intent intent = new Intent(SYNC_COMPLETED_EVENT);
        intent.putExtra(SYNC_SUCCESS_INTENT_KEY, isSuccess);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    private void markMeasurementsSyncedToServer() {
        MeasurementDbManager.getInstance(mContext).markMeasurementsAsSyncedToServer(mRowIDsSyncingToServer);
    }

    private void sendBluetoothSyncToServerCommand() {
        // Posting to the main-looper handler makes the Bluetooth command run on the main thread
        // whatever thread delivered the server reply.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mBTManager.sendMeasurementSyncedToServerCommand(mMeasurementIDsSyncingToServer);
            }
        });
    }

    /**
     * Handles the device's confirmation that it marked the uploaded measurements as synced, which
     * ends a successful sync for the "aim" device.
     */
    private void initAimMeasurementsSyncedReceiver() {
        mAimMeasurementsSyncedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Uses the measurement IDs of the most recent upload, so a newer upload started
                // before this event arrives would replace them.
                MeasurementDbManager.getInstance(mContext)
                        .markMeasurementsAsSyncedToAim(mMeasurementIDsSyncingToServer);
                sendSyncCompletedBroadcast(true);
            }
        };
        LocalBroadcastManager.getInstance(mContext)
                .registerReceiver(mAimMeasurementsSyncedReceiver,
                        new IntentFilter("AIM_MEASUREMENTS_MARKED_AS_SYNCED_EVENT"));
    }

    public boolean hasNewValues() {
        return mHasNewValues;
    }

    /**
     * Both receivers are registered in the constructor; after this call the executor no longer
     * reacts to device replies or confirmations.
     */
    public void unregisterReceivers() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mGetMeasurementsCompletedReceiver);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mAimMeasurementsSyncedReceiver);
    }
}
