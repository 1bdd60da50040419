/*
 * Runs the screen where a user searches for a Chisel over Bluetooth and confirms pairing it to
 * their account. onCreate binds the views, wires the click handlers and registers a local receiver
 * that stores the firmware-update verdict. onResume checks Bluetooth and location before resetting
 * the connector. Continue starts pairing with a 15-second give-up timer, and the connector reports
 * back through the CHZLListener callbacks. nextDeviceFound cancels that timer, requests device
 * info and shows Yes/No. Yes writes the device, cipher, address and paired flags to shared
 * preferences, then opens the sync-completed screen during registration or submits device info and
 * finishes.
 */
package com.zendetec.aim.ui.chisel_bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.zendetec.aim.bluetooth.chisel.ChiselGCFDataCreator;
import com.zendetec.aim.data.shared_prefs.BluetoothSharedPreferenceManager;
import com.zendetec.aim.data.shared_prefs.ConfigurationSharedPreferenceManager;
import com.zendetec.aim.data.shared_prefs.UserSharedPreferenceManager;
import com.zendetec.aim.net.ChiselFirmwareApiRequester;
import com.zendetec.aim.net.volley.UserAPISubmitter;
import com.zendetec.aim.ui.aim_bluetooth.AimInitialPairingActivity;
import com.zendetec.aim.ui.aim_bluetooth.BluetoothSyncCompletedActivity;
import com.zendetec.aim.util.AlertDialogUtil;
import com.zendetec.aim.util.FontUtil;
import com.zendetec.aim.util.ZendetecDeviceUtil;
import com.zendetec.aim.util.ToastUtil;

import java.util.Formatter;

import org.json.JSONObject;

/**
 * The first Bluetooth Pairing Activity for pairing a Chisel to a Zendetec account
 */
public class ChiselPairingActivity extends Activity implements CHZLListener {
    private static final String TAG = ChiselPairingActivity.class.getSimpleName();

    /**
     * Read once in onCreate. When true the screen takes the registration path: firmware check, the
     * AIM link and the sync-completed screen. Otherwise it submits device info and closes after
     * Yes.
     */
    public static final String IS_USER_REGISTERING_EXTRA = "IS_USER_REGISTERING_EXTRA";

    private CHZLConnector mCHZLConnector;
    private BroadcastReceiver mLocalBroadcastReceiver;
    /**
     * Bound to the main looper and holds the 15-second pairing timeout posted by Continue.
     * nextDeviceFound and onPause remove every pending post with removeCallbacksAndMessages(null).
     */
    private Handler mHandler;
    @Bind(R.id.spinner_overlay) RelativeLayout mSpinnerOverlay;
    @Bind(R.id.spinner) ProgressBar mSpinner;
    @Bind(R.id.yes_no_button_container) LinearLayout mYesNoButtonContainer;
    @Bind(R.id.continue_button) Button mContinueButton;
    @Bind(R.id.enable_bluetooth_button) Button mEnableBluetoothButton;
    @Bind(R.id.yes_button) Button mYesButton;
    @Bind(R.id.no_button) Button mNoButton;
    @Bind(R.id.have_aim_text) TextView mHaveAimText;
    @Bind(R.id.body_text) TextView mBodyText;
    @Bind(R.id.chisel_image) ImageView mChiselImage;

    private boolean mIsUserRegistering;
    private UserSharedPreferenceManager userSharedPrefManager;

    /**
     * Tri-state: null means no verdict yet, and true or false come from the
     * FIRMWARE_UPDATE_CHECK_ACTION broadcast or from initChiselConnector. During registration, Yes
     * is ignored while this is still null.
     */
    private Boolean mIsFirmwareUpdateNeeded = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra reads as false, which selects the non-registration path.
        mIsUserRegistering = getIntent().getBooleanExtra(IS_USER_REGISTERING_EXTRA, false);

        setContentView(R.layout.activity_chisel_pairing);
        // Must follow setContentView so the bound views exist. initClickListeners, called next,
        // dereferences them.
        ButterKnife.bind(this);

        initClickListeners();

        // MULTIPLY blends the green into the spinner's indeterminate drawable, tinting it.
        mSpinner.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.zendetec_green),
                PorterDuff.Mode.MULTIPLY);

        mHandler = new Handler(getMainLooper());
        mCHZLConnector = CHZLConnector.getInstance(this);

        mLocalBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case "FIRMWARE_UPDATE_CHECK_ACTION":
                        // If the extra is absent this reads as false, which lets Yes proceed and
                        // mark the initial firmware update as done.
                        mIsFirmwareUpdateNeeded = intent.getBooleanExtra("FIRMWARE_UPDATE_NEEDED_EXTRA", false);
                        break;
                }
            }
        };

        // Paired with the unregister in onDestroy, so the receiver stays registered for the
        // activity's whole life.
        LocalBroadcastManager.getInstance(this).
                registerReceiver(mLocalBroadcastReceiver, new IntentFilter("FIRMWARE_UPDATE_CHECK_ACTION"));

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Created in onStart, so it exists before the Yes handler, which can only fire once the
        // screen is visible, writes through it.
        userSharedPrefManager = new UserSharedPreferenceManager(this);
    }

    private void initClickListeners() {
        // Looks up the same view ButterKnife already bound to this field, before setting its font
        // and click handler.
        mEnableBluetoothButton = (Button) findViewById(R.id.enable_bluetooth_button);
        mEnableBluetoothButton.setTypeface(FontUtil.getLatoFont(this));
        mEnableBluetoothButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent enableBluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // Request code 1 is the code onActivityResult checks.
                startActivityForResult(enableBluetoothIntent, 1);
            }
        });

        mContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network, only a toast is shown and no scan starts.
                if (ZendetecApplication.isNetworkAvailable(getApplicationContext())) {
                    mSpinnerOverlay.setVisibility(View.VISIBLE);
                    mCHZLConnector.selectPairing();

                    // Give up on pairing if no Chisel was found in time
                    mHandler.postDelayed(new Runnable() {
                        // Fires on the main thread 15000 ms after Continue unless nextDeviceFound
                        // or onPause removed it first. It hides the spinner, cancels the
                        // connector's pairing and shows the not-found state.
                        @Override public void run() {
                            mSpinnerOverlay.setVisibility(View.GONE);
                            mCHZLConnector.cancelPairing();
                            showChiselNotFoundUI();
                        }
                    }, 15000L);

                } else {
                    ToastUtil.createLongToast(getApplicationContext(), R.string.network_error).show();
                }
            }
        });

        mYesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // During registration, Yes waits for the firmware verdict broadcast. This also
                // keeps the unboxing of mIsFirmwareUpdateNeeded further down from meeting null on
                // that path.
                if (mIsFirmwareUpdateNeeded == null
                        && mIsUserRegistering == true) {
                    return;
                }

                mCHZLConnector.finishPairing();

                userSharedPrefManager.writePin("FFFF");
                userSharedPrefManager.writeProfileNumber(-1);

                ChiselDeviceInfo chiselDeviceInfo = new ChiselDeviceInfo(
                        new Formatter().format("%d.%d.%d.%d", mCHZLConnector.firmwareVersion[0],
                                mCHZLConnector.firmwareVersion[1],
                                mCHZLConnector.firmwareVersion[2],
                                mCHZLConnector.firmwareVersion[3]).toString(),
                                Integer.toString(mCHZLConnector.revision));
                userSharedPrefManager.writeChiselDeviceInfo(chiselDeviceInfo);
                userSharedPrefManager.writeUserSelectedDevice("chisel");
                userSharedPrefManager.writeFeatureReleaseBit(UserSharedPreferenceManager.MANDATORY_FIRMWARE_UPDATE_RELEASE_BIT);
                ZendetecApplication.setCommonFlags(getApplicationContext());

                // Send Local Broadcast that the selected device has been switched
                LocalBroadcastManager.getInstance(getApplicationContext()).
                        sendBroadcast(new Intent("DEVICE_SWITCHED_ACTION"));

                // Write the cipher and address to SharedPreferences
                BluetoothSharedPreferenceManager bluetoothSharedPreferenceManager =
                        new BluetoothSharedPreferenceManager(getApplicationContext());
                // The cipher is ChiselGCFDataCreator's sync code, and the address is the MAC the
                // connector holds for the device just found.
                bluetoothSharedPreferenceManager.writeCipher(ChiselGCFDataCreator.getChiselSyncCode());
                bluetoothSharedPreferenceManager.writeDeviceAddress(mCHZLConnector.deviceMAC);

                // Write the fact that the Chisel has been paired to the ConfigurationSharedPreferenceManager
                ConfigurationSharedPreferenceManager configurationSharedPreferenceManager =
                        new ConfigurationSharedPreferenceManager(getApplicationContext());
                configurationSharedPreferenceManager.writeIsBluetoothDevicePaired(true);

                // Auto-unboxes the flag. false records that the initial firmware update is done,
                // and true leaves that setting unwritten.
                if (!mIsFirmwareUpdateNeeded) {
                    configurationSharedPreferenceManager.writeIfIsInitialFirmwareUpdateDone(true);
                }

                // On the registration path, the firmware verdict travels to
                // BluetoothSyncCompletedActivity and this activity is not finished here. Otherwise
                // device info is submitted and the screen closes at once, without waiting for the
                // server response.
                if (mIsUserRegistering) {
                    Intent i = new Intent(getApplicationContext(), BluetoothSyncCompletedActivity.class);
                    i.putExtra("EXTRA_IS_FIRMWARE_NEEDED", mIsFirmwareUpdateNeeded);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);

                } else {
                    // Both listeners only post empty runnables. A failed submit is logged and
                    // nothing else.
                    Response.Listener<JSONObject> serverResponseListener = new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            mHandler.post(new Runnable() {
                                @Override public void run() {

                                }
                            });
                        }
                    };

                    Response.ErrorListener serverErrorListener = new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            Log.e(TAG, "Error sending pin, address, and profile number");
                            mHandler.post(new Runnable() {
                                @Override public void run() {

                                }
                            });
                        }
                    };

                    UserAPISubmitter.updateDeviceInfo(getApplicationContext(), serverResponseListener, serverErrorListener);
                    finish();
                }
            }
        });

        mNoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInitialUI();
            }
        });

        // Only during registration does the AIM text act as a link. It binds the AIM device type
        // to the user, opens AimInitialPairingActivity in a new task and closes this screen.
        // Outside registration the text is hidden.
        if (mIsUserRegistering) {
            mHaveAimText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ZendetecDeviceUtil.bindAimDeviceTypeToUser(getApplicationContext());

                    Intent aimPairingIntent = new Intent(getApplicationContext(), AimInitialPairingActivity.class);
                    aimPairingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(aimPairingIntent);
                    finish();
                }
            });

        } else {
            mHaveAimText.setVisibility(View.GONE);
        }
    }

    /**
     * Returns to the starting state after No: blue image, Continue and the AIM text shown, Yes/No
     * hidden. The body text set by showPairingAttemptUI is left as it is.
     */
    private void showInitialUI() {
        mChiselImage.setImageDrawable(getResources().getDrawable(R.drawable.chisel_blue));
        mHaveAimText.setVisibility(View.VISIBLE);
        mContinueButton.setVisibility(View.VISIBLE);
        mYesNoButtonContainer.setVisibility(View.GONE);

    }

    /**
     * Found state: green image, spinner hidden, found-device body text, and Yes/No shown in place
     * of Continue and the AIM text.
     */
    private void showPairingAttemptUI () {
        mChiselImage.setImageDrawable(getResources().getDrawable(R.drawable.chisel_green));
        mSpinnerOverlay.setVisibility(View.GONE);
        mBodyText.setText(String.format(getResources().getString(R.string.chisel_pairing_found_body)));
        mYesNoButtonContainer.setVisibility(View.VISIBLE);
        mContinueButton.setVisibility(View.GONE);
        mHaveAimText.setVisibility(View.GONE);
    }

    /**
     * Shared by the timeout, noDevicesFound and endOfDevices. The AIM text becomes INVISIBLE
     * rather than GONE, so it keeps its layout space while Continue is offered again.
     */
    private void showChiselNotFoundUI () {
        mSpinnerOverlay.setVisibility(View.GONE);
        mYesNoButtonContainer.setVisibility(View.GONE);
        mHaveAimText.setVisibility(View.INVISIBLE);
        ToastUtil.createShortToast(getApplicationContext(), R.string.chisel_not_found).show();
        mContinueButton.setVisibility(View.VISIBLE);
    }

    /**
     * Outside registration the connector's address is cleared and the flag set to false. The Yes
     * guard then never waits, since gotDeviceInfo requests a firmware check only during
     * registration.
     */
    private void initChiselConnector() {
        if (!mIsUserRegistering) {
            mCHZLConnector.setAddress(null);
            mIsFirmwareUpdateNeeded = false;
        }
    }

    /**
     * Does not call super, so Back does not close the screen directly. It cancels pairing instead,
     * and the pairingCanceled callback is what calls finish.
     */
    @Override
    public void onBackPressed() {
        mCHZLConnector.cancelPairing();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // With Bluetooth off, the enable button takes Continue's place. Otherwise the connector is
        // initialized only when the location-dialog helper returns false.
        if (mCHZLConnector.isBluetoothDisabled()) {
            mEnableBluetoothButton.setVisibility(View.VISIBLE);
            mContinueButton.setVisibility(View.INVISIBLE);
        } else if (!AlertDialogUtil.showNeedLocationForPairingDialog(this)) {
            initChiselConnector();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result for request code 1, whether the user accepted or declined, hides the enable
        // button and shows Continue.
        if (requestCode == 1) {
            mEnableBluetoothButton.setVisibility(View.GONE);
            mContinueButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void connectionError() {
        Log.i(TAG, "connectionError");
    }

    @Override
    public void scanning() {
        Log.i(TAG, "scanning");
    }

    @Override
    public void selectingNextDevice() {
        Log.i(TAG, "selectingNextDevice");
    }

    @Override
    public void pairingCanceled() {
        Log.i(TAG, "pairingCanceled");
        finish();
    }

    @Override
    public void noDevicesFound() {
        // runOnUiThread lets these callbacks touch views on whichever thread the connector calls
        // them.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showChiselNotFoundUI();
            }
        });
    }

    @Override
    public void endOfDevices() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showChiselNotFoundUI();
            }
        });
    }

    @Override
    public void nextDeviceFound() {
        // Clears the pending 15-second timeout first, so it cannot cancel the pairing with the
        // device just found. It then asks the connector for the device's info before showing
        // Yes/No.
        mHandler.removeCallbacksAndMessages(null);
        mCHZLConnector.getInfo();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showPairingAttemptUI();
            }
        });
    }

    @Override
    public void devicePaired() {
        Log.d(TAG, "devicePaired");
    }

    /**
     * This and the remaining measurement, power, connection and firmware callbacks do nothing on
     * this screen.
     */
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

    /**
     * Only during registration is the reported firmware string passed to
     * ChiselFirmwareApiRequester. Outside it, initChiselConnector has already set the flag to
     * false.
     */
    @Override
    public void gotDeviceInfo(final String firmwareVersion, String revisionNumber) {
        Log.d(TAG, firmwareVersion);
        if (mIsUserRegistering) {
            ChiselFirmwareApiRequester.checkIfFirmwareUpdateIsNeeded(getApplicationContext(), firmwareVersion);
        }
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
    public void firmwareDeadBattery() {

    }

    @Override
    public void firmwareProgress(int position, int length) {

    }

    @Override
    public void firmwareDone() {

    }

    @Override
    public void sendDebug(String text) {

    }

    @Override
    protected void onDestroy () {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        // Matches the registration in onCreate, so the receiver is removed once the activity is
        // destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocalBroadcastReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
        // Drops the pending timeout so it cannot fire while the screen is paused. A pairing
        // already in progress is not cancelled here.
        mHandler.removeCallbacksAndMessages(null);
    }
}
