/*
 * Results screen shown after a quick test, with total-body MQ and fat percentage on two dials.
 * onCreate sets up the layout, hides the retry and countdown controls, wires the continue button
 * and starts CustomerDataCoordinatorIntentService to send the user profile. Each onResume loads
 * measurements off the main thread and shows them in onPostExecute. It loads guest results when
 * ZendetecApplication.guestGender is set, and the latest stored measurements otherwise. Continue
 * restarts at the home screen during onboarding, and otherwise closes the screen.
 */
package com.zendetec.aim.ui.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zendetec.aim.R;
import com.zendetec.aim.ZendetecApplication;
import com.zendetec.aim.bluetooth.connectors.RCConnector;
import com.zendetec.aim.data.guest.GuestMeasurements;
import com.zendetec.aim.data.measurements.LatestMeasurements;
import com.zendetec.aim.data.measurements.MeasurementDbManager;
import com.zendetec.aim.sync.CustomerDataCoordinatorIntentService;
import com.zendetec.aim.ui.HomeScreenActivity;
import com.zendetec.aim.ui.remote_control.Countdown;
import com.zendetec.aim.ui.views.ProgressDialWithText;
import com.zendetec.aim.util.UserInfoUtil;

public class QuickTestCompletedActivity extends Activity {
    public static final String EXTRA_IS_ONBOARDING = "EXTRA_IS_ONBOARDING";

    @Bind(R.id.mq_dial) ProgressDialWithText mTotalBodyMQ;
    @Bind(R.id.fat_dial) ProgressDialWithText mTotalBodyFat;
    @Bind(R.id.continue_button) View mContinueButton;
    @Bind(R.id.muscle_name) TextView mMuscleNameTextView;
    @Bind(R.id.retry) Button mRetry;
    @Bind(R.id.countdown) Countdown mCountdown;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rc_results);
        ButterKnife.bind(this);
        // The name label gets fixed text because the dials show whole-body totals, not one muscle.
        mMuscleNameTextView.setText("Body Average");
        // Retry and countdown are in the layout but are not used on this screen, so both are
        // hidden.
        mRetry.setVisibility(View.GONE);
        mCountdown.setVisibility(View.GONE);

        mContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An RC abort is sent only when the selected device is not a chisel and no guest
                // gender is set; chisel runs and guest runs skip it.
                if (!ZendetecApplication.isSelectedDeviceChisel() && ZendetecApplication.guestGender == null) {
                    RCConnector.getInstance(getApplicationContext()).sendRCAbort();
                }
                if (getIntent().getBooleanExtra(EXTRA_IS_ONBOARDING, false)) {
                    Intent homeScreenIntent = new Intent(getApplicationContext(),
                            HomeScreenActivity.class);
                    // CLEAR_TASK together with NEW_TASK drops the onboarding activities from the
                    // back stack, so Back from the home screen does not return into onboarding.
                    homeScreenIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    QuickTestCompletedActivity.this.startActivity(homeScreenIntent);
                } else {
                    // Outside onboarding, the screen just closes and the user goes back to the
                    // activity beneath it.
                    finish();
                }
            }
        });

        Intent customerDataCoordinatorServiceIntent = new Intent(this, CustomerDataCoordinatorIntentService.class);
        // The service reads this extra to pick the work it performs, so the key and the value must
        // match what it checks.
        customerDataCoordinatorServiceIntent.putExtra("EXTRA_ACTION",
                "ACTION_SEND_USER_PROFILE");
        startService(customerDataCoordinatorServiceIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The load runs again on every resume, so the dials show current data after the user comes
        // back to this screen.
        new AsyncTask<Void, Void, LatestMeasurements>() {
            @Override
            protected LatestMeasurements doInBackground(Void... params) {
                // The lookup runs here, off the UI thread; a non-null guestGender selects the
                // guest quick-test results over the latest stored measurements.
                return (ZendetecApplication.guestGender != null)
                        ? GuestMeasurements.getInstance().getQtMeasurements()
                        : MeasurementDbManager.getInstance(getApplicationContext()).getLatestMeasurements();
            }
            @Override
            protected void onPostExecute(LatestMeasurements lm) {
                if (ZendetecApplication.guestGender != null) {
                    String side = ZendetecApplication.guestSide;
                } else {
                    UserInfoUtil.getUserDominantHand(getApplicationContext());
                }
                // onPostExecute runs on the UI thread, so the dials are updated here and not in
                // doInBackground.
                mTotalBodyMQ.setMQ(lm.getTotalBodyMQ(), "total");
                mTotalBodyFat.setFatPercentage(lm.getTotalBodyFat(), "total");
            }
        }.execute();
    }
}
