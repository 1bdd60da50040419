/*
 * Drives the first pairing of an AIM Bluetooth device, from PIN entry to the sync-completed
 * screen. onResume registers two local-broadcast receivers and either offers to enable Bluetooth
 * or starts scanning. A sync tap needs found devices and a four-character PIN, then the connector
 * writes device info. The retrieved-info callback stores that info and starts a firmware check,
 * whose FIRMWARE_DOWNLOADED_ACTION broadcast triggers the server upload. A successful upload
 * either ends pairing at once in bootloader mode or writes the add-profile command, whose
 * completion opens the completed screen and posts the profile number.
 */
package com.zendetec.aim.ui.aim_bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zendetec.aim.R;
import com.zendetec.aim.bluetooth.AimDeviceInfo;
import com.zendetec.aim.bluetooth.callbacks.AimBluetoothRetrieveDeviceInfoCallback;
import com.zendetec.aim.bluetooth.callbacks.AimPairingGattCallback;
import com.zendetec.aim.bluetooth.connectors.AimAddProfileConnector;
import com.zendetec.aim.bluetooth.connectors.ZendetecAimPairingCoordinator;
import com.zendetec.aim.data.shared_prefs.ConfigurationSharedPreferenceManager;
import com.zendetec.aim.data.shared_prefs.UserSharedPreferenceManager;
import com.zendetec.aim.firmware_updates.FirmwareUpdateManager;
import com.zendetec.aim.net.volley.UserAPISubmitter;
import com.zendetec.aim.ui.chisel_bluetooth.ChiselPairingActivity;
import com.zendetec.aim.util.AlertDialogUtil;
import com.zendetec.aim.util.FontUtil;
import com.zendetec.aim.util.ZendetecDeviceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The initial pairing activity for adding the AIM device to the user account.
 */
public class AimInitialPairingActivity extends Activity implements
		AimBluetoothRetrieveDeviceInfoCallback.OnDeviceInfoRetrievedListener,
		AimPairingGattCallback.OnAddProfileCompletedListener {

	private static final String TAG = AimInitialPairingActivity.class
			.getSimpleName();

	/**
	 * Exact number of characters the PIN field must hold; a PIN of 3 or 5 characters shows the
	 * invalid-PIN message instead of a lookup.
	 */
	private static final int PIN_LENGTH = 4;
	/**
	 * Request code that onActivityResult matches to recognise the return from the system
	 * enable-Bluetooth prompt.
	 */
	private static final int REQUEST_ENABLE_BT = 1;

	private ZendetecAimPairingCoordinator mZendetecBluetoothPairingCoordinator;

	private AimAddProfileConnector mAimAddProfileConnector;
	/**
	 * Set only in onDeviceInfoRetrieved and read by the upload success handler to choose between
	 * the bootloader and add-profile paths, so that handler depends on the callback having run
	 * first.
	 */
	private AimDeviceInfo mAimDeviceInfo;

	private Button mBluetoothSyncButton;
	private Button mEnableBluetoothButton;
	private TextView mErrorTextView;
	private ImageView mBluetoothIndicatorImage;
	private EditText mPinEditText;
	private ProgressBar mSpinner;

	/**
	 * Both receivers are recreated and registered on each onResume and unregistered in onPause, so
	 * they only get broadcasts between those two calls.
	 */
	private BroadcastReceiver mTimeoutReceiver;
	private BroadcastReceiver mIsFirmwareUpdateNeededReceiver;
	/**
	 * Carries the firmware flag from the firmware broadcast to onAddProfileCompleted; it stays
	 * false if no broadcast arrived.
	 */
	private boolean mIsFirmwareUpdateNeeded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aim_initial_pairing);

		initIDS();
		mAimAddProfileConnector = new AimAddProfileConnector(this);
		mZendetecBluetoothPairingCoordinator = new ZendetecAimPairingCoordinator(getApplicationContext());
	}

	private void initIDS() {
		mErrorTextView = (TextView) findViewById(R.id.sync_error_text);
		mBluetoothIndicatorImage = (ImageView) findViewById(R.id.bluetooth_indicator_image);
		mPinEditText = (EditText) findViewById(R.id.pin_entry_edit_text);
		mPinEditText.setTypeface(FontUtil.getLatoFont(this));
		mPinEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the PIN field hides any earlier error; returning false leaves the touch
				// to be handled normally by the field.
				mErrorTextView.setVisibility(View.GONE);
				return false;
			}
		});

		mBluetoothSyncButton = (Button) findViewById(R.id.bluetooth_sync_button);
		mBluetoothSyncButton.setTypeface(FontUtil.getLatoFont(this));
		mBluetoothSyncButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleSyncButtonClick();
			}
		});

		mEnableBluetoothButton = (Button) findViewById(R.id.enable_bluetooth_button);
		mEnableBluetoothButton.setTypeface(FontUtil.getLatoFont(this));
		mEnableBluetoothButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
			}
		});

		mSpinner = (ProgressBar) findViewById(R.id.spinner);
		mSpinner.getIndeterminateDrawable().setColorFilter(
				getResources().getColor(R.color.zendetec_green),
				PorterDuff.Mode.MULTIPLY);

		// Switches to Chisel pairing: binds that device type to the user first, then opens the
		// Chisel screen flagged as part of registration, without finishing this activity.
		findViewById(R.id.have_chisel_text).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ZendetecDeviceUtil.bindChiselDeviceTypeToUser(AimInitialPairingActivity.this.getApplicationContext());
						startActivity(new Intent(getApplicationContext(),
								ChiselPairingActivity.class)
								.putExtra("IS_USER_REGISTERING_EXTRA", true));
					}
				});
	}


	/**
	 * Scanning starts on every tap. No devices found shows the no-AIM error; a PIN of exactly
	 * PIN_LENGTH characters disables the button and hides the indicator before the lookup; any
	 * other length shows the invalid-PIN message.
	 */
	private void handleSyncButtonClick() {

		mZendetecBluetoothPairingCoordinator.startScanning();

		if (!mZendetecBluetoothPairingCoordinator.hasFoundAimDevices()) {
			showErrorState(getString(R.string.bluetooth_no_aim_found_message));
		} else if (mPinEditText.getText().length() == PIN_LENGTH) {
			// The button stays unclickable until an unknown PIN, a server error or a timeout sets
			// it clickable again, so a second attempt cannot start while one is running.
			mBluetoothSyncButton.setClickable(false);
			mBluetoothIndicatorImage.setVisibility(View.GONE);
			getDeviceAddressForPin();
		} else {
			showInvalidPinState();
		}
	}

	private void getDeviceAddressForPin() {
		// The PIN is upper-cased before lookup, so "ab12" and "AB12" match the same device.
		String pin = mPinEditText.getText().toString().toUpperCase();
		if (mZendetecBluetoothPairingCoordinator.findAimAndSaveDeviceInfo(pin)) {
			mErrorTextView.setVisibility(View.GONE);
			mSpinner.setVisibility(View.VISIBLE);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.d(TAG, "Writing device info");
					mAimAddProfileConnector.writeDeviceInfo();

				}
			});
		} else {
			// Unknown PIN: re-enable the button so the user can retry with another PIN.
			mBluetoothSyncButton.setClickable(true);
			mErrorTextView.setText(getString(R.string.bluetooth_not_scanned_pin));
			mErrorTextView.setVisibility(View.VISIBLE);
		}
	}

	private void showInvalidPinState() {
		mErrorTextView.setText(getString(R.string.bluetooth_invalid_pin));
		mErrorTextView.setVisibility(View.VISIBLE);
		mBluetoothIndicatorImage.setVisibility(View.VISIBLE);
	}

	/**
	 * Second pairing step: stores the device info for the later upload, hands it to the
	 * coordinator, and starts the firmware check whose result arrives as
	 * FIRMWARE_DOWNLOADED_ACTION.
	 */
	@Override
	public void onDeviceInfoRetrieved(AimDeviceInfo aimDeviceInfo) {
		Log.d(TAG, "onDeviceInfoRetrieved");
		this.mAimDeviceInfo = aimDeviceInfo;

		mZendetecBluetoothPairingCoordinator.writeDeviceInfo(mAimDeviceInfo);
		new FirmwareUpdateManager(getApplicationContext()).checkIfNewFirmwareAvailable(mAimDeviceInfo);
	}

	@Override
	public void onAddProfileCompleted() {
		Log.d(TAG, "onAddProfileCompleted");
		// The completed screen opens before the profile number upload; that upload is not awaited
		// and its result is only logged.
		showSyncCompletedActivity(mIsFirmwareUpdateNeeded);
		sendProfileNumberToServer();
	}

	/**
	 * Builds a body of the form {"profile": n} from the stored profile number; if put throws, the
	 * error is only logged and the object is still sent.
	 */
	private void sendProfileNumberToServer() {
		JSONObject profileNumberJSONObject = new JSONObject();
		try {
			profileNumberJSONObject.put("profile", new UserSharedPreferenceManager(getApplicationContext()).getProfileNumber());
		} catch (JSONException e) {
			Log.e(TAG, "JSON exception when sending profile number to the server");
		}

		Response.Listener<JSONObject> serverResponseListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				Log.e(TAG, "Successfully sent profile number to the server");

			}
		};

		Response.ErrorListener serverErrorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Log.e(TAG, String.format("%s when trying to send profile number to the server", volleyError.getMessage()));
			}
		};

		UserAPISubmitter.updateUserInfo(this, profileNumberJSONObject, serverResponseListener, serverErrorListener);
	}

	/**
	 * Shows the text, switches the indicator to the failed image and hides the spinner. The sync
	 * button is left as it is, so callers make it clickable again themselves.
	 */
	public void showErrorState(String errorText) {
		mErrorTextView.setText(errorText);
		mErrorTextView.setVisibility(View.VISIBLE);
		mBluetoothIndicatorImage.setImageDrawable(getResources().getDrawable(
				R.drawable.sync_failed));
		mSpinner.setVisibility(View.GONE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is not examined: returning from this request swaps the enable button for
		// the sync button and starts scanning whether the prompt was accepted or declined.
		if (requestCode == REQUEST_ENABLE_BT) {
			mEnableBluetoothButton.setVisibility(View.INVISIBLE);
			mBluetoothSyncButton.setVisibility(View.VISIBLE);
			mZendetecBluetoothPairingCoordinator.startScanning();
		}
	}

	/**
	 * Runs on every resume. With Bluetooth off only the enable button is offered; otherwise
	 * scanning starts here only when showNeedLocationForPairingDialog returns false.
	 */
	private void checkIfShouldShowEnableBluetoothButton() {
		if (mZendetecBluetoothPairingCoordinator.isBluetoothDisabled()) {
			mEnableBluetoothButton.setVisibility(View.VISIBLE);
			mBluetoothSyncButton.setVisibility(View.INVISIBLE);
			mBluetoothIndicatorImage.setImageDrawable(getResources().getDrawable(
					R.drawable.bluetooth_off));
		} else {
			mBluetoothSyncButton.setVisibility(View.VISIBLE);
			if (!AlertDialogUtil.showNeedLocationForPairingDialog(this)) {
				mZendetecBluetoothPairingCoordinator.startScanning();
			}
		}
	}

	/**
	 * Third pairing step, after the firmware broadcast: uploads device info and continues on the
	 * UI thread on success. A device in bootloader mode is disconnected and pairing completes with
	 * firmware needed forced to true; otherwise the add-profile command is written and completion
	 * waits for onAddProfileCompleted.
	 */
	private void sendDeviceInfoToServer() {
		Response.Listener<JSONObject> serverResponseListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				AimInitialPairingActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mAimDeviceInfo.isInBootloaderMode()) {
							mAimAddProfileConnector.disconnect();
							showSyncCompletedActivity(true);
						} else {
							mAimAddProfileConnector.writeAddProfile(null);
						}
					}
				});
			}
		};

		Response.ErrorListener serverErrorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// Upload failure shows the server error and makes the sync button clickable again
				// for another attempt.
				showErrorState(getString(
						R.string.bluetooth_failed_attempt_at_sending_to_server));
				mBluetoothSyncButton.setClickable(true);
			}
		};

		UserAPISubmitter.updateDeviceInfo(this, serverResponseListener, serverErrorListener);
	}

	/**
	 * The release bit and the extra both follow the argument. Scanning stops and the activity
	 * finishes, so nothing here runs twice.
	 */
	private void showSyncCompletedActivity(boolean isFirmwareUpdateNeeded) {

		mZendetecBluetoothPairingCoordinator.stopScanning();

		new ConfigurationSharedPreferenceManager(getApplicationContext()).writeIsBluetoothDevicePaired(true);

		if (!isFirmwareUpdateNeeded) {
			new UserSharedPreferenceManager(getApplicationContext()).writeFeatureReleaseBit(UserSharedPreferenceManager.MANDATORY_FIRMWARE_UPDATE_RELEASE_BIT);
		}

		Intent intent = new Intent(this, BluetoothSyncCompletedActivity.class);
		intent.putExtra("EXTRA_IS_FIRMWARE_NEEDED", isFirmwareUpdateNeeded);
		startActivity(intent);

		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		initReceivers();
		checkIfShouldShowEnableBluetoothButton();
	}

	private void initReceivers() {
		mIsFirmwareUpdateNeededReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A missing extra reads as false, which counts as no firmware update needed.
				mIsFirmwareUpdateNeeded = intent.getBooleanExtra("EXTRA_IS_FIRMWARE_NEEDED", false);
				sendDeviceInfoToServer();
				// The upload runs either way; only when no update is needed is the initial
				// firmware update recorded as done.
				if (!mIsFirmwareUpdateNeeded) {
					new ConfigurationSharedPreferenceManager(getApplicationContext()).writeIfIsInitialFirmwareUpdateDone(true);
				}
			}
		};
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mIsFirmwareUpdateNeededReceiver,
				new IntentFilter("FIRMWARE_DOWNLOADED_ACTION"));

		mTimeoutReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// ADD_PROFILE_TIMEOUT_EVENT ends the attempt with the connection error and a
				// clickable sync button, keeping the typed PIN for a retry.
				showErrorState(getString(R.string.bluetooth_failed_bluetooth_connection));
				mBluetoothSyncButton.setClickable(true);
			}
		};
		LocalBroadcastManager.getInstance(this).registerReceiver(mTimeoutReceiver,
				new IntentFilter("ADD_PROFILE_TIMEOUT_EVENT"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Both receivers are unregistered while paused and registered again, as new objects, on
		// the next resume.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mIsFirmwareUpdateNeededReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mTimeoutReceiver);
	}
}
