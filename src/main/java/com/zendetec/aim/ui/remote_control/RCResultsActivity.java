/*
 * A measurement arrives as a ContentValues extra. onCreate unpacks it, writes it to storage at
 * once, fills the header and the two dials, and picks between a continue button and a countdown by
 * workflow mode. handleContinue moves the shared step counters in ZendetecApplication forward and
 * starts the next screen before finishing. Both back and a device disconnect can end the screen
 * early while a workflow still has steps left. onDestroy stops the countdown and unregisters the
 * receiver.
 */
package com.zendetec.aim.ui.remote_control;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zendetec.aim.R;
import com.zendetec.aim.ZendetecApplication;
import com.zendetec.aim.bluetooth.connectors.RCConnector;
import com.zendetec.aim.data.cache.MeasurementsAndSVGCache;
import com.zendetec.aim.data.guest.GuestMeasurements;
import com.zendetec.aim.data.measurements.MeasurementDbManager;
import com.zendetec.aim.data.measurements.mq.NewMQ;
import com.zendetec.aim.data.measurements.quick_test.MeasurementsCoordinator;
import com.zendetec.aim.data.shared_prefs.UserSharedPreferenceManager;
import com.zendetec.aim.ui.onboarding.QuickTestCompletedActivity;
import com.zendetec.aim.ui.views.ProgressDialWithText;
import com.zendetec.aim.util.AlertDialogUtil;
import com.zendetec.aim.util.FontUtil;
import com.zendetec.aim.util.IntentUtil;
import com.zendetec.aim.util.StringUtil;

/**
 * Shows the MQ and fat result for one measured muscle and stores that measurement on creation. In
 * all-muscle or quick-test mode it also moves ZendetecApplication.currentStep forward, then opens
 * the next measure screen or, after the last step, the completion screen.
 */
public class RCResultsActivity extends Activity {

    public static final String TAG = RCResultsActivity.class.getSimpleName();

    /**
     * These are read from the EXTRA_MEASUREMENT extra in unpackMeasurementContentValues. mSide is
     * compared with "r" to choose the right or left label, and mMQ goes through NewMQ.getNewMQ
     * before it is shown.
     */
    private String mMuscle;
    private String mSide;

    private float mMQ;
    private float mFatPercentage;

    @Bind(R.id.muscle_name) TextView mMuscleNameTextView;
    @Bind(R.id.mq_dial) ProgressDialWithText mMQDial;
    @Bind(R.id.fat_dial) ProgressDialWithText mFatDial;
    @Bind(R.id.continue_button) Button mContinueButton;
    @Bind(R.id.retry) Button mRetry;
    @Bind(R.id.countdown) Countdown mCountdown;


    /**
     * Created and registered only when the selected device is not Chisel.
     */
    private BroadcastReceiver mLocalBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rc_results);
        ButterKnife.bind(this);

        // This runs before the views are filled, because initDialsAndHeader reads mMuscle, mSide,
        // mMQ and mFatPercentage. It also writes the measurement, so each creation of this screen
        // stores it once.
        unpackMeasurementContentValues();

        if (!ZendetecApplication.isSelectedDeviceChisel()) {
            initRCDisconnectedReceiver();
        }

        // Retry is offered only for the Chisel device.
        if (!ZendetecApplication.isSelectedDeviceChisel()) {
            mRetry.setVisibility(View.GONE);
        }

        // In either workflow the countdown replaces the continue button, and it is given a
        // reference to this activity.
        if (ZendetecApplication.isAllMuscle || ZendetecApplication.isQuickTest) {
            mContinueButton.setVisibility(View.GONE);
            mCountdown.setVisibility(View.VISIBLE);
            mCountdown.activity = this;
        }

        initDialsAndHeader();
        initButtonClickListeners();

        // The upload service is started after unpackMeasurementContentValues has already written
        // the measurement.
        IntentUtil.startSendUnsyncedMeasurementService(getApplicationContext());
    }

    private void initRCDisconnectedReceiver() {
        mLocalBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A disconnect closes the screen only while steps remain. Once currentStep reaches
                // the mode's step count the result stays visible, and outside both workflows
                // nothing happens.
                switch (intent.getAction()) {
                    case "RC_DISCONNECTED_ACTION":
                        // close the results screen when the device disconnects before the workflow is finished
                        if (ZendetecApplication.isQuickTest && ZendetecApplication.currentStep < ZendetecApplication.getQtSteps()) {
                            finish();
                        } else if (ZendetecApplication.isAllMuscle && ZendetecApplication.currentStep < ZendetecApplication.getAllSteps()) {
                            finish();
                        }
                        break;
                }
            }
        };

        // Registered with the local manager, so only broadcasts sent in-process through
        // LocalBroadcastManager reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mLocalBroadcastReceiver, new IntentFilter("RC_DISCONNECTED_ACTION"));
    }

    private void initDialsAndHeader() {
        mMuscleNameTextView.setText(getCapitalizedMuscleString());
        mMQDial.setMQ(NewMQ.getNewMQ(mMuscle, mMQ), mMuscle);
        mFatDial.setFatPercentage(mFatPercentage, mMuscle);
    }

    private String getCapitalizedMuscleString() {
        // This assumes the cleaned muscle name is non-empty, since muscle[0] on an empty array
        // throws. Side "r" gives the right-hand label and any other side, such as "l", gives the
        // left one. A space follows, then the name with its first letter upper-cased.
        char [] muscle = StringUtil.removeUnderScoreFromMuscle(mMuscle).toCharArray();

        muscle[0] = Character.toUpperCase(muscle[0]);
        return (mSide.equals("r") ? getString(R.string.registration_dominant_hand_right): getString(R.string.registration_dominant_hand_left)) + " " + new String(muscle);
    }


    /**
     * Advances the workflow by one step or to its end, then always closes this screen. Outside
     * both workflows it only finishes.
     */
    public void handleContinue() {
        if (ZendetecApplication.isAllMuscle) {
            handleAllMuscleMeasurementAccepted();
        } else if (ZendetecApplication.isQuickTest) {
            handleQuickTestMeasurementAccepted();
        }
        finish();
    }

    /**
     * Setting done ends the countdown, and showing the continue button leaves the user to move on
     * by hand.
     */
    public void stopCountdown() {
        mCountdown.done = true; // stops countdown
        mCountdown.setVisibility(View.GONE);
        mContinueButton.setVisibility(View.VISIBLE);
    }

    private void initButtonClickListeners() {
        mContinueButton.setTypeface(FontUtil.getLatoFont(this));
        mContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleContinue();
            }
        });

        // Retry opens a new measure screen with currentStep and currentMuscle untouched, so the
        // same muscle is measured again, and this result screen closes.
        mRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                if (ZendetecApplication.isSelectedDeviceChisel()) {
                    intent = new Intent(getApplicationContext(), RCMeasureMuscleChiselActivity.class);
                } else {
                    intent = new Intent(getApplicationContext(), RCMeasureMuscleAimActivity.class);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });
    }

    private void unpackMeasurementContentValues() {
        // If the extra is missing, or mq or fat is missing or not a Float, the casts or the
        // unboxing throw and onCreate fails.
        ContentValues cv = getIntent().getParcelableExtra("EXTRA_MEASUREMENT");

        mMuscle = (String) cv.get("muscle_name");
        mSide = (String) cv.get("side");
        mMQ = (Float) cv.get("mq");
        mFatPercentage = (Float) cv.get("fat");

        // The measurement is stored before the workflow check, so single measurements are saved
        // too.
        handleSingleMeasurementAccepted();

        // Only triceps, abs and quads results taken during a workflow are also handed to
        // MeasurementsCoordinator, whose doTotalBody runs once the workflow ends.
        if ((ZendetecApplication.isAllMuscle || ZendetecApplication.isQuickTest) && (mMuscle.equals("triceps") || mMuscle.equals("abs") || mMuscle.equals("quads"))) {
            MeasurementsCoordinator.storeMeasurement(cv);
        }
    }

    private void handleAllMuscleMeasurementAccepted() {
        // While steps remain, the counter is raised first, and only then are getWorkflowMuscle and
        // getWorkflowSide read for the next screen.
        if (ZendetecApplication.currentStep < ZendetecApplication.getAllSteps()) {
            ZendetecApplication.currentStep++;
            ZendetecApplication.currentMuscle = ZendetecApplication.getWorkflowMuscle();
            ZendetecApplication.currentSide = ZendetecApplication.getWorkflowSide();
            Intent measureMuscleIntent;
            if (ZendetecApplication.isSelectedDeviceChisel()) {
                measureMuscleIntent = new Intent(getApplicationContext(), RCMeasureMuscleChiselActivity.class);
            } else {
                measureMuscleIntent = new Intent(getApplicationContext(), RCMeasureMuscleAimActivity.class);
            }
            measureMuscleIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(measureMuscleIntent);
        } else {
            // this means workflow is finished
            ContentValues cv = MeasurementsCoordinator.doTotalBody(getApplicationContext(), getIntent());
            // A null total-body result starts nothing, and handleContinue still finishes this
            // screen.
            if (cv != null) {
                Intent intent = new Intent(getApplicationContext(), QuickTestCompletedActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK,
                // which is set just above.
                getApplicationContext().startActivity(intent);
            }
        }
    }

    private void handleQuickTestMeasurementAccepted() {
        if (ZendetecApplication.currentStep < ZendetecApplication.getQtSteps()) {
            ZendetecApplication.currentStep++;
            // Steps count from 1 while qtMuscles is indexed from 0. Moving from step 1 to step 2
            // picks qtMuscles[1], so the array needs at least getQtSteps entries.
            ZendetecApplication.currentMuscle = ZendetecApplication.qtMuscles[ZendetecApplication.currentStep-1];
            ZendetecApplication.currentSide = ZendetecApplication.getSideWithGuest(getApplicationContext());

            Intent newIntent;
            if (ZendetecApplication.isSelectedDeviceChisel()) {
                newIntent = new Intent(getApplicationContext(), RCMeasureMuscleChiselActivity.class);
            } else {
                newIntent = new Intent(getApplicationContext(), RCMeasureMuscleAimActivity.class);
            }

            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(newIntent);
        } else {
            // done qt
            ContentValues cv = MeasurementsCoordinator.doTotalBody(getApplicationContext(), getIntent());
            // Without a total-body result, no completion screen opens and no onboarding flags are
            // written.
            if (cv == null) {
                return;
            }


            boolean isOnboarding = false;
            // Onboarding applies only to a signed-in user, not a guest, and only on the first
            // finished quick test, since writeFinishedOnboarding(true) rules it out afterwards.
            if (ZendetecApplication.guestGender == null) {
                UserSharedPreferenceManager userSharedPrefManager = new UserSharedPreferenceManager(getApplicationContext());
                if (!userSharedPrefManager.getFinishedOnboarding()) {  // if this is first quick test, show onboarding screens
                    isOnboarding = true;
                    userSharedPrefManager.writeFinishedOnboarding(true);
                    userSharedPrefManager.writeFeatureReleaseBit(UserSharedPreferenceManager.MANDATORY_DATA_UPDATE_RELEASE_BIT);
                    userSharedPrefManager.writeFeatureReleaseBit(UserSharedPreferenceManager.INFO_DIALOG_RELEASE_BIT);
                    userSharedPrefManager.writeNeedSecondMDUShown();

                    IntentUtil.startSendUnsyncedMeasurementService(getApplicationContext());
                    IntentUtil.startSendUserProfileService(getApplicationContext());
                }
            }
            Intent intent = new Intent(getApplicationContext(), QuickTestCompletedActivity.class);
            intent.putExtra("EXTRA_IS_ONBOARDING", isOnboarding);
            if (isOnboarding) {
                // During onboarding CLEAR_TASK empties the task, so back cannot return into the
                // earlier screens.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            getApplicationContext().startActivity(intent);
        }
    }


    private void handleSingleMeasurementAccepted() {
        Log.d(TAG, "RCResultsActivity.handleSingleMeasurementAccepted");
        // Reads the same extra that unpackMeasurementContentValues read.
        ContentValues cv = getIntent().getParcelableExtra("EXTRA_MEASUREMENT");

        // store measurement
        if (ZendetecApplication.guestGender != null) {
            // A non-null guestGender marks a guest session: the row goes to GuestMeasurements and
            // the cache is refreshed. A user's row goes to MeasurementDbManager instead.
            GuestMeasurements.getInstance().writeMeasurement(cv);
            MeasurementsAndSVGCache.getInstance().refresh(getApplicationContext());
        } else {
            MeasurementDbManager.getInstance(this).writeMeasurement(cv);
        }
    }

    @Override
    public void onBackPressed() {
        // The test uses <=, so the last step, where currentStep equals the step count, still asks
        // for confirmation.
        boolean quickTestCase = (ZendetecApplication.isQuickTest && ZendetecApplication.currentStep <= ZendetecApplication.getQtSteps());
        boolean allMuscleCase = (ZendetecApplication.isAllMuscle && ZendetecApplication.currentStep <= ZendetecApplication.getAllSteps());
        if (quickTestCase || allMuscleCase) {
            // alert dialog to confirm they want to go back
            stopCountdown();

            // The dialog text depends on the mode, quick test or all muscle.
            int stringId = ZendetecApplication.isQuickTest ? R.string.alert_dialog_text : R.string.alert_dialog_text2;
            AlertDialogUtil.showAlertDialog(this, stringId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming sends an abort to the remote-controlled device, except for
                    // Chisel, then closes the screen.
                    if (!ZendetecApplication.isSelectedDeviceChisel()) {
                        RCConnector.getInstance(getApplicationContext()).sendRCAbort();
                    }
                    finish();
                }
            });
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown is marked done so it stops once the activity is gone.
        mCountdown.done = true;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocalBroadcastReceiver);
    }
}
