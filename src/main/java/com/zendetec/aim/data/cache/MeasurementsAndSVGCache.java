package com.zendetec.aim.data.cache;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.zendetec.aim.data.measurements.LatestMeasurements;
import com.zendetec.aim.data.measurements.MeasurementDbManager;
import com.zendetec.aim.data.muscle_man.MuscleManSVGStrings;
import com.zendetec.aim.data.muscle_man.MuscleManStringDbManager;
import com.zendetec.aim.muscle_man.MuscleManCreator;

/**
 * Cache for latest Measurement in the DB, and all SVGStrings needed for Muscle Man Fragment
 */
public class MeasurementsAndSVGCache {

    /**
     * Created lazily by getInstance and kept for the life of the process, so every reader shares
     * the values cached here.
     */
    private static MeasurementsAndSVGCache mInstance = null;

    // Broadcast messages that get sent at the end of an Async Query. Anyone interested can wait till
    // they get these messages, and then they won't have to read from the DB themselves--they'll just get
    // the cached value
    public static final String LATEST_MEASUREMENTS_QUERY_COMPLETE = "LATEST_MEASUREMENTS_QUERY_COMPLETE";
    public static final String MUSCLE_MAN_SVG_STRINGS_QUERY_COMPLETE = "MUSCLE_MAN_SVG_STRINGS_QUERY_COMPLETE";

    private LatestMeasurements mLatestMeasurements = null;

    // float array version will be set by the singleton when it reads from db
    private float[] mLatestMeasurementMQArray;
    /**
     * Like the MQ array, this holds 24 values, two per muscle: index 2i is the left side and 2i+1
     * the right, in the muscle order used in onPostExecute. Both stay null until the first
     * measurements query finishes.
     */
    private float[] mLatestMeasurementFatArray;

    private MuscleManSVGStrings mMuscleManSVGStrings = null;

    protected MeasurementsAndSVGCache() {
        // Prevent anyone from instantiating this directly
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized MeasurementsAndSVGCache getInstance() {
        if (mInstance == null) {
            mInstance = new MeasurementsAndSVGCache();
        }
        return mInstance;
    }

    /**
     * Kick off an Async query to write the latest measurements and SVG Strings to cache
     */
    public void refresh(Context context) {

        // Update latest measurements
        new GetMeasurementsFromDbTask().execute(context);

        // Tell Muscle Man creator to generate a new SVG String and stick it in DB
        new ColorYourBodyImagesTask().execute(context);
    }

    // Whatever has been cached most recently
    public LatestMeasurements getLatestMeasurements() {
        // Null until the first GetMeasurementsFromDbTask completes. Wait for
        // LATEST_MEASUREMENTS_QUERY_COMPLETE to get a filled value.
        return mLatestMeasurements;
    }

    public float[] getLatestMeasurementMQArray() {
        return mLatestMeasurementMQArray;
    }

    public float[] getLatestMeasurementFatArray() {
        return mLatestMeasurementFatArray;
    }

    public MuscleManSVGStrings getMuscleManSVGStrings() {
        // Null until the SVG strings have been read back after coloring.
        // MUSCLE_MAN_SVG_STRINGS_QUERY_COMPLETE marks when it has been set.
        return mMuscleManSVGStrings;
    }

    /**
     * Reads the latest measurements off the main thread, then publishes them and the flattened
     * arrays in onPostExecute, which runs on the main thread.
     */
    private class GetMeasurementsFromDbTask extends AsyncTask<Context, Void, LatestMeasurements> {

        Context mContext;

        @Override
        protected LatestMeasurements doInBackground(Context... context) {
            // The context is kept so that onPostExecute can send the completion broadcast.
            mContext = context[0];
            MeasurementDbManager measurementDbManager = MeasurementDbManager.getInstance(mContext);
            return measurementDbManager.getLatestMeasurements();
        }

        @Override
        protected void onPostExecute(LatestMeasurements latestMeasurements) {
            mLatestMeasurements = latestMeasurements;
            mLatestMeasurementMQArray = null;
            mLatestMeasurementFatArray = null;
            
            // This order fixes each array slot. It must match GuestMeasurements.getArrayPosition
            // so that the cached and guest arrays line up.
            String[] muscleStringArray = new String[]{"shoulders", "chest", 
                    "biceps", "abs", "forearms", 
                    "quads", "upper_back", "triceps", 
                    "lower_back", "glutes", "hamstrings",
                    "calves"  };

            mLatestMeasurementMQArray = new float[muscleStringArray.length * 2];
            mLatestMeasurementFatArray = new float[muscleStringArray.length * 2];
            
            // Steps by two. For example, i = 6 reads muscle 3, "abs", putting left into slot 6 and
            // right into slot 7.
            for (int i = 0; i < muscleStringArray.length * 2; i+=2) {

                mLatestMeasurementMQArray[i] = mLatestMeasurements.getMQ(muscleStringArray[i / 2], "l");
                mLatestMeasurementMQArray[i+1] = mLatestMeasurements.getMQ(muscleStringArray[i / 2], "r");
                
                mLatestMeasurementFatArray[i] = mLatestMeasurements.getFat(muscleStringArray[i / 2], "l");
                mLatestMeasurementFatArray[i+1] = mLatestMeasurements.getFat(muscleStringArray[i / 2], "r");
            }
            
            // Sent only after all fields are set, so receivers can read every getter.
            sendBroadcast(mContext, LATEST_MEASUREMENTS_QUERY_COMPLETE);
        }
        
    }

    /**
     * Colors the muscle man, then reloads the SVG strings once the creator signals that they are
     * in the DB.
     */
    private class ColorYourBodyImagesTask extends AsyncTask<Context, Void, Void> {

        Context mContext;
        BroadcastReceiver mYourBodySVGStringWrittenReceiver;

        @Override
        protected Void doInBackground(Context... context) {

            mContext = context[0];
            
            // When muscle man is done coloring
            mYourBodySVGStringWrittenReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    // stop listening
                    LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mYourBodySVGStringWrittenReceiver);

                    // refresh svg strings
                    new GetYourBodyImageSVGStringsTask().execute(c);
                }

            };
            // Registered before the coloring starts, so the written event cannot arrive before
            // anyone is listening. The receiver unregisters itself on first delivery, so each
            // refresh triggers one strings reload.
            LocalBroadcastManager.getInstance(mContext).registerReceiver(mYourBodySVGStringWrittenReceiver,
                    new IntentFilter("MUSCLE_MAN_STRINGS_WRITTEN_EVENT"));

            // Make muscle man do stuff
            MuscleManCreator muscleManCreator = new MuscleManCreator(mContext);
            muscleManCreator.colorMuscleManWithLatestDatabaseMeasurements();
            return null;
        }

    }

    /**
     * Loads the stored SVG strings and publishes them on the main thread.
     */
    private class GetYourBodyImageSVGStringsTask extends AsyncTask<Context, Void, MuscleManSVGStrings> {

        Context mContext;

        @Override
        protected MuscleManSVGStrings doInBackground(Context... context) {
            mContext = context[0];
            MuscleManStringDbManager muscleManDbManager = MuscleManStringDbManager.getInstance(mContext);
            return muscleManDbManager.getMuscleManStrings();
        }

        @Override
        protected void onPostExecute(MuscleManSVGStrings muscleManSVGStrings) {
            mMuscleManSVGStrings = muscleManSVGStrings;

            sendBroadcast(mContext, MUSCLE_MAN_SVG_STRINGS_QUERY_COMPLETE);
        }

    }

    /**
     * Local broadcasts stay inside this app's process. Receivers must register through
     * LocalBroadcastManager to see them.
     */
    private void sendBroadcast(Context context, String intentString) {
        Intent intent = new Intent(intentString);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

}
