/*
 * Turns a JSON array of measurement objects into ContentValues rows and hands them to
 * MeasurementDbManager, after updating registration, firmware and onboarding flags in shared
 * preferences. The work is wrapped in a Runnable but started with run(), so it all happens on the
 * caller's thread before writeMeasurementsJsonToDB returns. Each element supplies muscle,
 * created_at, aim_measurement_id, side, mq and fat.
 */
package com.zendetec.aim.data.measurements;

import android.content.ContentValues;
import android.content.Context;

import com.zendetec.aim.data.measurements.MeasurementContract.MeasurementEntry;
import com.zendetec.aim.data.shared_prefs.ConfigurationSharedPreferenceManager;
import com.zendetec.aim.data.shared_prefs.UserSharedPreferenceManager;
import com.zendetec.aim.util.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONToDBWriter {

    private final String MUSCLE_JSON_KEY = "muscle";
    private final String CREATE_AT_JSON_KEY = "created_at";
    /**
     * This key matches the AIM_MEASUREMENT_ID_FOR_SERVER column name.
     */
    private final String AIM_MEASUREMENT_ID = "aim_measurement_id";
    private Context mContext;

    public JSONToDBWriter(Context context){
        mContext = context;
    }

    public void writeMeasurementsJsonToDB(final JSONArray jsonArray){
        Runnable writeMeasurementsRunnable = new Runnable() {
            @Override
            public void run() {
                final ArrayList<ContentValues> contentValuesMeasurements = new ArrayList<>();
                for (int  i = 0; i < jsonArray.length(); i++){
                    try {
                        // The try sits inside the loop, so a JSONException, such as one from a
                        // missing key, drops only that element and the rest still load.
                        JSONObject jsonObject = (JSONObject)jsonArray.get(i);
                        String muscle = StringUtil.removeSpaceFromMuscle(String.valueOf(jsonObject.get(MUSCLE_JSON_KEY)).toLowerCase());
                        String timeStamp= String.valueOf(jsonObject.get(CREATE_AT_JSON_KEY));
                        String aimMeasurementID= (String)jsonObject.get(AIM_MEASUREMENT_ID);
                        // Only the exact string "right" maps to "r"; any other value, including
                        // "Right", becomes "l".
                        String side = String.valueOf(jsonObject.get("side")).equals("right")?"r":"l";
                        // Values are turned into strings and then parsed, so both 42 and "42.5"
                        // are accepted.
                        double mq = Double.parseDouble(String.valueOf(jsonObject.get("mq")));
                        double fatPercentage = Double.parseDouble(String.valueOf(jsonObject.get("fat")));
                        ContentValues contentValues = new ContentValues();
                        contentValues.put(MeasurementEntry.AIM_MEASUREMENT_ID_FOR_SERVER, aimMeasurementID);
                        contentValues.put(MeasurementEntry.MUSCLE_NAME, muscle);
                        contentValues.put(MeasurementEntry.DATE_TIME, timeStamp);
                        contentValues.put(MeasurementEntry.SIDE, side);
                        contentValues.put(MeasurementEntry.MQ, mq);
                        contentValues.put(MeasurementEntry.FAT, fatPercentage);
                        // Rows are stored with both sync flags set to 1.
                        contentValues.put(MeasurementEntry.MARKED_SYNC_COMPLETE_ON_AIM, 1);
                        contentValues.put(MeasurementEntry.MEASUREMENT_SYNCED_TO_SERVER, 1);

                        contentValuesMeasurements.add(contentValues);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                ConfigurationSharedPreferenceManager configSharedPrefManager = new ConfigurationSharedPreferenceManager(mContext);
                // Registration is written true even when no element parsed.
                configSharedPrefManager.writeIfUserIsRegistered(true);
                // These flags only move to true: with at least one parsed row they become true,
                // otherwise the stored value is written back, so an empty array leaves both
                // unchanged.
                configSharedPrefManager.writeIfIsInitialFirmwareUpdateDone(contentValuesMeasurements.size() > 0 || configSharedPrefManager.getIfInitialFirmwareUpdateIsDone());

                final UserSharedPreferenceManager userSharedPreferenceManager = new UserSharedPreferenceManager(mContext);
                userSharedPreferenceManager.writeFinishedOnboarding(contentValuesMeasurements.size() > 0 || userSharedPreferenceManager.getFinishedOnboarding());

                // Preferences are written before the rows reach the database, and the list may be
                // empty.
                MeasurementDbManager.getInstance(mContext).writeMeasurements(contentValuesMeasurements,true);
            }
        };
        writeMeasurementsRunnable.run();
    }
}
