/*
 * Runs the aim-device step of a remote-control muscle measurement. On creation it registers a
 * local broadcast receiver and shows the red device image. In quick-test or all-muscle mode it
 * also sends the measure command for the current muscle and side. Progress broadcasts then move
 * the screen through the green image, a fake progress bar, an error state, or the completion
 * intent carried in the broadcast, and a disconnect broadcast closes it. getImageIDs supplies the
 * gender-specific image pair for the current muscle, and a back press sends abort commands before
 * finishing.
 */
package com.zendetec.aim.ui.remote_control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;

import com.zendetec.aim.R;
import com.zendetec.aim.ZendetecApplication;
import com.zendetec.aim.bluetooth.connectors.RCConnector;
import com.zendetec.aim.util.ToastUtil;

public class RCMeasureMuscleAimActivity extends RCMeasureMuscleBaseActivity {
    private BroadcastReceiver mLocalBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Receivers are registered before the measure command below is sent, so progress
        // broadcasts that follow the command already have a listener.
        initReceivers();
        mDeviceImage.setImageDrawable(getResources().getDrawable(R.drawable.rc_aim_red));
        if(ZendetecApplication.isQuickTest || ZendetecApplication.isAllMuscle) {
            // With a guest gender, the flag is true only for the exact string "m", and any other
            // non-null value sends false. Without a guest, the two-argument form of the command is
            // used.
            if(ZendetecApplication.guestGender != null){
                RCConnector.getInstance(getApplicationContext()).sendRCMeasureMuscleCommand(
                        ZendetecApplication.currentMuscle, ZendetecApplication.currentSide, ZendetecApplication.guestGender.equals("m"));
            }else {
                RCConnector.getInstance(this).sendRCMeasureMuscleCommand(
                        ZendetecApplication.currentMuscle, ZendetecApplication.currentSide);
            }
        }

        mVideoButton.setVisibility(View.VISIBLE);
    }

    // picks the male or female aim images for the current muscle
    @Override
    public int[] getImageIDs() {
        // Each case yields two drawable IDs, the aim image followed by its matching hash image.
        int[] ret;
        boolean male = ZendetecApplication.maleGraphicsWithGuest();
        switch (ZendetecApplication.currentMuscle) {
            case "upper_back":
                ret = male ? new int[]{R.drawable.rc_male_upper_back_aim, R.drawable.rc_male_upper_back_aim_hash} :
                        new int[]{R.drawable.rc_female_upper_back_aim, R.drawable.rc_female_upper_back_aim_hash};
                break;
            case "lower_back":
                ret = male ? new int[]{R.drawable.rc_male_lower_back_aim, R.drawable.rc_male_lower_back_aim_hash} :
                        new int[]{R.drawable.rc_female_lower_back_aim, R.drawable.rc_female_lower_back_aim_hash};
                break;
            case "forearms":
                ret = male ? new int[]{R.drawable.rc_male_forearms_aim, R.drawable.rc_male_forearms_aim_hash} :
                        new int[]{R.drawable.rc_female_forearms_aim, R.drawable.rc_female_forearms_aim_hash};
                break;
            case "chest":
                ret = male ? new int[]{R.drawable.rc_male_chest_aim, R.drawable.rc_male_chest_aim_hash} :
                        new int[]{R.drawable.rc_female_chest_aim, R.drawable.rc_female_chest_aim_hash};
                break;
            case "shoulders":
                ret = male ? new int[]{R.drawable.rc_male_shoulder_aim, R.drawable.rc_male_shoulder_aim_hash} :
                        new int[]{R.drawable.rc_female_shoulder_aim, R.drawable.rc_female_shoulder_aim_hash};
                break;
            case "abs":
                ret = male ? new int[]{R.drawable.rc_male_abs_aim, R.drawable.rc_male_abs_aim_hash} :
                        new int[]{R.drawable.rc_female_abs_aim, R.drawable.rc_female_abs_aim_hash};
                break;
            case "triceps":
                ret = male ? new int[]{R.drawable.rc_male_triceps_aim, R.drawable.rc_male_triceps_aim_hash} :
                        new int[]{R.drawable.rc_female_triceps_aim, R.drawable.rc_female_triceps_aim_hash};
                break;
            case "biceps":
                ret = male ? new int[]{R.drawable.rc_male_biceps_aim, R.drawable.rc_male_biceps_aim_hash} :
                        new int[]{R.drawable.rc_female_biceps_aim, R.drawable.rc_female_biceps_aim_hash};
                break;
            case "quads":
                ret = male ? new int[]{R.drawable.rc_male_quads_aim, R.drawable.rc_male_quads_aim_hash} :
                        new int[]{R.drawable.rc_female_quads_aim, R.drawable.rc_female_quads_aim_hash};
                break;
            case "hamstrings":
                ret = male ? new int[]{R.drawable.rc_male_hamstrings_aim, R.drawable.rc_male_hamstrings_aim_hash} :
                        new int[]{R.drawable.rc_female_hamstrings_aim, R.drawable.rc_female_hamstrings_aim_hash};
                break;
            case "glutes":
                ret = male ? new int[]{R.drawable.rc_male_glutes_aim, R.drawable.rc_male_glutes_aim_hash} :
                        new int[]{R.drawable.rc_female_glutes_aim, R.drawable.rc_female_glutes_aim_hash};
                break;
            case "calves":
                ret = male ? new int[]{R.drawable.rc_male_calves_aim, R.drawable.rc_male_calves_aim_hash} :
                        new int[]{R.drawable.rc_female_calves_aim, R.drawable.rc_female_calves_aim_hash};
                break;
            // An unknown muscle is logged and yields an array of two zeros rather than null, so
            // callers still get two elements.
            default:
                Log.e("x", String.format("RCMeasureMuscleAimActivity.getImageIDs No how to image for muscle %s", ZendetecApplication.currentMuscle));
                ret = new int[2];
        }
        return ret;
    }

    private void initReceivers() {
        mLocalBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                switch (intent.getAction()) {
                    case "MEASURE_MUSCLE_ACTION":
                        // The handling runs on the UI thread because it changes views and may
                        // start another activity.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mDeviceImage.setImageResource(R.drawable.rc_aim_green);
                                // A missing progress extra reads as 0, which starts the fake
                                // progress bar. Any value other than 0, -1 or 100 only turns the
                                // device image green.
                                int progress = intent.getIntExtra("EXTRA_MEASURE_PROGRESS", 0);
                                if (progress == 0) {
                                    mProgressBar.setVisibility(View.VISIBLE);
                                    startFakeProgressBar();
                                } else if (progress == -1) {
                                    stopFakeProgressBar();
                                    mDeviceImage.setImageResource(R.drawable.rc_aim_error);
                                    mInstructionText.setText(getString(R.string.aim_measurement_failure_text));
                                } else if (progress == 100) {
                                    // At 100 the broadcast carries the intent for the next screen.
                                    // It is started with the receiving context, and this screen
                                    // then finishes.
                                    Intent rcCompletedIntent = intent.getParcelableExtra("EXTRA_RC_COMPLETED_ACTIVITY_INTENT");
                                    context.startActivity(rcCompletedIntent);
                                    finish();
                                }
                            }
                        });
                        break;
                    // A disconnect shows a short toast and closes the screen, whatever state the
                    // measurement is in.
                    case "RC_DISCONNECTED_ACTION":
                        ToastUtil.createShortToast(context, R.string.aim_disconnected).show();
                        finish();
                        break;
                }
            }
        };
        // The same receiver is registered under two filters, one per action, and the single
        // unregister in onDestroy removes both registrations.
        LocalBroadcastManager.getInstance(this).registerReceiver(mLocalBroadcastReceiver, new IntentFilter("MEASURE_MUSCLE_ACTION"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mLocalBroadcastReceiver, new IntentFilter("RC_DISCONNECTED_ACTION"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Once unregistered, later broadcasts no longer reach this finished activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocalBroadcastReceiver);
    }

    @Override
    public void onBackPressed() {
        // Without a guest, the spinner is shown while both abort commands are posted to the UI
        // handler, and the screen closes three seconds later regardless of any reply. With a
        // guest, only the measure abort is sent and the screen closes at once.
        if(ZendetecApplication.guestGender == null) {
            mSpinner.setVisibility(View.VISIBLE);
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    RCConnector.getInstance(getApplicationContext()).sendRCMeasureAbort();
                    RCConnector.getInstance(getApplicationContext()).sendRCAbort();
                }
            });
            // Wait for three seconds
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 3000);
        }else{
            RCConnector.getInstance(getApplicationContext()).sendRCMeasureAbort();
            finish();
        }
    }
}
