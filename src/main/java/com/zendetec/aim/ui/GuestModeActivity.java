/*
 * Runs a guest measurement session: modal dialogs ask for the guest's gender and then dominant
 * hand, after which the body image is shown and refreshed with guest SVG data. A muscle tap or a
 * quick or full scan starts a measurement on one of two device paths. With a Chisel device the
 * connector is powered up first, and poweredUp later picks the screen from the pending flags or
 * the stored muscle and side. With the other device a command is sent and the measuring screen is
 * started at once. GuestMeasurements reports new data through onMeasurementWritten and onSvgSet,
 * which update the totals, side texts and image. Leaving through the back-button dialog clears the
 * guest data.
 */
package com.zendetec.aim.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zendetec.aim.R;
import com.zendetec.aim.ZendetecApplication;
import com.zendetec.aim.bluetooth.chisel.CHZLConnector;
import com.zendetec.aim.bluetooth.chisel.CHZLListener;
import com.zendetec.aim.bluetooth.connectors.RCConnector;
import com.zendetec.aim.data.guest.GuestMeasurements;
import com.zendetec.aim.data.measurements.mq.NewMQ;
import com.zendetec.aim.muscle_man.MuscleManCreator;
import com.zendetec.aim.ui.remote_control.RCMeasureMuscleAimActivity;
import com.zendetec.aim.ui.views.HomeScreenScanView;
import com.zendetec.aim.ui.views.MeasurementSelfColoringTextView;
import com.zendetec.aim.ui.views.MuscleMeasurementTexts;
import com.zendetec.aim.ui.your_body.YourBodyImageView;
import com.zendetec.aim.util.AlertDialogUtil;
import com.zendetec.aim.util.FloatUtil;
import com.zendetec.aim.util.IntentUtil;

import java.io.File;

public class GuestModeActivity extends Activity implements CHZLListener, GuestMeasurements.NewMeasurementListener
{
    /**
     * Stays false until the gender dialog is answered, so getGuestGender returns "f" before then.
     */
    private boolean mIsGuestMale;
    /**
     * Pending-request flags, set only when powerUp() returns false and consumed by poweredUp or
     * cleared by connectionError.
     */
    private boolean mIsChiselQuickTest;
    private boolean mIsChiselAllMuscle;
    /**
     * MQ is the starting display mode, matching initMQAndFatToggle, which selects the MQ toggle
     * first.
     */
    private boolean mIsMQ = true;
    private boolean mIsFront = true;
    private CHZLConnector mCHZLConnector;
    /**
     * Muscle and side of the last tap on the Chisel path, read by poweredUp when neither pending
     * flag is set.
     */
    private String mMuscle;
    private String mSide;


    @Bind(R.id.mq_value)
    MeasurementSelfColoringTextView mTotalMQValue;
    @Bind(R.id.fat_value)
    MeasurementSelfColoringTextView mTotalFatValue;
    @Bind(R.id.mq_toggle)
    TextView mMQToggle;
    @Bind(R.id.fat_toggle)
    TextView mFatToggle;
    @Bind(R.id.your_body_image_view)
    YourBodyImageView mMuscleManImageView;
    @Bind(R.id.rotate)
    ImageView mRotateImage;
    @Bind(R.id.full_body_scan_button)
    View mFullBodyScanButton;
    @Bind(R.id.quick_scan_button)
    View mQuickScanButton;
    @Bind(R.id.guest_mode_button)
    View mGuestModeButton;
    @Bind(R.id.share_button)
    View mShareButton;
    @Bind(R.id.absolute_left_texts)
    MuscleMeasurementTexts mLeftTexts;
    @Bind(R.id.absolute_right_texts)
    MuscleMeasurementTexts mRightTexts;

    @Override
    protected void onResume()
    {
        // mCHZLConnector is assigned in onCreate, which runs before the first onResume, so the
        // listener is set on every resume, including the first.
        super.onResume();

        if(mCHZLConnector != null)
        {
            mCHZLConnector.setListener(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(savedInstanceState != null) {
            // finish() only schedules closing; the rest of onCreate still runs.
            finish();
        }

        setContentView(R.layout.activity_guest_mode);
        ButterKnife.bind(this);

        mRotateImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        mRotateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the drawn side, then reads getIsShowingFront back so that mIsFront and
                // both text panels follow the image.
                mMuscleManImageView.toggleYourBodyGuestDrawable(mMQToggle.isSelected());

                if (mMuscleManImageView.getIsShowingFront()) {
                    mIsFront = true;
                    mLeftTexts.setIsFront(true);
                    mRightTexts.setIsFront(true);
                    mMuscleManImageView.setYourBodySnapshotDrawable(mIsMQ,mIsFront);
                } else {
                    mIsFront = false;
                    mLeftTexts.setIsFront(false);
                    mRightTexts.setIsFront(false);
                }

                mMuscleManImageView.setYourBodySnapshotDrawable(mIsMQ,mIsFront);
            }
        });

        // Hidden until setGuestGender makes it visible after the gender choice.
        mMuscleManImageView.setVisibility(View.GONE);
        mMuscleManImageView.setOnMuscleTappedListener(new YourBodyImageView.OnMuscleTappedListener() {
            @Override
            public void onMuscleTapped(String muscle, String muscleSide) {
                measureMuscle(muscle, muscleSide);
            }
        });

        mCHZLConnector = CHZLConnector.getInstance(this);

        mQuickScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The global gender is set before either path, so screens started from here see
                // the chosen value.
                ZendetecApplication.guestGender = getGuestGender();

                if(ZendetecApplication.isSelectedDeviceChisel()) {
                    // On the Chisel path the test screen is not started here; the flag makes
                    // poweredUp start the quick test.
                    if(!mCHZLConnector.powerUp()){
                        mIsChiselQuickTest = true;
                    }
                } else {
                    Intent intent = IntentUtil.getRCMeasureMuscleQuickTestIntent(getApplicationContext());
                    startActivity(intent);
                }
            }
        });

        mGuestModeButton.setVisibility(View.GONE);

        mShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the guest CSV before the share intent is built. The attachment is then
                // resolved as Scans.csv in the app's external files directory.
                GuestMeasurements.getInstance().createCSV(getApplicationContext());

                //send file using email
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                // The activity is started from the application context, which Android allows only
                // with FLAG_ACTIVITY_NEW_TASK.
                emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Zendetec Guest Mode Scans");
                emailIntent.setType("text/csv");
                // The file is shared as a content URI through the FileProvider authority
                // packageName + ".fileprovider"; the read-grant flag added below lets the
                // receiving app open it.
                emailIntent.putExtra(Intent.EXTRA_STREAM,
                        FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", new File(
                                getExternalFilesDir(null), "Scans.csv")));
                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                getApplicationContext().startActivity(emailIntent);
            }
        });

        final Activity activity = this;

        // Not cancelable, so a gender must be picked. Each button stores it locally and on the
        // connector as "m" or "f", then chains the dominant-hand dialog.
        new AlertDialog.Builder(this)
                .setMessage("What is your Guest's gender?")
                .setCancelable(false)
                .setPositiveButton("Male", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        setGuestGender(true);
                        CHZLConnector.getInstance(activity).setGuestGender("m");
                        showDominantHandDialog();
                    }
                })
                .setNegativeButton("Female", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        setGuestGender(false);
                        CHZLConnector.getInstance(activity).setGuestGender("f");
                        showDominantHandDialog();
                    }
                })
                .show();

        mLeftTexts.setIsShowingMQ(mIsMQ, true);
        mRightTexts.setIsShowingMQ(mIsMQ, true);

        mLeftTexts.setIsForGuestMode(this);
        mRightTexts.setIsForGuestMode(this);

        // Both totals use the muscle name "total" and differ only by mode, which sets how each
        // value is treated.
        mTotalFatValue.setMuscleName("total");
        mTotalFatValue.setMode(MeasurementSelfColoringTextView.Mode.Fat);

        mTotalMQValue.setMuscleName("total");
        mTotalMQValue.setMode(MeasurementSelfColoringTextView.Mode.MQ);

        initMQAndFatToggle();

        // The full body scan is offered only for a Chisel device; otherwise the button is hidden
        // and has no listener.
        if(ZendetecApplication.isSelectedDeviceChisel()) {
            mFullBodyScanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!mCHZLConnector.powerUp()) {
                        mIsChiselAllMuscle = true;
                    }
                }
            });
        } else {
            mFullBodyScanButton.setVisibility(View.GONE);
        }

        // Registers for measurement callbacks, which drive onMeasurementWritten and onSvgSet.
        GuestMeasurements.getInstance().setListener(this);


    }

    /**
     * Starts a one-muscle measurement. On Chisel it powers up and keeps muscle and side for
     * poweredUp; since neither pending flag is set, poweredUp takes its single-muscle branch.
     * Otherwise it sends the command with the guest's gender, records the measurement start and
     * opens the measuring screen directly.
     */
    public void measureMuscle(String muscle, String side)
    {
        if(ZendetecApplication.isSelectedDeviceChisel()) {
            // The return value of powerUp is not checked here, unlike in the scan buttons.
            CHZLConnector.getInstance(this).powerUp();

            mMuscle = muscle;
            mSide = side;
        } else {
            RCConnector.getInstance(getApplicationContext()).sendRCMeasureMuscleCommand(muscle, side, mIsGuestMale);

            // Start the measurement
            ZendetecApplication.guestGender = getGuestGender();
            ZendetecApplication.startMeasurement(false, false, muscle, side);
            Intent intent = new Intent(getApplicationContext(), RCMeasureMuscleAimActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(intent);
        }
    }

    private void setGuestGender(boolean isGuestMale) {
        mIsGuestMale = isGuestMale;
        mMuscleManImageView.setIfGuestUserIsMale(mIsGuestMale);
        mMuscleManImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Not cancelable. Each button stores "r" or "l" as the global guest side, loads the guest SVG
     * strings, reloads them into the image and redraws it for the selected MQ or fat mode.
     */
    private void showDominantHandDialog() {
        new AlertDialog.Builder(this)
                .setMessage("What is your Guest's dominant hand?")
                .setCancelable(false)
                .setPositiveButton("Right", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ZendetecApplication.guestSide = "r";
                        GuestMeasurements.getInstance().getMuscleManSVGStrings(getApplicationContext());
                        mMuscleManImageView.refreshSVGString();
                        mMuscleManImageView.toggleYourBodyGuestDrawable(mMQToggle.isSelected());
                    }
                })
                .setNegativeButton("Left", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ZendetecApplication.guestSide = "l";
                        GuestMeasurements.getInstance().getMuscleManSVGStrings(getApplicationContext());
                        mMuscleManImageView.refreshSVGString();
                        mMuscleManImageView.toggleYourBodyGuestDrawable(mMQToggle.isSelected());
                    }
                })
                .show();
    }

    private String getGuestGender() {
        return mIsGuestMale ? "m" : "f";
    }

    /**
     * MQ starts selected. Each toggle listener sets mIsMQ, swaps selection and text colors between
     * the two toggles, gives both the same mode background, switches both side panels and redraws
     * the image for the new mode and current side.
     */
    private void initMQAndFatToggle() {
        mMQToggle.setSelected(true);
        mMQToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsMQ = true;

                mFatToggle.setSelected(false);
                mFatToggle.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.home_toggle_mq));
                mFatToggle.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.blue));

                mMQToggle.setSelected(true);
                mMQToggle.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.home_toggle_mq));
                mMQToggle.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.firmware_update_white_text));

                toggleMan();
                mLeftTexts.setIsShowingMQ(true, false);
                mRightTexts.setIsShowingMQ(true, false);

                mMuscleManImageView.setYourBodySnapshotDrawable(mIsMQ,mIsFront);
            }
        });

        // Fat starts unselected with blue text; no background is set until one of the toggles is
        // clicked.
        mFatToggle.setSelected(false);
        mFatToggle.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.blue));

        mFatToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mIsMQ = false;

                mFatToggle.setSelected(true);
                mFatToggle.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.home_toggle_fat));
                mFatToggle.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.firmware_update_white_text));

                mMQToggle.setSelected(false);
                mMQToggle.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.home_toggle_fat));
                mMQToggle.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.home_orange));

                toggleMan();
                mLeftTexts.setIsShowingMQ(false, false);
                mRightTexts.setIsShowingMQ(false, false);

                mMuscleManImageView.setYourBodySnapshotDrawable(mIsMQ,mIsFront);
            }
        });
    }

    private void toggleMan() {
    }

    @Override
    public void connectionError() {
        // Clears both pending flags so a later poweredUp falls through to the single-muscle branch
        // instead of starting a scan that was requested earlier; mMuscle and mSide are kept.
        mIsChiselQuickTest = false;
        mIsChiselAllMuscle = false;
    }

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
    public void pluggedInError() {

    }

    @Override
    public void invalidFirmwareError() {

    }

    @Override
    public void lowBatteryError() {

    }

    @Override
    public void lowBatteryWarning() {

    }

    @Override
    public void measurementWaitingForNoSkin() {

    }

    @Override
    public void measurementWaitingForSkinContact() {

    }

    @Override
    public void measurementStarted() {

    }

    @Override
    public void measurementSignalTimeout() {

    }

    @Override
    public void measurementFinished() {

    }

    @Override
    public void measurementCanceled() {

    }

    @Override
    public void gotDeviceInfo(String firmwareVersion, String revisionNumber) {

    }

    @Override
    public void gotStatus() {

    }

    @Override
    public void poweredUp() {
        // Refreshes the global gender because poweredUp can arrive after the gender was changed.
        ZendetecApplication.guestGender = getGuestGender();

        Intent intent;

        // Quick test wins over full scan, and either wins over a single muscle. Each flag is reset
        // before its intent is built, so one power-up starts one screen.
        if(mIsChiselQuickTest) {
            mIsChiselQuickTest = false;
            intent = IntentUtil.getRCMeasureMuscleQuickTestIntent(getApplicationContext());
        } else if (mIsChiselAllMuscle) {
            mIsChiselAllMuscle = false;
            intent = IntentUtil.getRCMeasureAllMuscleIntent(getApplicationContext());
        } else {
            // Uses the muscle and side stored by measureMuscle; they are null if no muscle was
            // tapped yet.
            intent = IntentUtil.getRCMeasureSingleMuscleIntent(getApplicationContext(), mMuscle, mSide);
        }

        startActivity(intent);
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
    public void firmwareDeadBattery() {

    }

    @Override
    public void firmwareProgress(int position, int length) {

    }

    @Override
    public void firmwareDone() {

    }

    @Override
    public void sendDebug(String string) {

    }

    @Override
    public void onBackPressed() {
        // Back does nothing until the dialog is confirmed. Confirming aborts a running RC
        // measurement on the non-Chisel path, clears guest measurements, nulls the global gender,
        // resets the connector's gender, updates the home scan views and finishes.
        AlertDialogUtil.showAlertDialog(this, R.string.alert_dialog_guest_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if(!ZendetecApplication.isSelectedDeviceChisel()) {
                    RCConnector.getInstance(getApplicationContext()).sendRCAbort();
                }
                GuestMeasurements.getInstance().clearMeasurements();
                ZendetecApplication.guestGender = null;
                CHZLConnector.getInstance(GuestModeActivity.this).setGender();

                HomeScreenScanView.updateAll(getApplicationContext());

                finish();
            }
        });
    }

    @Override
    public void onMeasurementWritten() {

        // Both side panels reload their values from the stored measurements before the totals are
        // redrawn.
        mLeftTexts.initValues();
        mRightTexts.initValues();

        mTotalMQValue.setText(NewMQ.getMQText(GuestMeasurements.getInstance().latestGuestTotalMQ));
        // The fat total is shown rounded to one decimal, while the MQ total is formatted by
        // NewMQ.getMQText.
        mTotalFatValue.setText(String.valueOf(FloatUtil.roundToOneDecimalPlace(GuestMeasurements.getInstance().latestGuestTotalFat)));

        Log.i("i", "GuestModeActivity.onMeasurementWritten");

        // The muscle colors depend on the stored gender, which must be chosen before the first
        // measurement arrives.
        MuscleManCreator muscleManCreator = new MuscleManCreator(GuestModeActivity.this, mIsGuestMale);
        muscleManCreator.colorMuscleMan(GuestMeasurements.getInstance());
    }

    @Override
    public void onSvgSet() {
        // Reloads the new SVG, then redraws it for the current mode and side so the toggles and
        // rotation state are kept.
        mMuscleManImageView.refreshSVGString();
        mMuscleManImageView.setYourBodySnapshotDrawable(mIsMQ,mIsFront);
    }
}
