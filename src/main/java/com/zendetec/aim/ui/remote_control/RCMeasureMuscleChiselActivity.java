/*
 * Runs one muscle measurement with the connector singleton, which onCreate obtains with this
 * activity passed in and then starts in continuous or single mode for the muscle and side held on
 * ZendetecApplication; results come back through the CHZLListener callbacks. In single mode a
 * finished reading is saved at once and the results screen opens. In continuous mode each reading
 * feeds a six-value sliding window that drives the progress bar, and a low enough relative
 * variance, or the Done button, calls stopMeasurement. When measurementCanceled arrives, the
 * continuousAccepted, skipped and backPressed flags set before the stop decide whether to save,
 * advance the workflow or just finish.
 */
package com.zendetec.aim.ui.remote_control;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;

import com.zendetec.aim.R;
import com.zendetec.aim.ZendetecApplication;
import com.zendetec.aim.bluetooth.chisel.CHZLConnector;
import com.zendetec.aim.bluetooth.chisel.CHZLListener;
import com.zendetec.aim.data.measurements.mq.NewMQ;
import com.zendetec.aim.data.measurements.quick_test.MeasurementsCoordinator;
import com.zendetec.aim.ui.onboarding.QuickTestCompletedActivity;
import com.zendetec.aim.util.AlertDialogUtil;
import com.zendetec.aim.util.ChiselDataUtil;
import com.zendetec.aim.util.FloatUtil;

public class RCMeasureMuscleChiselActivity extends RCMeasureMuscleBaseActivity implements CHZLListener {
    private static final String TAG = RCMeasureMuscleChiselActivity.class.getSimpleName();
    /**
     * Connector singleton whose mq, fat, z, muscle and side fields are read after each reading.
     */
    private CHZLConnector mCHZLConnector;

    /**
     * Becomes true on the first continuous reading shown, so the overlay and Done button are
     * revealed only once.
     */
    boolean continuousStarted = false;
    /**
     * Set by the Done button or by reaching the variance target; makes measurementCanceled save
     * rather than skip or close.
     */
    boolean continuousAccepted = false;
    /**
     * Set by the Skip button; makes measurementCanceled move on to the next workflow step.
     */
    boolean skipped = false;
    /**
     * Set on every back press, even if the confirmation dialog is left without stopping.
     */
    boolean backPressed = false;
    /**
     * True once a continuous measurement has started; only then does losing skin contact reset the
     * window and show a warning.
     */
    boolean detectedSignal = false;

    /**
     * Window size, and the number of readings needed before any variance is computed.
     */
    final int VARIANCE_COUNT = 6;
    /**
     * Stop threshold for the variance divided by the mean.
     */
    final float TARGET_VARIANCE = 0.05f;
    /**
     * Readings in the window, oldest first; totalMqs counts the filled slots, from 0 to
     * VARIANCE_COUNT.
     */
    private float mqHistory[] = new float[VARIANCE_COUNT];
    private int totalMqs = 0;
    /**
     * Largest relative variance seen so far, used to scale progress.
     */
    private float maxVariance = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("RCMeasureMuscleChisel", "onCreate");
        super.onCreate(savedInstanceState);

        mCHZLConnector = CHZLConnector.getInstance(this);

        totalMqs = 0;
        // A negative value marks that no variance exists yet, so the first one computed becomes
        // the maximum.
        maxVariance = -1;
        // Progress runs from 0 to 100: filling the window covers the low part, and the variance
        // phase maps into 80 to 100.
        mContinuousProgress.setMax(100);

        detectedSignal = false;
        continuousStarted = false;
        // The measurement starts as soon as the screen is created, reading the muscle and side
        // already set on ZendetecApplication.
        if (ZendetecApplication.continuousMode) {
            mCHZLConnector.continuousMeasurement(ZendetecApplication.currentMuscle, ZendetecApplication.currentSide);
        } else {
            mCHZLConnector.singleMeasurement(ZendetecApplication.currentMuscle, ZendetecApplication.currentSide);
        }
        mDeviceImage.setImageDrawable(getResources().getDrawable(R.drawable.rc_chisel_water_drop));

        // Done accepts the current reading; saving happens later in measurementCanceled, after the
        // stop.
        mContinuousDone.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                continuousAccepted = true;
                mCHZLConnector.stopMeasurement();
            }
        });

        // Skip is offered only in the all-muscle workflow.
        if (ZendetecApplication.isAllMuscle) {
            mSkip.setVisibility(View.VISIBLE);
            mSkip.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    skipped = true;
                    mCHZLConnector.stopMeasurement();
                }
            });
        }
    }

    /**
     * Returns the pair of drawables for the current muscle, male or female by
     * maleGraphicsWithGuest; an unknown muscle is logged and gets an array of two zero ids.
     */
    @Override public int[] getImageIDs() {
        boolean isMale = ZendetecApplication.maleGraphicsWithGuest();
        int[] imageIds;
        switch (ZendetecApplication.currentMuscle) {
            case "abs":
                imageIds = isMale ?
                        new int[]{R.drawable.rc_male_abs_chisel, R.drawable.rc_male_abs_hash_chisel} :
                        new int[]{R.drawable.rc_female_abs_chisel, R.drawable.rc_female_abs_hash_chisel};
                break;
            case "biceps":
                imageIds = isMale ?
                        new int[]{R.drawable.rc_male_biceps_chisel, R.drawable.rc_male_biceps_hash_chisel} :
                        new int[]{R.drawable.rc_female_biceps_chisel, R.drawable.rc_female_biceps_hash_chisel};
                break;
            case "calves":
                imageIds = isMale ?
                        new int[]{R.drawable.rc_male_calves_chisel, R.drawable.rc_male_calves_hash_chisel} :
                        new int[]{R.drawable.rc_female_calves_chisel, R.drawable.rc_female_calves_hash_chisel};
                break;
            case "chest":
                imageIds = isMale ?
                        new int[]{R.drawable.rc_male_chest_chisel, R.drawable.rc_male_chest_hash_chisel}:
                        new int[]{R.drawable.rc_female_chest_chisel, R.drawable.rc_female_chest_hash_chisel};
                break;
            case "forearms":
                imageIds = isMale ?
                        new int[]{R.drawable.rc_male_foreams_chisel, R.drawable.rc_male_foreams_hash_chisel} :
                        new int[]{R.drawable.rc_female_forearms_chisel, R.drawable.rc_female_forearms_hash_chisel};
                break;
            case "glutes":
                imageIds = isMale ?
                        new int[]{R.drawable.rc_male_glutes_chisel, R.drawable.rc_male_glutes_hash_chisel}:
                        new int[]{R.drawable.rc_female_glutes_chisel, R.drawable.rc_female_glutes_hash_chisel};
                break;
            case "hamstrings":
                imageIds = isMale ?
                        new int[]{R.drawable.rc_male_hamstrings_chisel, R.drawable.rc_male_hamstrings_hash_chisel} :
                        new int[]{R.drawable.rc_female_hamstrings_chisel, R.drawable.rc_female_hamstrings_hash_chisel};
                break;
            case "lower_back":
                imageIds = isMale ?
                        new int[]{R.drawable.rc_male_lower_back_chisel, R.drawable.rc_male_lower_back_hash_chisel} :
                        new int[]{R.drawable.rc_female_lower_back_chisel, R.drawable.rc_female_lower_back_hash_chisel};
                break;
            case "quads":
                imageIds = isMale ?
                        new int[]{R.drawable.rc_male_quads_chisel, R.drawable.rc_male_quads_hash_chisel} :
                        new int[]{R.drawable.rc_female_quads_chisel, R.drawable.rc_female_quads_hash_chisel};
                break;
            case "shoulders":
                imageIds = isMale ?
                        new int[]{R.drawable.rc_male_shoulder_chisel, R.drawable.rc_male_shoulder_hash_chisel} :
                        new int[]{R.drawable.rc_female_shoulder_chisel, R.drawable.rc_female_shoulder_hash_chisel};
                break;
            case "triceps":
                imageIds = isMale ?
                        new int[]{R.drawable.rc_male_triceps_chisel, R.drawable.rc_male_triceps_hash_chisel} :
                        new int[]{R.drawable.rc_female_triceps_chisel, R.drawable.rc_female_triceps_hash_chisel};
                break;
            case "upper_back":
                imageIds = isMale ?
                        new int[]{R.drawable.rc_male_upper_back_chisel, R.drawable.rc_male_upper_back_hash_chisel} :
                        new int[]{R.drawable.rc_female_upper_back_chisel, R.drawable.rc_female_upper_back_hash_chisel};
                break;
            default:
                Log.e(TAG, String.format("No how to image for muscle %s", ZendetecApplication.currentMuscle));
                imageIds = new int[2];
        }
        return imageIds;
    }

    @Override
    public void onBackPressed() {
        // Quick test and all-muscle runs ask for confirmation first, and the stop runs only from
        // the dialog's click listener; otherwise the measurement stops at once.
        if(ZendetecApplication.isQuickTest) {
            AlertDialogUtil.showAlertDialog(RCMeasureMuscleChiselActivity.this, R.string.alert_dialog_text, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    mCHZLConnector.stopMeasurement();
                }
            });
        } else if (ZendetecApplication.isAllMuscle) {
            AlertDialogUtil.showAlertDialog(RCMeasureMuscleChiselActivity.this, R.string.alert_dialog_text2, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    mCHZLConnector.stopMeasurement();
                }
            });
        } else {
            mCHZLConnector.stopMeasurement();
        }
        // Set in every branch, so a later measurementCanceled finishes the screen if nothing else
        // was requested.
        backPressed = true;
    }

    /**
     * Scanning, pairing, connection, battery and firmware callbacks are left empty; this screen
     * reacts only to measurement events.
     */
    @Override
    public void scanning() {
    }

    @Override
    public void selectingNextDevice() {
    }

    @Override
    public void pairingCanceled() {
    }

    @Override
    public void noDevicesFound() {
    }

    @Override
    public void endOfDevices() {
    }

    @Override
    public void nextDeviceFound() {
    }

    @Override
    public void devicePaired() {
    }

    @Override
    public void connectionError() {
    }

    @Override
    public void pluggedInError() {
    }

    @Override
    public void lowBatteryWarning() {
    }

    @Override
    public void lowBatteryError() {
    }

    @Override
    public void invalidFirmwareError() {
    }

    /**
     * Shows the failure image and text; in single mode the fake progress bar is stopped too. UI
     * changes are posted with runOnUiThread.
     */
    @Override public void measurementWaitingForNoSkin() {
        Log.i(TAG, "waiting for no skin");
        runOnUiThread(new Runnable() {
            @Override public void run() {
                if (!ZendetecApplication.continuousMode) {
                    stopFakeProgressBar();
                }
                mDeviceImage.setImageResource(R.drawable.rc_chisel_red_alert);
                mInstructionText.setText(getString(R.string.aim_measurement_failure_text));
            }
        });
    }

    @Override public void measurementWaitingForSkinContact() {
        Log.i(TAG, "measurementWaitingForSkinContact");
        // Ignored until a continuous measurement has started; it then empties the window so
        // readings before and after the lost contact are not mixed, but keeps maxVariance.
        if (detectedSignal) {
            totalMqs = 0;
            runOnUiThread(new Runnable() {
                @Override public void run() {
                    mDeviceImage.setImageDrawable(getResources().getDrawable(R.drawable.rc_chisel_water_drop));
                    mInstructionsContainer.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.lost_signal_bg));
                    mInstructionText.setText("Sensor contact lost.  Apply more pressure or add more water.");
                }
            });
        }
    }

    @Override public void measurementStarted() {
        Log.i(TAG, "measurementStarted");
        // Single mode only animates a fake progress bar; continuous mode empties the window and
        // marks the signal as detected.
        if (!ZendetecApplication.continuousMode) {
            startFakeProgressBar();
        } else {
            totalMqs = 0;
            detectedSignal = true;
            runOnUiThread(new Runnable() {
                @Override public void run() {
                    mDeviceImage.setImageDrawable(getResources().getDrawable(R.drawable.rc_chisel_green));
                    mInstructionsContainer.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.measuring_bg));
                    mInstructionText.setText("Scanning: Slide the scanner to the highest muscle quality position.");
                }
            });
        }
    }

    /**
     * A timeout is only logged.
     */
    @Override public void measurementSignalTimeout() {
        Log.i(TAG, "measurementSignalTimeout");
    }

    // Keeps a sliding window of recent MQ readings; stops once their relative variance reaches the target.
    private boolean shouldStopContinuous(float mq) {
        // With a full window, shift every value left to drop the oldest, so the new reading lands
        // in the last slot.
        if (totalMqs >= VARIANCE_COUNT) {
            for (int i = 0; i < VARIANCE_COUNT-1; i++) {
                mqHistory[i] = mqHistory[i+1];
            }
            totalMqs--;
        }
        int newProgress;
        mqHistory[totalMqs++] = mq;
        // Variance is computed only once the window holds all six readings.
        if (totalMqs >= VARIANCE_COUNT) {
            float sum = 0;
            for (int i = 0; i < totalMqs; i++) {
                sum += mqHistory[i];
            }
            float avg = sum / totalMqs;
            float variance = 0;
            for (int i = 0; i < totalMqs; i++) {
                variance += Math.pow(mqHistory[i]-avg, 2);
            }
            // Population variance over six, then divided by the mean. Example: 10, 10, 10, 10, 10,
            // 12 gives mean 10.333, squared deviations 3.333, variance 0.556 and relative variance
            // 0.054, still above 0.05.
            variance = variance / VARIANCE_COUNT;
            variance = variance / avg;

            // The maximum is kept from onCreate onward and is not reset when contact is lost.
            if (maxVariance < 0 || maxVariance < variance) {
                maxVariance = variance;
            }

            newProgress = (int)(100 - ((variance - TARGET_VARIANCE) * 100 / maxVariance));
            if (newProgress > 100)
                newProgress = 100;

            // Squeezes 0..100 into the 80..100 band that follows the warm-up.
            newProgress = (newProgress * 20 / 100) + 80;

            Log.i("x", "shouldStopContinuous variance="+variance+" maxVariance="+maxVariance);

            // Returns before setProgress, so the bar is not updated on the reading that stops the
            // measurement.
            if (variance <= TARGET_VARIANCE) {
                return true;
            }
        } else {
            // Warm-up progress for one to five readings is 16, 33, 50, 66 and 83.
            newProgress = (totalMqs * 100) / VARIANCE_COUNT;
        }

        mContinuousProgress.setProgress(newProgress);
        return false;
    }


    @Override
    public void measurementFinished() {
        if (ZendetecApplication.continuousMode) {
            Log.i("x", "RCMeasureMuscleChiselActivity.measurementFinished mq=" + mCHZLConnector.mq+" fat="+mCHZLConnector.fat);
            // Target reached: mark the reading accepted and stop; measurementCanceled then saves
            // it.
            if (shouldStopContinuous(mCHZLConnector.mq)) {
                continuousAccepted = true;
                mCHZLConnector.stopMeasurement();
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The displayed MQ is converted by NewMQ for the current muscle, while the
                        // variance check uses the raw connector value.
                        mContinuousMQ.setText(NewMQ.getMQText(NewMQ.getNewMQ(ZendetecApplication.currentMuscle, mCHZLConnector.mq)));
                        mContinuousFat.setText(NewMQ.getFatText(mCHZLConnector.fat));
                        if (!continuousStarted) {
                            continuousStarted = true;
                            mContinuousOverlay.setVisibility(View.VISIBLE);
                            mContinuousDone.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        } else {
            // Single mode saves the finished reading straight away.
            saveIt();
        }
    }

    /**
     * Packs the connector's latest values into ContentValues, passes them to RCResultsActivity as
     * EXTRA_MEASUREMENT, and closes this screen.
     */
    void saveIt() {
        // Fat is rounded to one decimal place before it is stored.
        ContentValues cv = ChiselDataUtil.getChiselMeasurement(mCHZLConnector.z, mCHZLConnector.muscle, mCHZLConnector.side, mCHZLConnector.mq, FloatUtil.roundToOneDecimalPlace(mCHZLConnector.fat));
        Intent rcResultsActivityIntent = new Intent(getApplicationContext(), RCResultsActivity.class);
        rcResultsActivityIntent.putExtra("EXTRA_MEASUREMENT", cv);
        rcResultsActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(rcResultsActivityIntent);
        finish();
    }

    @Override
    public void measurementCanceled() {
        Log.i(TAG, "measurementCanceled");
        // Accepting a reading takes priority over skipping, and skipping over a back press.
        if (continuousAccepted) {
            saveIt();
        } else if (skipped) {
            // If steps remain, advance the step, load the next muscle and side from the workflow,
            // and relaunch the measure screen for the selected device type.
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
                finish();
            } else {
                // On the last step, doTotalBody gets this activity's intent; the completed screen
                // opens only for a non-null result, and this screen finishes either way.
                ContentValues cv = MeasurementsCoordinator.doTotalBody(getApplicationContext(), getIntent());
                if (cv != null) {
                    Intent intent = new Intent(getApplicationContext(), QuickTestCompletedActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                finish();
            }
        } else if (backPressed) {
            // A back press without accept or skip just closes the screen.
            finish();
        }
    }

    /**
     * Device info, debug, status, power and firmware callbacks are left empty here.
     */
    @Override
    public void gotDeviceInfo(String firmwareVersion, String revisionNumber) {
    }

    @Override
    public void sendDebug(String text) {
    }

    @Override
    public void gotStatus() {
    }

    @Override
    public void poweredUp() {
    }

    @Override
    public void poweredDown() {
    }

    @Override
    public void connectionLost() {
    }

    @Override
    public void disconnected() {
    }

    @Override
    public void firmwareNotFound() {
    }

    @Override
    public void firmwareProgress(int progress, int len) {
    }

    @Override
    public void firmwareDone() {
    }

    @Override
    public void firmwareDeadBattery() {
    }
}
