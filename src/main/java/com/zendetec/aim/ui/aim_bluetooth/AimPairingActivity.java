/*
 * Runs the screen that pairs the phone with a device found by the Bluetooth scan. The user enters
 * a PIN, which is matched against the scan; device info is then read, and unless the device is in
 * bootloader mode an add-profile write follows. After that write, the device details are sent to
 * the server and the completed layout is shown. onCreate reads the stored PIN and builds the
 * coordinator and connector, and a background task wires the Pair and Cancel buttons once it
 * finishes. onResume and onPause start and stop scanning and register and unregister the timeout
 * receiver. The two listener callbacks carry the chain forward, and mHandler runs UI work on the
 * main looper.
 */
package com.zendetec.aim.ui.aim_bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zendetec.aim.R;
import com.zendetec.aim.ZendetecApplication;
import com.zendetec.aim.bluetooth.AimDeviceInfo;
import com.zendetec.aim.bluetooth.callbacks.AimBluetoothRetrieveDeviceInfoCallback;
import com.zendetec.aim.bluetooth.callbacks.AimPairingGattCallback;
import com.zendetec.aim.bluetooth.connectors.AimAddProfileConnector;
import com.zendetec.aim.bluetooth.connectors.ZendetecAimPairingCoordinator;
import com.zendetec.aim.data.measurements.LatestTotalBodyMeasurement;
import com.zendetec.aim.data.measurements.MeasurementDbManager;
import com.zendetec.aim.data.shared_prefs.UserSharedPreferenceManager;
import com.zendetec.aim.net.volley.UserAPISubmitter;
import com.zendetec.aim.util.AlertDialogUtil;
import com.zendetec.aim.util.FontUtil;

import org.json.JSONObject;

public class AimPairingActivity extends Activity implements AimPairingGattCallback.OnAddProfileCompletedListener,
        AimBluetoothRetrieveDeviceInfoCallback.OnDeviceInfoRetrievedListener {

    /**
     * Request code used with startActivityForResult for the enable-Bluetooth prompt and matched in
     * onActivityResult.
     */
    public static final int REQUEST_ENABLE_BLUETOOTH = 1;
    private static final String TAG = AimPairingActivity.class.getSimpleName();

    private Button mCancelButton;
    private Button mPairButton;
    private Button mContinueButton;
    private Button mEnableBluetoothButton;
    private TextView mHeaderText;
    private TextView mSecondaryText;
    private EditText mPinEditText;
    private LinearLayout mCancelAndPairButtonContainer;
    private ImageView mIndicatorImage;
    private TextView mErrorTextView;
    private ProgressBar mSpinner;

    private Handler mHandler;
    private UserSharedPreferenceManager mUserSharedPreferenceManager;
    private LatestTotalBodyMeasurement mLatestTotalBodyMeasurement;
    /**
     * True when the preferences returned a non-empty PIN in onCreate; it selects the checkmark or
     * the error icon in initBluetoothIndicatorImage.
     */
    private boolean mHasPinStored;

    /**
     * Scans for devices, looks one up by PIN and stores its info; scanning runs between onResume
     * and onPause.
     */
    private ZendetecAimPairingCoordinator mZendetecBluetoothPairingManager;
    /**
     * Rebuilt and registered on every onResume and unregistered on every onPause, so only one
     * instance is registered at a time.
     */
    private BroadcastReceiver mTimeoutReceiver;
    /**
     * Stays null until onDeviceInfoRetrieved runs; onAddProfileCompleted passes it to the
     * coordinator.
     */
    private AimDeviceInfo mAimDeviceInfo;
    private AimAddProfileConnector mAimAddProfileConnector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aim_pairing);
        initIDs();
        mUserSharedPreferenceManager = new UserSharedPreferenceManager(this);
        String pin = mUserSharedPreferenceManager.getPin();
        mHasPinStored = !pin.isEmpty();
        // Prefills the field with the stored PIN, so a user who paired before can tap Pair without
        // typing.
        mPinEditText.setText(pin);
        initBluetoothIndicatorImage();
        mHandler = new Handler(Looper.getMainLooper());
        mZendetecBluetoothPairingManager = new ZendetecAimPairingCoordinator(this);
        mAimAddProfileConnector = new AimAddProfileConnector(this);
        // The Pair and Cancel listeners are only attached when this task completes, so taps on
        // those buttons do nothing until the database read finishes.
        new GetLatestTotalMQAndFatTask().execute();
    }

    private void initBluetoothIndicatorImage() {
        if (mHasPinStored) {
            mIndicatorImage.setImageDrawable(getResources().getDrawable(R.drawable.general_checkmark));
        } else {
            mIndicatorImage.setImageDrawable(getResources().getDrawable(R.drawable.sync_error));
        }
    }

    /**
     * Reads the latest measurement off the main thread, then stores it and attaches the button
     * listeners in onPostExecute on the UI thread.
     */
    private class GetLatestTotalMQAndFatTask extends AsyncTask<Void, Void, LatestTotalBodyMeasurement> {

        @Override
        protected LatestTotalBodyMeasurement doInBackground(Void... params) {
            MeasurementDbManager measurementDbManager = MeasurementDbManager.getInstance(getApplicationContext());
            return measurementDbManager.getLatestTotalBodyMeasurement();
        }

        @Override
        protected void onPostExecute(LatestTotalBodyMeasurement latestTotalBodyMeasurement) {
            mLatestTotalBodyMeasurement = latestTotalBodyMeasurement;
            mPairButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // If the scan has found no devices yet, the error state is shown and its
                    // default invalid-PIN text is replaced with the no-device message.
                    if (!mZendetecBluetoothPairingManager.hasFoundAimDevices()) {
                        showErrorState();
                        mErrorTextView.setText(getString(R.string.bluetooth_no_aim_found_message));
                    } else {
                        // Only a PIN of exactly four characters goes on to the lookup; for
                        // example, "12A" or "12345" shows the invalid-PIN error.
                        if (mPinEditText.getText().length() == 4) {
                            // Swaps the indicator icon for the spinner while the lookup and
                            // Bluetooth writes run.
                            mIndicatorImage.setVisibility(View.GONE);
                            mSpinner.setVisibility(View.VISIBLE);
                            getDeviceAddressForPin();
                        } else {
                            showErrorState();
                        }
                    }
                }
            });
            mCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }

    /**
     * When the local ADD_PROFILE_TIMEOUT_EVENT arrives, switches to the error state with the
     * failed-connection message.
     */
    private void initTimeoutReceiver() {
        mTimeoutReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showErrorState();
                mErrorTextView.setText(getString(R.string.bluetooth_failed_bluetooth_connection));
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mTimeoutReceiver,
                new IntentFilter("ADD_PROFILE_TIMEOUT_EVENT"));
    }

    @Override
    public void onDeviceInfoRetrieved(final AimDeviceInfo aimDeviceInfo) {
        // Calling run() directly executes the assignment at once on the calling thread; nothing is
        // posted.
        new Runnable() {
            @Override
            public void run() {
                mAimDeviceInfo = aimDeviceInfo;
            }
        }.run();
        // After a one-second delay on the main looper, a device in bootloader mode goes straight
        // to the completed state; any other device gets the add-profile write through the
        // connector.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // mAimDeviceInfo is read when the delayed task runs, so a second callback inside
                // that second replaces the info both tasks use.
                if (mAimDeviceInfo.isInBootloaderMode()) {
                    initCompletedState();
                } else {
                    mAimAddProfileConnector.writeAddProfile(null);
                }
            }
        }, 1000);
    }

    /**
     * Binds the views and attaches the Continue and enable-Bluetooth listeners; Pair and Cancel
     * are wired later by the background task.
     */
    private void initIDs() {
        mPinEditText = (EditText) findViewById(R.id.pin_entry_edit_text);
        mCancelAndPairButtonContainer = (LinearLayout) findViewById(R.id.button_container);
        mCancelButton = (Button) findViewById(R.id.cancel_button);
        mPairButton = (Button) findViewById(R.id.pair_button);
        mIndicatorImage = (ImageView) findViewById(R.id.indicator_image);
        mHeaderText = (TextView) findViewById(R.id.header_text);
        mSecondaryText = (TextView) findViewById(R.id.secondary_text);
        mErrorTextView = (TextView) findViewById(R.id.error_text);
        mContinueButton = (Button) findViewById(R.id.continue_button);
        mContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mEnableBluetoothButton = (Button) findViewById(R.id.enable_bluetooth_button);
        mEnableBluetoothButton.setTypeface(FontUtil.getLatoFont(this));
        mEnableBluetoothButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent enableBluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // The system prompt's answer returns to onActivityResult under
                // REQUEST_ENABLE_BLUETOOTH.
                startActivityForResult(enableBluetoothIntent, REQUEST_ENABLE_BLUETOOTH);
            }
        });
        mSpinner = (ProgressBar) findViewById(R.id.spinner);
        // Tints the spinner's indeterminate drawable with the app green using MULTIPLY blending.
        mSpinner.getIndeterminateDrawable().setColorFilter(
                getResources().getColor(R.color.zendetec_green),
                PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Shared error look, which sets the invalid-PIN text by default; callers that need another
     * message set it after this call so theirs wins.
     */
    private void showErrorState() {
        mSpinner.setVisibility(View.GONE);
        mSecondaryText.setVisibility(View.INVISIBLE);
        mErrorTextView.setText(getString(R.string.bluetooth_invalid_pin));
        mErrorTextView.setVisibility(View.VISIBLE);
        mIndicatorImage.setVisibility(View.VISIBLE);
        mIndicatorImage.setImageResource(R.drawable.sync_error);
    }

    private void getDeviceAddressForPin() {
        // Upper-cased before the lookup, so "ab12" is looked up as "AB12".
        String pin = mPinEditText.getText().toString().toUpperCase();
        // On a match the error text is hidden and the device-info write is posted to the main
        // looper; with no match the error state stays with the invalid-PIN text.
        if (mZendetecBluetoothPairingManager.findAimAndSaveDeviceInfo(pin)) {
            mErrorTextView.setVisibility(View.GONE);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mAimAddProfileConnector.writeDeviceInfo();
                }
            });
        } else {
            showErrorState();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registered on each resume because onPause unregisters it.
        initTimeoutReceiver();
        checkIfShouldShowEnableBluetoothButton();
        // Scanning starts here only when the location dialog helper returns false, that is, when
        // it did not show its dialog.
        if (!AlertDialogUtil.showNeedLocationForPairingDialog(this)) {
            mZendetecBluetoothPairingManager.startScanning();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mZendetecBluetoothPairingManager.stopScanning();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mTimeoutReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, so these steps run whether or not the user turned Bluetooth
        // on.
        switch (requestCode) {
            case REQUEST_ENABLE_BLUETOOTH:
                mEnableBluetoothButton.setVisibility(View.GONE);
                mCancelAndPairButtonContainer.setVisibility(View.VISIBLE);
                mZendetecBluetoothPairingManager.startScanning();
                // Replaces the Bluetooth-off icon set by checkIfShouldShowEnableBluetoothButton
                // with the checkmark or the error icon.
                initBluetoothIndicatorImage();
                break;
        }
    }

    /**
     * Called on each resume; it shows either the enable-Bluetooth button or the Cancel/Pair
     * container, plus the Bluetooth-off icon when disabled.
     */
    private void checkIfShouldShowEnableBluetoothButton() {
        if (mZendetecBluetoothPairingManager.isBluetoothDisabled()) {
            mEnableBluetoothButton.setVisibility(View.VISIBLE);
            mCancelAndPairButtonContainer.setVisibility(View.GONE);
            mIndicatorImage.setImageResource(R.drawable.bluetooth_off);
        } else {
            mCancelAndPairButtonContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAddProfileCompleted() {
        // Hands the stored device info to the coordinator before the server request is built.
        mZendetecBluetoothPairingManager.writeDeviceInfo(mAimDeviceInfo);

        // Volley delivers these listeners a result; both post their UI changes through mHandler so
        // they run on the main looper.
        Response.Listener<JSONObject> serverResponseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        initCompletedState();
                    }
                });
            }
        };

        Response.ErrorListener serverErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error sending pin, address, and profile number");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showErrorState();
                        // Set after showErrorState so the network message replaces its default
                        // invalid-PIN text.
                        mErrorTextView.setText(R.string.aim_pairing_network_issue);
                    }
                });
            }
        };

        // Sends the device update to the server; success leads to initCompletedState, and failure
        // leads to the error state with the network-issue message.
        UserAPISubmitter.updateDeviceInfo(AimPairingActivity.this, serverResponseListener, serverErrorListener);
    }

    /**
     * Saves "aim" as the selected device and sets the common flags, then broadcasts
     * DEVICE_SWITCHED_ACTION locally before swapping the pairing controls for the completion text
     * and the Continue button.
     */
    private void initCompletedState() {
        mUserSharedPreferenceManager.writeUserSelectedDevice("aim");
        ZendetecApplication.setCommonFlags(getApplicationContext());

        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("DEVICE_SWITCHED_ACTION"));

        mHeaderText.setVisibility(View.GONE);
        mPinEditText.setVisibility(View.GONE);
        mSecondaryText.setVisibility(View.GONE);
        mErrorTextView.setVisibility(View.GONE);

        findViewById(R.id.instruction_text_box).setVisibility(View.GONE);
        mCancelAndPairButtonContainer.setVisibility(View.GONE);
        mSpinner.setVisibility(View.GONE);

        findViewById(R.id.completed_text).setVisibility(View.VISIBLE);
        mContinueButton.setVisibility(View.VISIBLE);
        mIndicatorImage.setImageResource(R.drawable.sync_complete);
    }
}
