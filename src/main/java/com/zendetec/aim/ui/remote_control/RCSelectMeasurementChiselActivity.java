/*
 * Adds listening on the local broadcast bus for two actions to the selection screen. Each finished
 * measurement gets marked_sync_complete_on_aim set to 1 and is kept in the inherited list, which
 * later decides whether back press starts the sync service. A total-body result opens the results
 * screen with that measurement.
 */
package com.zendetec.aim.ui.remote_control;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;

import com.zendetec.aim.ZendetecApplication;

public class RCSelectMeasurementChiselActivity extends RCSelectMeasurementBaseActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The base runs first so views and the coordinator exist before any broadcast arrives.
        super.onCreate(savedInstanceState);

        initReceivers();
    }

    private void initReceivers()
    {
        mLocalBroadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                switch (intent.getAction())
                {
                    case "MEASUREMENTS_DONE_ACTION":
                        ContentValues measurementContentValue = intent.getParcelableExtra("EXTRA_MEASUREMENT");
                        measurementContentValue.put("marked_sync_complete_on_aim", Integer.valueOf(1));
                        mAcceptedMeasurements.add(measurementContentValue);
                        break;

                    case "TOTAL_BODY_CALCULATED_ACTION":
                        Intent quickTestResultsIntent = new Intent(getApplicationContext(), RCResultsActivity.class);
                        // The received measurement is forwarded unchanged under the same extra
                        // key.
                        quickTestResultsIntent.putExtra("EXTRA_MEASUREMENT", intent.<Parcelable>getParcelableExtra("EXTRA_MEASUREMENT"));
                        ZendetecApplication.currentStep = 4;
                        quickTestResultsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        startActivity(quickTestResultsIntent);
                        break;
                }
            }
        };

        // One receiver is registered under two filters; the single unregisterReceiver call in the
        // base onDestroy removes both registrations.
        LocalBroadcastManager.getInstance(this).registerReceiver(mLocalBroadcastReceiver, new IntentFilter("MEASUREMENTS_DONE_ACTION"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mLocalBroadcastReceiver, new IntentFilter("TOTAL_BODY_CALCULATED_ACTION"));
    }
}
