/*
 * Drives a firmware update on the Chisel device through the shared CHZLConnector, answering the
 * connector's callbacks and updating the screen. Pressing continue checks for a network, shows the
 * spinner and powers the device up. poweredUp then asks for device info. The first gotDeviceInfo
 * starts doFirmware, firmwareProgress shows a percentage, and firmwareDone sets a flag and asks
 * for info again 4000 ms later. The second gotDeviceInfo saves the new version to preferences,
 * posts to the user API and rewires the continue button. Callbacks that touch views wrap that work
 * in runOnUiThread.
 */
package com.zendetec.aim.ui.chisel_bluetooth;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zendetec.aim.R;
import com.zendetec.aim.ZendetecApplication;
import com.zendetec.aim.bluetooth.ChiselDeviceInfo;
import com.zendetec.aim.bluetooth.chisel.CHZLConnector;
import com.zendetec.aim.bluetooth.chisel.CHZLListener;
import com.zendetec.aim.data.shared_prefs.ConfigurationSharedPreferenceManager;
import com.zendetec.aim.data.shared_prefs.UserSharedPreferenceManager;
import com.zendetec.aim.net.volley.UserAPISubmitter;
import com.zendetec.aim.ui.onboarding.OnboardingChiselActivity;
import com.zendetec.aim.util.ToastUtil;

import org.json.JSONObject;

public class ChiselFirmwareUpdateActivity extends Activity implements CHZLListener {

    @Bind(R.id.header_text)         TextView mHeaderText;
    @Bind(R.id.body_text)           TextView mBodyText;
    @Bind(R.id.chisel_image)        ImageView mChiselImage;
    @Bind(R.id.checkmark_image)     ImageView mCheckMarkImage;
    @Bind(R.id.progress_text)       TextView mProgressText;
    @Bind(R.id.continue_button)     Button mContinueButton;
    @Bind(R.id.spinner)             ProgressBar mSpinner;
    @Bind(R.id.spinner_overlay)     View mSpinnerOverlay;

    private CHZLConnector mCHZLConnector;
    /**
     * Set only by firmwareDone and never cleared; it decides whether gotDeviceInfo starts the
     * update or finishes it.
     */
    private boolean mFirmwareUpdateDone;
    /**
     * Read from the IS_ONBOARDING_EXTRA intent extra, defaulting to false; it decides where the
     * continue button leads once the update is done.
     */
    private boolean mIsOnboarding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firmware_chisel_update);
        ButterKnife.bind(this);

        mIsOnboarding = getIntent().getBooleanExtra("IS_ONBOARDING_EXTRA", false);

        mCHZLConnector = CHZLConnector.getInstance(this);
        // Tints the indeterminate spinner drawable with the app's green colour using MULTIPLY.
        mSpinner.getIndeterminateDrawable().setColorFilter(
                getResources().getColor(R.color.zendetec_green),
                android.graphics.PorterDuff.Mode.MULTIPLY);

        mContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a network the device is not powered up, and the button stays visible so
                // the user can try again.
                if (ZendetecApplication.isNetworkAvailable(getApplicationContext())) {
                    mSpinnerOverlay.setVisibility(View.VISIBLE);
                    // Hides the button while the update runs, so the sequence cannot be started a
                    // second time.
                    mContinueButton.setVisibility(View.GONE);
                    ChiselFirmwareUpdateActivity.this.mCHZLConnector.powerUp();
                } else {
                    mContinueButton.setVisibility(View.VISIBLE);
                    ToastUtil.createShortToast(getApplicationContext(), R.string.network_error).show();
                }
            }
        });
    }

    /**
     * Undoes the running state: it hides the progress text and spinner, then shows the continue
     * button again, still wired to whichever listener it last had.
     */
    @Override
    public void connectionError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressText.setVisibility(View.GONE);
                mSpinnerOverlay.setVisibility(View.GONE);
                ToastUtil.createShortToast(getApplicationContext(), R.string.toast_chisel_connection_error).show();
                mContinueButton.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void selectingNextDevice() {
        // not used
    }

    @Override
    public void pairingCanceled() {
        // not used
    }

    @Override
    public void scanning() {
        // not used
    }

    @Override
    public void noDevicesFound() {
        // not used
    }

    @Override
    public void endOfDevices() {
        // not used
    }

    @Override
    public void nextDeviceFound() {
        // not used
    }

    @Override
    public void devicePaired() {
        // not used
    }

    @Override
    public void pluggedInError() {
        // not used
    }

    @Override
    public void invalidFirmwareError() {
        // not used
    }

    @Override
    public void lowBatteryError() {
        // not used
    }

    @Override
    public void lowBatteryWarning() {
        // not used
    }

    @Override
    public void measurementWaitingForNoSkin() {
        // not used
    }

    @Override
    public void measurementWaitingForSkinContact() {
        // not used
    }

    @Override
    public void measurementStarted() {
        // not used
    }

    @Override
    public void measurementSignalTimeout() {
        // not used
    }

    @Override
    public void measurementFinished() {
        // not used
    }

    @Override
    public void measurementCanceled() {
        // not used
    }

    /**
     * Called twice in one run. Before firmwareDone it starts the update; after firmwareDone it
     * records the result and offers the exit.
     */
    @Override
    public void gotDeviceInfo(final String firmwareVersion, final String revisionNumber) {
        // This is called after we call getInfo but also after we do the firmware update
        if (mFirmwareUpdateDone) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mChiselImage.setVisibility(View.GONE);
                    mCheckMarkImage.setVisibility(View.VISIBLE);
                    mHeaderText.setText(getResources().getString(R.string.firmware_chisel_header_done_text));
                    mBodyText.setVisibility(View.GONE);
                    mSpinnerOverlay.setVisibility(View.GONE);
                }
            });

            // Saves the version and revision reported after the update, together with the
            // mandatory-firmware release bit.
            UserSharedPreferenceManager userSharedPreferenceManager = new UserSharedPreferenceManager(getApplicationContext());
            userSharedPreferenceManager.writeChiselDeviceInfo(
                    new ChiselDeviceInfo(firmwareVersion, revisionNumber));
            userSharedPreferenceManager.writeFeatureReleaseBit(
                    UserSharedPreferenceManager.MANDATORY_FIRMWARE_UPDATE_RELEASE_BIT);

            ConfigurationSharedPreferenceManager configurationSharedPreferenceManager =
                    new ConfigurationSharedPreferenceManager(getApplicationContext());
            // Marks the initial firmware update as done in the configuration preferences.
            configurationSharedPreferenceManager.writeIfIsInitialFirmwareUpdateDone(true);

            // Does not wait for the request: both listeners are empty, so success and failure are
            // ignored here.
            updateFeatureBit();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mContinueButton.setVisibility(View.VISIBLE);
                    // Replaces the power-up listener set in onCreate, so pressing continue now
                    // leaves the screen instead of starting another update.
                    mContinueButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mIsOnboarding) {
                                Intent intent = new Intent(getApplicationContext(), OnboardingChiselActivity.class);
                                // Starts the onboarding screen in a new task; in this branch the
                                // activity does not call finish on itself.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } else {
                                finish();
                            }
                        }
                    });
                }
            });
        } else {
            // First info reply, before any update has run: it starts the firmware transfer, whose
            // progress arrives through firmwareProgress.
            mCHZLConnector.doFirmware();
        }
    }

    /**
     * Sends the firmware device info to the user API through Volley with listeners that do
     * nothing.
     */
    private void updateFeatureBit() {
        // Post your data to the zendetec user api
        Response.Listener<JSONObject> serverResponseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
            }
        };
        Response.ErrorListener serverErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
        UserAPISubmitter.updateFirmwareDeviceInfo(this, serverResponseListener, serverErrorListener);
    }
    @Override
    public void gotStatus() {
        // not used
    }

    @Override
    public void poweredUp() {
        // Once powered, it requests device info, which comes back through gotDeviceInfo.
        mCHZLConnector.getInfo();
    }

    @Override
    public void poweredDown() {
        // not used
    }

    @Override
    public void connectionLost() {
        // not used
    }

    @Override
    public void disconnected() {
        // not used
    }

    @Override
    public void firmwareNotFound() {
        // not used
    }

    @Override
    public void firmwareDeadBattery() {
        // not used
    }

    @Override
    public void firmwareProgress(final int position, final int length) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The numeric progress text takes the place of the spinner overlay while the
                // transfer runs.
                mSpinnerOverlay.setVisibility(View.GONE);
                mProgressText.setVisibility(View.VISIBLE);
                // Float division gives a fraction, for example position 512 and length 2048 give
                // 0.25, which is shown as "25%".
                float progress = ((float) position)/(float) length;
                mProgressText.setText(String.valueOf(Math.round(progress*100)) + "%");
            }
        });
    }

    @Override
    public void firmwareDone() {
        // The flag is set before the delayed info request, so the next gotDeviceInfo takes the
        // completion branch and not doFirmware again.
        mFirmwareUpdateDone = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The spinner overlay stays up until the completion branch in gotDeviceInfo hides
                // it again.
                mSpinnerOverlay.setVisibility(View.VISIBLE);
            }
        });
        // Posts to the main looper, so getInfo runs on the UI thread 4000 ms after the transfer
        // reports it is done.
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                mCHZLConnector.getInfo();
            }
        }, 4000);
    }

    @Override
    public void sendDebug(String message) {
        // not used
    }
}
