/*
 * Runs the main firmware update for the device through MainFirmwareUpdateConnector and switches
 * one layout between the enable-Bluetooth, updating, error and completed states. onCreate reads
 * whether the initial update is done, builds the connector and a main-looper handler, registers
 * two local broadcast receivers and picks the big green button's role from the Bluetooth adapter.
 * A tap made with a network connection calls initiateFirmwareUpdate. Later steps arrive as local
 * broadcasts: a retrieved version starts a server check through FirmwareUpdateManager, a
 * firmware-needed flag makes the connector load the binary and prepare the device, and progress,
 * completion or disconnect update the screen. Completion records a feature bit locally and on the
 * server, and the continue button then finishes the activity, first opening onboarding on a first
 * update.
 */
package com.zendetec.aim.ui.aim_bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zendetec.aim.R;
import com.zendetec.aim.ZendetecApplication;
import com.zendetec.aim.bluetooth.connectors.MainFirmwareUpdateConnector;
import com.zendetec.aim.data.shared_prefs.ConfigurationSharedPreferenceManager;
import com.zendetec.aim.data.shared_prefs.UserSharedPreferenceManager;
import com.zendetec.aim.firmware_updates.FirmwareUpdateManager;
import com.zendetec.aim.net.volley.UserAPISubmitter;
import com.zendetec.aim.ui.onboarding.OnboardingAimActivity;
import com.zendetec.aim.util.ToastUtil;

import org.json.JSONObject;

public class AimFirmwareUpdateActivity extends Activity {

    private static final String TAG = AimFirmwareUpdateActivity.class.getSimpleName();

    /**
     * Request code for the enable-Bluetooth dialog; onActivityResult reacts only to results that
     * carry this code.
     */
    private static final int REQUEST_ENABLE_BT = 1;

    public static final String IS_ONBOARDING_EXTRA = "IS_ONBOARDING_EXTRA";

    private MainFirmwareUpdateConnector mMainFirmwareUpdateConnector;
    private Handler mMainHandler;
    /**
     * Fixed in onCreate. It is true until the continue button on the completed screen stores the
     * initial-update flag, so leaving before that tap keeps first-update behaviour on the next
     * launch.
     */
    private boolean mIsFirstUpdate ;

    private Button mBigGreenButton;
    private TextView mHeaderText;
    private TextView mBodyText;
    private View mGreyLineSeparator;
    private ImageView mStopWatchOrErrorImage;
    private LinearLayout mInstructionTextBox;
    private LinearLayout mErrorButtonsContainer;
    private RelativeLayout mStopwatchContainer;
    private ProgressBar mProgressBar;
    private FrameLayout mUpdatingFooterTextContainer;
    private ImageView mAimImage;
    private ImageView mAimMessageImage;

    /**
     * Both receivers are created and registered in registerReceivers and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver mFirmwareCallbackEventReceiver;
    private BroadcastReceiver mIsFirmwareUpdateNeededReceiver;

    private ConfigurationSharedPreferenceManager mConfigSharedPrefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        mConfigSharedPrefManager = new ConfigurationSharedPreferenceManager(this);

        // The stored flag says the initial update is done, so it is negated here to give "first
        // update pending".
        mIsFirstUpdate = !mConfigSharedPrefManager.getIfInitialFirmwareUpdateIsDone();

        //initialize the connector we are using to update the firmware
        mMainFirmwareUpdateConnector = new MainFirmwareUpdateConnector(this, mIsFirstUpdate);

        // Used to post connector calls and view changes as later tasks on the main thread.
        mMainHandler = new Handler(this.getMainLooper());

        // Must precede initViewReferences, which looks the views up in this layout.
        setContentView(R.layout.activity_firmware_aim_update);

        //registers our two broadcast receivers
        registerReceivers();

        //initializes the view references
        initViewReferences();

        // Must come after initViewReferences, because it sets the text and listener of
        // mBigGreenButton.
        initBigGreenButton();

    }

    /**
     * Registers the local broadcast receivers for updating the UI and checking if firmware update is necessary
     */
    private void registerReceivers() {

        mFirmwareCallbackEventReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // The event name is carried in an extra under the same key as the broadcast
                // action. Cases are matched by exact string, and any other name is ignored.
                String event = intent.getExtras().getString("MAIN_FIRMWARE_UPDATE_CALLBACK_EVENT");

                switch(event) {
                    case "FIRMWARE_VERSION_RETRIEVED_EVENT":

                        //get the firmware version
                        String version = intent.getStringExtra("EXTRA_FIRMWARE_VERSION");
                        // The version reported by the device is used to ask the server whether
                        // newer firmware exists.
                        getFirmwareFileFromServer(version);
                        break;
                    case "DISCONNECT_EVENT":
                        initErrorLayout();
                        break;
                    case "COMPLETED_EVENT":
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initCompletedState();
                            }
                        });

                        break;
                    case "PROGRESS_UPDATE_EVENT":
                        // A missing extra gives 0, which empties the bar.
                        int progress = intent.getIntExtra("FIRMWARE_UPDATE_PROGRESS_EXTRA", 0);

                        //set the progress bar's progress
                        mProgressBar.setProgress(progress);
                        break;
                }

            }
        };
        // Only broadcasts with this exact action reach the callback receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mFirmwareCallbackEventReceiver, new IntentFilter("MAIN_FIRMWARE_UPDATE_CALLBACK_EVENT"));

        mIsFirmwareUpdateNeededReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // A missing extra reads as false, so it takes the no-update-needed branch below.
                boolean isFirmwareUpdateNeeded = intent.getBooleanExtra("EXTRA_IS_FIRMWARE_NEEDED", false);

                //if major firmware update is needed
                if (isFirmwareUpdateNeeded) {

                    //init the binary file
                    mMainFirmwareUpdateConnector.initBinaryFile();

                    //prep the firmware for an update
                    mMainFirmwareUpdateConnector.writePrepFirmware();

                }
                else {
                    // When no update is needed, a first update still goes through the connector's
                    // completion handling, while later runs go straight to the completed screen.
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            //if this is the first update, then call this
                            if (mIsFirstUpdate) {
                                mMainFirmwareUpdateConnector.handleFirmwareUpdateCompletion();
                            }
                            //otherwise, just update the ui
                            else {
                                initCompletedState();
                            }
                        }
                    });
                }

            }
        };
        // The second receiver listens on its own action, separate from the callback events.
        LocalBroadcastManager.getInstance(this).registerReceiver(mIsFirmwareUpdateNeededReceiver, new IntentFilter("FIRMWARE_DOWNLOADED_ACTION"));
    }

    private void getFirmwareFileFromServer(String version) {
        // A new manager is created on the application context for each retrieved version.
        FirmwareUpdateManager firmwareUpdateManager = new FirmwareUpdateManager(this.getApplicationContext());
        firmwareUpdateManager.checkIfNewFirmwareAvailable(version);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only Bluetooth turned on switches to the update button; a refusal keeps the enable button.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
            initFirmwareUpdateButton();
        }

    }

    private void initEnableBluetoothButton() {
        mBigGreenButton.setText(R.string.bluetooth_enable_bluetooth_button_text);
        mBigGreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system prompt to turn Bluetooth on; the answer comes back to
                // onActivityResult with REQUEST_ENABLE_BT.
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }
        });
    }

    private void initFirmwareUpdateButton() {
        mBigGreenButton.setText(R.string.firmware_update_button_text);
        mBigGreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Posted rather than run inline, so the update starts after the click handler
                // returns.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Without a network only a toast appears, and the button keeps this
                        // listener so the user can tap again.
                        if(ZendetecApplication.isNetworkAvailable(getApplicationContext())) {
                            mMainFirmwareUpdateConnector.initiateFirmwareUpdate();

                            //change the ui to the initial sync state
                            initUpdatingState();
                        }
                        else {
                            ToastUtil.createShortToast(getApplicationContext(), R.string.network_error).show();
                        }

                    }
                });

            }
        });
    }

    private void initViewReferences() {
        // Each cast must match the view type in the layout, or a ClassCastException is thrown
        // here.
        mHeaderText = (TextView)findViewById(R.id.header_text);
        mGreyLineSeparator = findViewById(R.id.grey_line);
        mStopWatchOrErrorImage = (ImageView)findViewById(R.id.stopwatch_or_error_image);
        mBodyText = (TextView)findViewById(R.id.body_text);
        mBigGreenButton = (Button)findViewById(R.id.big_green_button);
        mInstructionTextBox = (LinearLayout)findViewById(R.id.instruction_text_box);
        mErrorButtonsContainer = (LinearLayout)findViewById(R.id.error_buttons);
        mStopwatchContainer = (RelativeLayout)findViewById(R.id.stopwatch_container);
        mProgressBar = (ProgressBar)findViewById(R.id.progress_bar);
        mAimImage = (ImageView)findViewById(R.id.aim_image);
        mAimMessageImage = (ImageView)findViewById(R.id.aim_message);
        mUpdatingFooterTextContainer = (FrameLayout)findViewById(R.id.updating_footer_text);
    }


    private void initBigGreenButton() {

        // A null adapter (no Bluetooth on the device) and a disabled adapter both lead to the
        // enable-Bluetooth button.
        final BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        //Check if bluetooth is enabled
        final BluetoothAdapter adapter = manager.getAdapter();

        //if the adapter is not enabled or null
        if(adapter == null || !adapter.isEnabled()) {
            //init enable bluetooth button
            initEnableBluetoothButton();
        }
        else {
            initFirmwareUpdateButton();
        }

    }

    /**
     * Set up the updating state
     */
    private void initUpdatingState() {
        Resources res = getResources();
        mHeaderText.setText(getString(R.string.firmware_update_updating_header_text));
        // Passes 1 and 1 as the format arguments of the updating body text.
        String firmwareUpdateBodyText = String.format(res.getString(R.string.firmware_update_updating_body_text), 1, 1);
        mBodyText.setText(firmwareUpdateBodyText);
        mProgressBar.setVisibility(View.VISIBLE);

        mUpdatingFooterTextContainer.setVisibility(View.VISIBLE);
        mAimImage.setVisibility(View.VISIBLE);
        mAimMessageImage.setVisibility(View.VISIBLE);
        mErrorButtonsContainer.setVisibility(View.GONE);
        mInstructionTextBox.setVisibility(View.GONE);
        // The button is hidden so the update cannot start twice; only the completed state shows it
        // again.
        mBigGreenButton.setVisibility(View.GONE);
        mStopwatchContainer.setVisibility(View.GONE);
    }

    /**
     * Sets up the error layout
     */
    private void initErrorLayout() {
        mHeaderText.setText(getString(R.string.firmware_update_header_error_text));
        mErrorButtonsContainer.setVisibility(View.VISIBLE);
        mInstructionTextBox.setVisibility(View.VISIBLE);
        mStopwatchContainer.setVisibility(View.VISIBLE);
        mStopWatchOrErrorImage.setImageResource(R.drawable.sync_error);
        mGreyLineSeparator.setVisibility(View.VISIBLE);
        mBodyText.setText(getString(R.string.firmware_update_error_body_text));
        // INVISIBLE keeps the button's space in the layout while the retry and later buttons are
        // in use.
        mBigGreenButton.setVisibility(View.INVISIBLE);
        // Resets the bar so a retry starts from empty.
        mProgressBar.setProgress(0);
        mProgressBar.setVisibility(View.GONE);
        mUpdatingFooterTextContainer.setVisibility(View.GONE);
        mAimImage.setVisibility(View.GONE);
        mAimMessageImage.setVisibility(View.GONE);

        // Set each time the error layout is shown, replacing any earlier listeners on these
        // buttons.
        findViewById(R.id.do_it_later_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AimFirmwareUpdateActivity.this.finish();
            }
        });
        findViewById(R.id.retry_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry calls initiateFirmwareUpdate directly, without the network check that the
                // firmware-update button makes.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mMainFirmwareUpdateConnector.initiateFirmwareUpdate();

                        //change the ui to the initial sync state
                        initUpdatingState();
                    }
                });
            }
        });
    }

    /**
     * Set up the Completed state
     */
    private void initCompletedState() {


        // Records the mandatory-update release bit in local preferences before the server is told.
        UserSharedPreferenceManager userSharedPreferenceManager = new UserSharedPreferenceManager(this.getApplicationContext());
        userSharedPreferenceManager.writeFeatureReleaseBit(UserSharedPreferenceManager.MANDATORY_FIRMWARE_UPDATE_RELEASE_BIT);

        // The server call's responses are ignored, so the completed screen is shown whatever the
        // request returns.
        updateFeatureBit();

        mStopwatchContainer.setVisibility(View.GONE);
        mErrorButtonsContainer.setVisibility(View.GONE);
        mInstructionTextBox.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        // The checkmark has no field and is looked up by id.
        findViewById(R.id.checkmark_image).setVisibility(View.VISIBLE);
        mHeaderText.setText(getString(R.string.firmware_update_complete_header_text));
        mHeaderText.setTextColor(getResources().getColor(R.color.zendetec_green));
        mUpdatingFooterTextContainer.setVisibility(View.GONE);
        mAimImage.setVisibility(View.GONE);
        mAimMessageImage.setVisibility(View.GONE);
        mBigGreenButton.setText(R.string.button_continue_text);
        mBigGreenButton.setVisibility(View.VISIBLE);
        mBigGreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only a first update stores the initial-update flag and opens onboarding; either
                // way the screen then closes.
                if (mIsFirstUpdate) {
                    mConfigSharedPrefManager.writeIfIsInitialFirmwareUpdateDone(true);
                    Intent onboardingAimActivityIntent = new Intent(getApplicationContext(), OnboardingAimActivity.class);
                    // Onboarding is started as a new task before this activity finishes.
                    onboardingAimActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(onboardingAimActivityIntent);
                }
                finish();
            }
        });


    }

    /**
     * Sends the device's firmware info to the server and ignores both success and error, so
     * nothing in the UI depends on the result.
     */
    private void updateFeatureBit() {
        Response.Listener<JSONObject> serverResponseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                //do nothing
            }
        };

        Response.ErrorListener serverErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                //do nothing
            }
        };

        UserAPISubmitter.updateFirmwareDeviceInfo(this, serverResponseListener, serverErrorListener);
    }

    @Override
    protected void onDestroy() {
        // Unregisters both receivers so broadcasts no longer reach this activity after it is
        // destroyed.
        super.onDestroy();

        //unregister the broadcast receivers
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mFirmwareCallbackEventReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mIsFirmwareUpdateNeededReceiver);
    }
}
