/*
 * Gathers accepted per-muscle quick-test measurements in static state and produces a "total"
 * measurement from them. The constructor sets that state and registers one local broadcast
 * receiver, so it must run before any static method is called. doTotalBody computes the total once
 * triceps, abs and quads are all present, writes it to the guest store or the database, and flags
 * that a write is pending. When the next MEASUREMENTS_WRITTEN_ACTION arrives, the receiver
 * refreshes the cache and then either broadcasts the total or starts the unsynced-measurement
 * service. An abort broadcast clears what has been gathered.
 */
package com.zendetec.aim.data.measurements.quick_test;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.zendetec.aim.ZendetecApplication;
import com.zendetec.aim.data.cache.MeasurementsAndSVGCache;
import com.zendetec.aim.data.guest.GuestMeasurements;
import com.zendetec.aim.data.measurements.MeasurementDbManager;
import com.zendetec.aim.data.shared_prefs.UserSharedPreferenceManager;
import com.zendetec.aim.util.CalendarUtil;
import com.zendetec.aim.util.IntentUtil;

import java.util.ArrayList;
import java.util.UUID;

public class MeasurementsCoordinator {
    /**
     * These fields are static, so every instance shares them, and each new construction replaces
     * the context, the computer and the receiver.
     */
    private static Context mContext;
    private static ArrayList<ContentValues> mAcceptedMeasurements = new ArrayList<>();

    private static ContentValues mTotalBodyContentValuesToDisplay = null;
    /**
     * It is true from the moment doTotalBody starts a total write until the next
     * MEASUREMENTS_WRITTEN_ACTION is handled.
     */
    private static boolean mAwaitingTotalBodyMeasurementWriteForQuickTest;

    public static final String TOTAL_BODY_CALCULATED_ACTION = "TOTAL_BODY_CALCULATED_ACTION";
    public static final String EXTRA_ABORT_QUICK_TEST = "EXTRA_ABORT_QUICK_TEST";

    private static BroadcastReceiver mLocalBroadcastReceiver;
    private static TotalBodyComputer mTotalBodyComputer;

    public MeasurementsCoordinator(Context context){
        mContext = context;
        mTotalBodyComputer = new TotalBodyComputer();
        mLocalBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case "MEASUREMENTS_WRITTEN_ACTION":
                        MeasurementsAndSVGCache.getInstance().refresh(mContext);
                        // A write that follows a total computation is answered with the total for
                        // display instead of starting a sync. The flag is cleared, so later writes
                        // sync as usual.
                        if (mAwaitingTotalBodyMeasurementWriteForQuickTest) {
                            Intent totalBodyBroadcastIntent = new Intent(TOTAL_BODY_CALCULATED_ACTION);
                            totalBodyBroadcastIntent.putExtra("EXTRA_MEASUREMENT", mTotalBodyContentValuesToDisplay);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(totalBodyBroadcastIntent);

                            mAwaitingTotalBodyMeasurementWriteForQuickTest = false;
                        } else
                            IntentUtil.startSendUnsyncedMeasurementService(mContext);
                        break;
                    case EXTRA_ABORT_QUICK_TEST: {
                        // An abort empties both the accepted list and the computer, so a new test
                        // starts without earlier muscles.
                        mAcceptedMeasurements.clear();
                        mTotalBodyComputer.clear();
                    }
                    break;
                }
            }
        };

        // One receiver is registered under two filters. A single unregisterReceiver call removes
        // both.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mLocalBroadcastReceiver, new IntentFilter("MEASUREMENTS_WRITTEN_ACTION"));
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mLocalBroadcastReceiver, new IntentFilter(EXTRA_ABORT_QUICK_TEST));

    }
    /**
     * This unregisters only the receiver currently held in the static field, so call it before
     * constructing another instance.
     */
    public void clearReceiver(){
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mLocalBroadcastReceiver);
    }
    public static void storeMeasurement(ContentValues measurementContentValue) {

        // This changes the caller's ContentValues in place before keeping a reference to it.
        measurementContentValue.put("marked_sync_complete_on_aim", 1);

        mAcceptedMeasurements.add(measurementContentValue);

        // Storing the values in the computer lets gotMuscles see the muscle. Storing the same
        // muscle again leaves the first one in effect, because the lookup by name returns the
        // first match.
        mTotalBodyComputer.add(measurementContentValue);
    }

    public static ContentValues doTotalBody(Context context, Intent intent) {
        ContentValues totalMeasurement = null;
            Log.i("x", "MeasurementsCoordinator.doTotalBody 1");
            mTotalBodyComputer.dump();
            // If any of the three muscles is missing, nothing is written and the method returns
            // null.
            if (mTotalBodyComputer.gotMuscles()) {
                QuickTestMeasurement quickTestMeasurement = mTotalBodyComputer.getQuickTestResults();
                float totalBodyMQ = quickTestMeasurement.getMQ();
                float totalBodyFatPercentage = quickTestMeasurement.getFatPercentage();

                // The flag is set before the write, so the next write-complete broadcast is
                // treated as the total's.
                mAwaitingTotalBodyMeasurementWriteForQuickTest = true;

                mTotalBodyContentValuesToDisplay = new ContentValues();

                mTotalBodyContentValuesToDisplay.put("aim_measurement_id", UUID.randomUUID().toString());
                mTotalBodyContentValuesToDisplay.put("datetime", CalendarUtil.getStringDateForServerFromCHZLUnits(CalendarUtil.getTimeInCHZLUnits()));
                mTotalBodyContentValuesToDisplay.put("muscle_name", "total");
                // The total is recorded on the dominant hand's side.
                mTotalBodyContentValuesToDisplay.put("side", new UserSharedPreferenceManager(mContext).getDominantHand());
                mTotalBodyContentValuesToDisplay.put("mq", totalBodyMQ);
                mTotalBodyContentValuesToDisplay.put("fat", totalBodyFatPercentage);
                mTotalBodyContentValuesToDisplay.put("marked_sync_complete_on_aim", 1);
                mTotalBodyContentValuesToDisplay.put("measurement_synced_to_server", 0);
                // The total goes into the accepted list but not into the computer, so it never
                // feeds a later total.
                mAcceptedMeasurements.add(mTotalBodyContentValuesToDisplay);

                // A non-null guest gender means a guest session, and its total goes to the
                // in-memory guest store instead of the database.
                if(ZendetecApplication.guestGender != null) {
                    GuestMeasurements.getInstance().writeMeasurement(mTotalBodyContentValuesToDisplay);
                } else {
                    MeasurementDbManager.getInstance(context).writeMeasurement(mTotalBodyContentValuesToDisplay);
                }
                totalMeasurement = mTotalBodyContentValuesToDisplay;
            }
        return totalMeasurement;
    }

    /**
     * Unlike an abort, this keeps mAcceptedMeasurements and clears only the computer.
     */
    public static void resetTotal() {
        mTotalBodyComputer.clear();
    }
}
