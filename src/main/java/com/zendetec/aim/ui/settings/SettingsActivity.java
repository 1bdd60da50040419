/*
 * Settings screen that shows the selected device's version or battery details and routes its rows
 * to profile editing, CSV export by share intent, pairing, feedback, an FAQ page, logout and
 * update checks. Each update or sync row first makes sure Bluetooth is on; if the user enables it,
 * onActivityResult re-enters the row's flow. An update check shows a spinner, asks the device for
 * its info and arms a three-second timeout. onDeviceInfoRetrieved cancels that timeout and passes
 * the info to FirmwareUpdateManager, and a local broadcast received between onStart and onStop
 * then opens an update screen. mIsDeviceInfoForBluetoothUpdate ties the request, the check and the
 * chosen screen together.
 */
package com.zendetec.aim.ui.settings;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zendetec.aim.AppCloseActivity;
import com.zendetec.aim.R;
import com.zendetec.aim.ZendetecApplication;
import com.zendetec.aim.bluetooth.AimDeviceInfo;
import com.zendetec.aim.bluetooth.callbacks.AimBluetoothRetrieveDeviceInfoCallback;
import com.zendetec.aim.bluetooth.chisel.CHZLConnector;
import com.zendetec.aim.bluetooth.chisel.CHZLListener;
import com.zendetec.aim.bluetooth.connectors.AimBluetoothConnector;
import com.zendetec.aim.data.measurements.MeasurementDbManager;
import com.zendetec.aim.data.shared_prefs.BluetoothSharedPreferenceManager;
import com.zendetec.aim.data.shared_prefs.UserSharedPreferenceManager;
import com.zendetec.aim.firmware_updates.FirmwareUpdateManager;
import com.zendetec.aim.sync.AlertDialogCoordinator;
import com.zendetec.aim.ui.SelectDeviceActivity;
import com.zendetec.aim.ui.aim_bluetooth.AIMCBluetoothUpdateActivity;
import com.zendetec.aim.ui.aim_bluetooth.AimFirmwareUpdateActivity;
import com.zendetec.aim.ui.aim_bluetooth.AimSyncActivity;
import com.zendetec.aim.ui.aim_bluetooth.FirmwareUpdateNotNeededActivity;
import com.zendetec.aim.util.AlertDialogUtil;
import com.zendetec.aim.util.SettingsUtil;
import com.zendetec.aim.util.ToastUtil;
import com.zendetec.aim.util.UserInfoUtil;

import java.io.File;

/**
 * Acts both as the receiver of device info for the update checks and as a CHZLListener, of whose
 * callbacks only poweredUp does anything.
 */
public class SettingsActivity extends Activity implements AimBluetoothRetrieveDeviceInfoCallback.OnDeviceInfoRetrievedListener, CHZLListener
{
    /**
     * Each Bluetooth-enable prompt has its own request code, so onActivityResult goes on with the
     * row that asked: the firmware update, the sync or the Bluetooth update.
     */
    private final int REQUEST_ENABLE_BT = 1;
    private final int REQUEST_ENABLE_BT_FOR_SYNC = 2;
    private final int REQUEST_ENABLE_BT_FOR_BLUETOOTH_UPDATE = 3;
    @Bind(R.id.info_header) TextView mInfoHeader;
    @Bind(R.id.firmware_version_text) TextView mFirmwareVersionText;
    @Bind(R.id.bluetooth_version_text) TextView mBluetoothVersionText;
    @Bind(R.id.bluetooth_text) TextView mBluetoothText;
    @Bind(R.id.battery_container) View mBatteryContainer;
    @Bind(R.id.battery_level) TextView mBatteryLevel;
    // -------------Bluetooth LE----------------
    private CHZLConnector mCHZLConnector;
    // ----------------------------------------
    @Bind(R.id.sync_aim) View mSyncAim;
    @Bind(R.id.firmware_update) ViewGroup mFirmwareUpdate;
    @Bind(R.id.bluetooth_update) ViewGroup mBluetoothUpdate;
    @Bind(R.id.pair_device) ViewGroup mPairDevice;
    @Bind(R.id.edit_profile_row) ViewGroup mEditProfileRow;
    @Bind(R.id.download_row) ViewGroup mDownloadRow;
    @Bind(R.id.send_feedback) ViewGroup mSendFeedback;
    @Bind(R.id.faq_row) ViewGroup mFAQRow;
    @Bind(R.id.spinner_overlay) ViewGroup mSpinnerOverlay;
    @Bind(R.id.log_out) ViewGroup mLogOut;
    @Bind(R.id.scanmode_row) ViewGroup mScanmode;
    @Bind(R.id.scanmode_switch) Switch mScanmodeSwitch;
    @Bind(R.id.scalemq_row) ViewGroup mScaleMQ;
    @Bind(R.id.scalemq_switch) Switch mScaleMQSwitch;
    /**
     * Created at the very end of onCreate. The click handlers that send the device-info command
     * read it only when clicked, by which point it is set.
     */
    private AimBluetoothConnector mAimBluetoothConnector;
    private AlertDialogCoordinator mAlertDialogCoordinator;
    /**
     * Main-looper handler that holds the 3000 ms timeout runnables and the posts from
     * onActivityResult. onDeviceInfoRetrieved clears everything pending on it at once.
     */
    private Handler mHandler;
    private BroadcastReceiver mLocalBroadcastReceiver;
    /**
     * Marks whether the pending device-info request came from the Bluetooth-update row (true) or
     * from showFirmwareUpdateScreen (false). It picks the check in onDeviceInfoRetrieved and,
     * later, the activity in getFirmwareActivity.
     */
    private boolean mIsDeviceInfoForBluetoothUpdate;
    private UserSharedPreferenceManager mUserSharedPreferenceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState );
        setContentView(R.layout.activity_settings);
        // Bind the ui.
        ButterKnife.bind(this);
        // Must be created before the version reads below and before updateGUI, which both read
        // from it.
        mUserSharedPreferenceManager = new UserSharedPreferenceManager(this);
        // The header format string takes one argument, picked by isSelectedDeviceChisel().
        // updateGUI repeats these three lines on every onStart, so header and versions are
        // refreshed each time the screen is started.
        mInfoHeader.setText(String.format(getResources().getString(R.string.settings_info_header),(ZendetecApplication.isSelectedDeviceChisel()==true)?"Chisel":"Aim"));
        mFirmwareVersionText.setText( mUserSharedPreferenceManager.getDSPicVersion());
        mBluetoothVersionText.setText(mUserSharedPreferenceManager.getBTModuleVersion());
        mEditProfileRow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity( new Intent( getApplicationContext(), EditProfileActivity.class ) );
            }
        });

        // Set up the export csv file button.
        mDownloadRow.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Builds the CSV first. The stream extra then points at Scans.csv in the app's
                // external files directory through the authority formed from the package name plus
                // ".fileprovider". That authority must match a declared FileProvider, or
                // getUriForFile throws.
                MeasurementDbManager.getInstance( getApplicationContext() ).createCSV();
                Intent emailIntent = new Intent( Intent.ACTION_SEND );
                // The intent is started from the application context rather than the activity, and
                // starting an activity from a non-activity context requires
                // FLAG_ACTIVITY_NEW_TASK.
                emailIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
                emailIntent.putExtra( Intent.EXTRA_SUBJECT, "Acme measurements" );
                emailIntent.setType( "text/csv" );
                emailIntent.putExtra( Intent.EXTRA_STREAM, FileProvider.getUriForFile( getApplicationContext(), getPackageName() + ".fileprovider", new File( getExternalFilesDir(null), "Scans.csv" ) ) );
                // Grants the receiving app read access to the content URI; without it, the share
                // target cannot open the file.
                emailIntent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );
                getApplicationContext().startActivity( emailIntent );
            }
        } );

        mPairDevice.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                startActivity( new Intent( getApplicationContext(), SelectDeviceActivity.class ) );
            }
        });


        // Firmware updating.
        mFirmwareUpdate.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // If Bluetooth is not on, request that it be enabled.
                if(isBluetoothDisabled())
                {
                    Intent enableBtIntent = new Intent( BluetoothAdapter.ACTION_REQUEST_ENABLE );
                    startActivityForResult( enableBtIntent, REQUEST_ENABLE_BT );
                }
                // Otherwise show the firmware screen.
                else
                {
                    showFirmwareUpdateScreen();
                }
            }
        } );

        // Bluetooth updating. Only chips that use the Nordic MCU update their Bluetooth firmware.
        if( !ZendetecApplication.isSelectedDeviceChisel() && UserInfoUtil.isNordicChip( getApplicationContext() ) )
        {
            // The row is made visible and given a listener only in this case. Otherwise it keeps
            // the layout's visibility and has no listener, so
            // REQUEST_ENABLE_BT_FOR_BLUETOOTH_UPDATE is never issued.
            mBluetoothUpdate.setVisibility( View.VISIBLE );
            mBluetoothUpdate.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // If Bluetooth is not on, request that it be enabled.
                    if(isBluetoothDisabled())
                    {
                        Intent enableBtIntent = new Intent( BluetoothAdapter.ACTION_REQUEST_ENABLE );
                        startActivityForResult( enableBtIntent, REQUEST_ENABLE_BT_FOR_BLUETOOTH_UPDATE );
                    }
                    // Otherwise show the firmware screen.
                    else
                    {
                        mSpinnerOverlay.setVisibility(View.VISIBLE);
                        // Set before sending, so the reply is treated as a Bluetooth-module
                        // request both by onDeviceInfoRetrieved and later by getFirmwareActivity.
                        mIsDeviceInfoForBluetoothUpdate = true;
                        mAimBluetoothConnector.sendRetrieveDeviceInfoCommand();

                        // If no device info arrives within 3000 ms, this hides the spinner and
                        // shows a connection-error toast. When the reply comes first,
                        // onDeviceInfoRetrieved removes this runnable.
                        mHandler.postDelayed( new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                mSpinnerOverlay.setVisibility(View.GONE);
                                ToastUtil.createLongToast( getApplicationContext(), R.string.toast_rc_connection_error ).show();
                            }
                        }, 3000);
                    }
                }
            } );
        }

        Log.i("x","SettingsActivity.onCreate 1");
        if(ZendetecApplication.isSelectedDeviceChisel()==false)
        {
            Log.i("x","SettingsActivity.onCreate 2");
            // INVISIBLE keeps the row's space in the layout, unlike the GONE used for other hidden
            // views on this screen.
            mScanmode.setVisibility( View.INVISIBLE );
        }
        else
        {
            Log.i("x","SettingsActivity.onCreate 3");
            mScanmode.setVisibility( View.VISIBLE );
            // The saved value is applied before the change listener is attached, so restoring it
            // does not write the preference back.
            mScanmodeSwitch.setChecked(new UserSharedPreferenceManager( getApplicationContext() ).getContinuousMode());
            // This click listener only logs the state. The preference is written by the change
            // listener below.
            mScanmodeSwitch.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Log.i("x", "mScanmodeSwitch.onClick isChecked=" + mScanmodeSwitch.isChecked());
                }
            });
            mScanmodeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    Log.i("x","mScanmodeSwitch.onCheckedChanged isChecked="+isChecked);
                    // Saves isChecked as the new continuous-mode value, through a fresh preference
                    // manager on each change.
                    new UserSharedPreferenceManager( getApplicationContext() ).writeContinuousMode(isChecked);
                }
            });
        }

        // Unlike the scan-mode switch, this switch is restored and wired whatever device is
        // selected. Restoring before attaching the listener again avoids a write on startup.
        mScaleMQSwitch.setChecked(new UserSharedPreferenceManager( getApplicationContext() ).getScaleMQ());
        mScaleMQSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                new UserSharedPreferenceManager( getApplicationContext() ).writeScaleMQ(isChecked);
            }
        });

        mSendFeedback.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                startActivity( SettingsUtil.getFeedbackEmailIntent() );
            }
        } );

        mFAQRow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Hands the FAQ address to whatever app handles ACTION_VIEW for it.
                Intent faqIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://faq.example/"));
                startActivity(faqIntent);
            }
        });

        mLogOut.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Logout is not immediate; logout runs only from the listener passed to the
                // confirmation dialog.
                showLogoutAlert();
            }
        } );

        // onStart, which follows onCreate, calls updateGUI again, so it runs twice when the screen
        // first opens.
        updateGUI();

        // These are created after the listeners above. The listeners read them only when clicked,
        // after onCreate has finished.
        mAlertDialogCoordinator = new AlertDialogCoordinator( this );
        mHandler = new Handler( getMainLooper() );

        mAimBluetoothConnector = new AimBluetoothConnector( this );
    }

    /**
     * Refreshes the header, versions, battery text and row visibility from the selected device
     * type and saved preferences. With isSelectedDeviceChisel() true, it shows the battery
     * container and hides the Bluetooth version, label and sync row. Otherwise it does the reverse
     * and installs the sync row's click listener. It runs from onCreate and from every onStart.
     */
    private void updateGUI()
    {
        mInfoHeader.setText(String.format(getResources().getString(R.string.settings_info_header),(ZendetecApplication.isSelectedDeviceChisel()==true)?"Chisel":"Aim"));
        mFirmwareVersionText.setText( mUserSharedPreferenceManager.getDSPicVersion());
        mBluetoothVersionText.setText(mUserSharedPreferenceManager.getBTModuleVersion());

        if(ZendetecApplication.isSelectedDeviceChisel()==true)
        {
            // Converts the stored voltage to a percentage with CHZLConnector.getBatteryPercent. A
            // result of 0 gives "0%", which is replaced by a prompt to measure in opaque grey
            // (0xff888888); a result of 57 would show as "57%".
            int nBatteryPercentage=CHZLConnector.getBatteryPercent(new BluetoothSharedPreferenceManager(this).getChiselBatteryVoltage());
            String sBatteryLevel=String.valueOf(nBatteryPercentage)+"%";
            if(sBatteryLevel.equals("0%")==true)
            {
                mBatteryLevel.setText("Measure to update battery level");
                mBatteryLevel.setTextColor(0xff888888);
            }
            else mBatteryLevel.setText(sBatteryLevel);

            // Fetched only on this branch. showFirmwareUpdateScreen reads it only when
            // isSelectedDeviceChisel() is true, and poweredUp calls getInfo on it.
            mCHZLConnector=CHZLConnector.getInstance(this);
        }
        else
        {
            // Each updateGUI call installs a new listener, which replaces the previous one on the
            // row.
            mSyncAim.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // If Bluetooth is not on, request that it be enabled.
                    if(isBluetoothDisabled())
                    {
                        Intent enableBtIntent = new Intent( BluetoothAdapter.ACTION_REQUEST_ENABLE );
                        startActivityForResult( enableBtIntent, REQUEST_ENABLE_BT_FOR_SYNC );
                    }
                    else
                    {
                        // When a mandatory dialog is shown instead, this click does not open the
                        // sync screen.
                        if( !mAlertDialogCoordinator.showMandatoryDialogIfNecessary() )
                        {
                            startActivity( new Intent( getApplicationContext(), AimSyncActivity.class ) );
                        }
                    }
                }
            } );
        }

        if(ZendetecApplication.isSelectedDeviceChisel()==true)
        {
            mBatteryContainer.setVisibility(View.VISIBLE);
            mBluetoothVersionText.setVisibility(View.GONE);
            mBluetoothText.setVisibility(View.GONE);
            mSyncAim.setVisibility(View.GONE);
        }
        else
        {
            mBatteryContainer.setVisibility(View.GONE);
            mBluetoothVersionText.setVisibility(View.VISIBLE);
            mBluetoothText.setVisibility(View.VISIBLE);
            mSyncAim.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Registers a new receiver on every start; onStop removes it. Firmware broadcasts
        // therefore open screens only while this activity is started.
        initLocalBroadcastReceiver();
        updateGUI();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // onStart registers it again.
        LocalBroadcastManager.getInstance( this ).unregisterReceiver( mLocalBroadcastReceiver );
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Hides the spinner when the screen leaves the foreground, so it is not still showing on
        // return.
        mSpinnerOverlay.setVisibility(View.GONE);
    }

    /**
     * Asks for confirmation first; the dialog listener given here is the only caller of logout.
     */
    private void showLogoutAlert()
    {
        AlertDialogUtil.showAlertDialog( this, R.string.alert_logout, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                logout();
            }
        } );
    }

    /**
     * Clears data through SettingsUtil.clearData with the cache directory. Only if that returns
     * true does it start AppCloseActivity with NEW_TASK and CLEAR_TASK, which removes every
     * activity of the current task, and then finish this one. On false, the screen stays as it
     * was.
     */
    private void logout()
    {
        if( SettingsUtil.clearData( getCacheDir(), this ) )
        {
            Intent intent = new Intent( getApplicationContext(), AppCloseActivity.class );
            intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
            startActivity( intent );
            finish();
        }
    }

    /**
     * Returns the negation of the system adapter's enabled state. The firmware, Bluetooth-update
     * and sync rows all check it before talking to the device.
     */
    private boolean isBluetoothDisabled()
    {
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService( Context.BLUETOOTH_SERVICE );
        return !bluetoothManager.getAdapter().isEnabled();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only an accepted prompt goes on, with the row that asked for it; declined, Bluetooth
        // stays off and nothing is sent.
        super.onActivityResult( requestCode, resultCode, data );
        if( resultCode != RESULT_OK )
        {
            return;
        }

        switch( requestCode )
        {
            case REQUEST_ENABLE_BT:
                // Posted rather than run inline, so the firmware check starts on the main looper
                // after onActivityResult has returned.
                mHandler.post( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        showFirmwareUpdateScreen();
                    }
                } );
                break;
            case REQUEST_ENABLE_BT_FOR_SYNC:
            case REQUEST_ENABLE_BT_FOR_BLUETOOTH_UPDATE:
                // With Bluetooth now on, the row's own click goes on to the sync or the update.
                final View row = ( requestCode == REQUEST_ENABLE_BT_FOR_SYNC ) ? mSyncAim : mBluetoothUpdate;
                mHandler.post( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // performClick re-runs the row's listener, which now finds Bluetooth
                        // enabled. For the Bluetooth-update row, that listener exists whenever
                        // this request code was issued, because only that listener issues it.
                        row.performClick();
                    }
                } );
                break;
        }
    }

    /**
     * Shows the spinner and starts the firmware check. With isSelectedDeviceChisel() true, it
     * calls powerUp, and poweredUp then calls getInfo. Otherwise it marks the request as a
     * main-firmware one, sends the device-info command and arms the same 3000 ms timeout as the
     * Bluetooth-update row.
     */
    private void showFirmwareUpdateScreen()
    {
        mSpinnerOverlay.setVisibility( View.VISIBLE );

        if( ZendetecApplication.isSelectedDeviceChisel() )
        {
            mCHZLConnector.powerUp();
        }
        else
        {
            mIsDeviceInfoForBluetoothUpdate = false;
            mAimBluetoothConnector.sendRetrieveDeviceInfoCommand();

            mHandler.postDelayed( new Runnable()
            {
                @Override
                public void run()
                {
                    mSpinnerOverlay.setVisibility(View.GONE);
                    ToastUtil.createLongToast( getApplicationContext(), R.string.toast_rc_connection_error ).show();
                }
            }, 3000 );
        }
    }

    /**
     * Removes every pending runnable and message on mHandler, which cancels the timeout toast. It
     * then hands the info to a new FirmwareUpdateManager: the Bluetooth-module check when
     * mIsDeviceInfoForBluetoothUpdate is true, the main firmware check otherwise.
     * getFirmwareActivity reads the same flag later, so the flag must stay unchanged until the
     * firmware broadcast is handled.
     */
    @Override
    public void onDeviceInfoRetrieved( AimDeviceInfo aimDeviceInfo )
    {
        mHandler.removeCallbacksAndMessages( null );

        FirmwareUpdateManager firmwareUpdateManager = new FirmwareUpdateManager( this );

        if( mIsDeviceInfoForBluetoothUpdate )
        {
            firmwareUpdateManager.checkIfNewBTFirmwareAvailable( aimDeviceInfo );
        }
        else
        {
            firmwareUpdateManager.checkIfNewFirmwareAvailable( aimDeviceInfo );
        }
    }

    /**
     * Runs on every onStart, creating a fresh receiver each time; onStop unregisters it.
     */
    private void initLocalBroadcastReceiver()
    {
        // Drop the receiver from an earlier start so it is not registered twice.
        if( mLocalBroadcastReceiver != null )
        {
            LocalBroadcastManager.getInstance( this ).unregisterReceiver( mLocalBroadcastReceiver );
        }

        mLocalBroadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                String action = intent.getAction();
                // The filter below registers only FIRMWARE_DOWNLOADED_ACTION; any other action
                // falls to the empty default.
                switch( action )
                {
                    case "FIRMWARE_DOWNLOADED_ACTION":
                        handleFirmwareBroadcast( intent );
                        break;
                    default:
                        break;
                }
            }
        };

        LocalBroadcastManager.getInstance( this )
                .registerReceiver( mLocalBroadcastReceiver, new IntentFilter( "FIRMWARE_DOWNLOADED_ACTION" ) );
    }

    /**
     * Reads EXTRA_IS_FIRMWARE_NEEDED, which defaults to false when absent, and opens the activity
     * it selects. For example, true after a Bluetooth-update request opens
     * AIMCBluetoothUpdateActivity, while a missing extra opens FirmwareUpdateNotNeededActivity
     * whichever row asked.
     */
    private void handleFirmwareBroadcast( Intent intent )
    {
        // Goto firmware update screen.
        boolean isFirmwareUpdateNeeded = intent.getBooleanExtra( "EXTRA_IS_FIRMWARE_NEEDED", false );
        Class firmwareActivity = (isFirmwareUpdateNeeded) ? getFirmwareActivity() : FirmwareUpdateNotNeededActivity.class;

        // Navigate to the update screen.
        Intent firmwareUpdateIntent = new Intent( getApplicationContext(), firmwareActivity );
        firmwareUpdateIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        startActivity( firmwareUpdateIntent );
    }

    /**
     * Picks the update activity from the flag left by the last device-info request. True, set by
     * the Bluetooth-update row, gives AIMCBluetoothUpdateActivity; false, set by
     * showFirmwareUpdateScreen, gives AimFirmwareUpdateActivity.
     */
    private Class getFirmwareActivity()
    {
        return mIsDeviceInfoForBluetoothUpdate ? AIMCBluetoothUpdateActivity.class : AimFirmwareUpdateActivity.class;
    }

    /**
     * This and every CHZLListener callback below are left empty, apart from poweredUp. The screen
     * does not react to scan, pairing, measurement, connection or firmware-transfer events.
     */
    @Override
    public void scanning()
    {

    }

    @Override
    public void selectingNextDevice()
    {

    }

    @Override
    public void pairingCanceled()
    {

    }

    @Override
    public void noDevicesFound()
    {

    }

    @Override
    public void endOfDevices()
    {

    }

    @Override
    public void nextDeviceFound()
    {

    }

    @Override
    public void devicePaired()
    {

    }

    @Override
    public void pluggedInError()
    {

    }

    @Override
    public void invalidFirmwareError()
    {

    }

    @Override
    public void lowBatteryError()
    {

    }

    @Override
    public void lowBatteryWarning()
    {

    }

    @Override
    public void measurementWaitingForNoSkin()
    {

    }

    @Override
    public void measurementWaitingForSkinContact()
    {

    }

    @Override
    public void measurementStarted()
    {

    }

    @Override
    public void measurementSignalTimeout()
    {

    }

    @Override
    public void measurementFinished()
    {

    }

    @Override
    public void measurementCanceled()
    {

    }

    @Override
    public void gotStatus()
    {

    }

    /**
     * Second step of the firmware check when isSelectedDeviceChisel() is true:
     * showFirmwareUpdateScreen calls powerUp, and this calls getInfo on the connector fetched in
     * updateGUI.
     */
    @Override
    public void poweredUp()
    {
        mCHZLConnector.getInfo();
    }

    @Override
    public void poweredDown()
    {

    }

    @Override
    public void connectionLost()
    {

    }

    /**
     * The body is empty, so this class neither stores nor shows the firmware and revision strings.
     */
    @Override
    public void gotDeviceInfo(String firmware,String revisionNumber)
    {

    }

    @Override
    public void disconnected()
    {

    }

    @Override
    public void connectionError()
    {

    }

    @Override
    public void firmwareNotFound()
    {

    }

    @Override
    public void firmwareDeadBattery()
    {
    }

    /**
     * Receives progress out of max, but uses neither value.
     */
    @Override
    public void firmwareProgress(int progress, int max)
    {
    }

    @Override
    public void firmwareDone()
    {
    }

    /**
     * Debug text from the connector is discarded on this screen.
     */
    @Override
    public void sendDebug(String text)
    {
    }
}
