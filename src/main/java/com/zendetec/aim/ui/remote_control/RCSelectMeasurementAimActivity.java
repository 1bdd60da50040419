/*
 * Extends RCSelectMeasurementBaseActivity with local broadcast handling during a remote-controlled
 * run. Accepted measurements are flagged and added to the inherited mAcceptedMeasurements list. A
 * total-body result is passed on to RCResultsActivity, and a disconnect shows a toast and closes
 * the screen. Back also sends an abort to the device.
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

import com.zendetec.aim.R;
import com.zendetec.aim.ZendetecApplication;
import com.zendetec.aim.bluetooth.connectors.RCConnector;
import com.zendetec.aim.util.ToastUtil;


public class RCSelectMeasurementAimActivity extends RCSelectMeasurementBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initReceivers();
    }

    private void initReceivers() {
        // Receives accepted measurements, the total body result and disconnects.
        mLocalBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case "MEASUREMENTS_DONE_ACTION":
                        ContentValues measurementContentValue = intent.getParcelableExtra("EXTRA_MEASUREMENT");
                        // Each row is flagged with marked_sync_complete_on_aim set to 1 before it
                        // joins the list kept by the base activity.
                        measurementContentValue.put("marked_sync_complete_on_aim", Integer.valueOf(1));
                        mAcceptedMeasurements.add(measurementContentValue);
                        break;
                    case "TOTAL_BODY_CALCULATED_ACTION":
                        Intent quickTestResultsIntent = new Intent(getApplicationContext(), RCResultsActivity.class);
                        // The cast to Parcelable selects the parcelable putExtra overload, so the
                        // same ContentValues is passed on.
                        quickTestResultsIntent.putExtra("EXTRA_MEASUREMENT", (Parcelable) intent.getParcelableExtra("EXTRA_MEASUREMENT"));
                        // currentStep is set to 4 before RCResultsActivity starts, because that
                        // screen compares currentStep with the step counts on back and on
                        // disconnect.
                        ZendetecApplication.currentStep = 4;
                        startActivity(quickTestResultsIntent);
                        break;
                    case "RC_DISCONNECTED_ACTION":
                        ToastUtil.createShortToast(context, R.string.aim_disconnected).show();
                        finish();
                        break;
                }
            }
        };

        // The single receiver is registered once per action, each time with its own filter.
        LocalBroadcastManager.getInstance(this).registerReceiver(mLocalBroadcastReceiver, new IntentFilter("MEASUREMENTS_DONE_ACTION"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mLocalBroadcastReceiver, new IntentFilter("RC_DISCONNECTED_ACTION"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mLocalBroadcastReceiver, new IntentFilter("TOTAL_BODY_CALCULATED_ACTION"));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The abort is sent after super.onBackPressed, with no device check of the kind
        // RCResultsActivity makes.
        RCConnector.getInstance(getApplicationContext()).sendRCAbort();
    }
}
