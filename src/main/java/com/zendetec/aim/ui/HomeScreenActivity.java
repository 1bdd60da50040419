/*
 * Runs the home screen and coordinates its work through a pending scan intent, a firmware-check
 * flag and local broadcasts. A scan button stores its intent and wakes the selected device. The
 * Chisel is woken with CHZLConnector.powerUp and answers through poweredUp or connectionError; the
 * AIM is woken through RCConnector and answers with an INITIAL_RC_ACTION broadcast. Either answer
 * opens or drops the stored intent. The firmware check shows a spinner, reads the device's info
 * and hands it to a checker whose broadcast picks the firmware screen.
 */
package com.zendetec.aim.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.zendetec.aim.AppCloseActivity;
import com.zendetec.aim.R;
import com.zendetec.aim.ZendetecApplication;
import com.zendetec.aim.bluetooth.AimDeviceInfo;
import com.zendetec.aim.bluetooth.callbacks.AimBluetoothRetrieveDeviceInfoCallback;
import com.zendetec.aim.bluetooth.chisel.CHZLConnector;
import com.zendetec.aim.bluetooth.chisel.CHZLListener;
import com.zendetec.aim.bluetooth.connectors.AimBluetoothConnector;
import com.zendetec.aim.bluetooth.connectors.RCConnector;
import com.zendetec.aim.data.cache.MeasurementsAndSVGCache;
import com.zendetec.aim.firmware_updates.FirmwareUpdateManager;
import com.zendetec.aim.net.ChiselFirmwareApiRequester;
import com.zendetec.aim.ui.aim_bluetooth.AimFirmwareUpdateActivity;
import com.zendetec.aim.ui.aim_bluetooth.FirmwareUpdateNotNeededActivity;
import com.zendetec.aim.ui.chisel_bluetooth.ChiselFirmwareUpdateActivity;
import com.zendetec.aim.ui.muscle_detail.MuscleDetailActivity;
import com.zendetec.aim.ui.views.HomeScreenScanView;
import com.zendetec.aim.ui.views.SettingsView;
import com.zendetec.aim.util.AlertDialogUtil;
import com.zendetec.aim.util.IntentUtil;
import com.zendetec.aim.util.SettingsUtil;
import com.zendetec.aim.util.ToastUtil;

/**
 * The home screen: the body overview with the scan buttons on one tab and the settings on the
 * other. Scans, the firmware check and log out start here.
 */
public class HomeScreenActivity extends Activity implements HomeScreenScanView.ButtonClickListener,
        AimBluetoothRetrieveDeviceInfoCallback.OnDeviceInfoRetrievedListener, CHZLListener {

    private HomeScreenScanView mScanView;
    private SettingsView mSettingsView;
    private View mSpinnerOverlay;
    /**
     * Main-thread handler that only carries the AIM firmware-check timeout, which
     * onDeviceInfoRetrieved cancels.
     */
    private Handler mHandler;
    private AimBluetoothConnector mAimBluetoothConnector;
    private BroadcastReceiver mLocalBroadcastReceiver;

    // The scan to open once the device is ready (AIM remote control up, or Chisel powered up).
    private Intent mPendingScanIntent;
    /**
     * True from a Chisel firmware-check powerUp until its device info or a connection error
     * arrives, so poweredUp knows to ask for info instead of opening a scan.
     */
    private boolean mIsCheckingChiselFirmware;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen);
        mHandler = new Handler(getMainLooper());

        mScanView = (HomeScreenScanView) findViewById(R.id.home_scan_view);
        mSettingsView = (SettingsView) findViewById(R.id.home_settings_view);
        mSpinnerOverlay = findViewById(R.id.spinner_overlay);
        mScanView.setListener(this);
        mSettingsView.setActivity(this);
        mScanView.displayMuscleMan();

        findViewById(R.id.scan_tab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(true);
            }
        });
        findViewById(R.id.settings_tab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(false);
            }
        });
        // The screen always opens on the scan tab.
        showTab(true);

        // Registered here and unregistered in onDestroy, so broadcasts reach this screen for its
        // whole life, even while it is in the background.
        initReceivers();
        mAimBluetoothConnector = new AimBluetoothConnector(this);
        HomeScreenScanView.updateAll(this);
    }

    /**
     * true shows the scan view and hides settings; false does the reverse.
     */
    private void showTab(boolean isScanTab) {
        mScanView.setVisibility(isScanTab ? View.VISIBLE : View.GONE);
        mSettingsView.setVisibility(isScanTab ? View.GONE : View.VISIBLE);
        // The tab shown is greyed out.
        findViewById(R.id.scan_tab).setEnabled(!isScanTab);
        findViewById(R.id.settings_tab).setEnabled(isScanTab);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocalBroadcastReceiver);
    }

    private void initReceivers() {
        mLocalBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Actions are matched by exact string, so the literal ones here must equal the
                // strings their senders use.
                switch (intent.getAction()) {
                    case MeasurementsAndSVGCache.MUSCLE_MAN_SVG_STRINGS_QUERY_COMPLETE:
                        mScanView.refreshMuscleImage();
                        break;
                    case ZendetecApplication.DEVICE_SWITCHED_ACTION:
                        // After a device switch the settings view is bound again and the scan
                        // views are refreshed for the new device.
                        mSettingsView.setActivity(HomeScreenActivity.this);
                        HomeScreenScanView.updateAll(getApplicationContext());
                        break;
                    case MuscleDetailActivity.MEASURE_ACTION:
                        // Opens a remote control session without storing a scan intent, so the
                        // INITIAL_RC_ACTION that follows opens nothing unless a scan is already
                        // pending.
                        RCConnector.getInstance(getApplicationContext()).initiateRCMode(false);
                        break;
                    case "INITIAL_RC_ACTION":
                        // A missing extra reads as false, so the pending scan is dropped with an
                        // error toast.
                        startPendingScan(intent.getBooleanExtra("EXTRA_WAS_RC_CONNECTION_SUCCESSFUL", false));
                        break;
                    case "FIRMWARE_DOWNLOADED_ACTION":
                        // Both firmware-check actions lead to the same screen choice, and a
                        // missing extra reads as no update needed.
                        showFirmwareScreen(intent.getBooleanExtra("EXTRA_IS_FIRMWARE_NEEDED", false));
                        break;
                    case ChiselFirmwareApiRequester.FIRMWARE_UPDATE_CHECK_ACTION:
                        showFirmwareScreen(intent.getBooleanExtra(ChiselFirmwareApiRequester.FIRMWARE_UPDATE_NEEDED_EXTRA, false));
                        break;
                }
            }
        };
        // The filter must list every action the switch handles, or those cases never run.
        IntentFilter filter = new IntentFilter(MeasurementsAndSVGCache.MUSCLE_MAN_SVG_STRINGS_QUERY_COMPLETE);
        filter.addAction(ZendetecApplication.DEVICE_SWITCHED_ACTION);
        filter.addAction(MuscleDetailActivity.MEASURE_ACTION);
        filter.addAction("INITIAL_RC_ACTION");
        filter.addAction("FIRMWARE_DOWNLOADED_ACTION");
        filter.addAction(ChiselFirmwareApiRequester.FIRMWARE_UPDATE_CHECK_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(mLocalBroadcastReceiver, filter);
    }

    //region Scans
    @Override
    public void onQuickScanPressed() {
        startScan(IntentUtil.getRCMeasureMuscleQuickTestIntent(getApplicationContext()));
    }

    @Override
    public void onAllBodyPressed() {
        startScan(IntentUtil.getRCMeasureAllMuscleIntent(getApplicationContext()));
    }

    /**
     * Guest scans with the AIM run in a remote control session opened here; GuestModeActivity
     * powers the Chisel up itself.
     */
    @Override
    public void onGuestModePressed() {
        if (ZendetecApplication.isSelectedDeviceChisel()) {
            startActivity(IntentUtil.getGuestModeIntent(this));
        } else {
            // The guest intent waits for the AIM remote control session like any other scan.
            startScan(IntentUtil.getGuestModeIntent(this));
        }
    }

    /**
     * The measuring screens talk to a device that is already up: the Chisel powered up, or the
     * AIM in remote control mode. The scan opens once it is.
     */
    private void startScan(Intent scanIntent) {
        // A second press before the device answers replaces the stored intent, so only the latest
        // scan opens.
        mPendingScanIntent = scanIntent;
        if (ZendetecApplication.isSelectedDeviceChisel()) {
            CHZLConnector.getInstance(this).powerUp();
        } else {
            RCConnector.getInstance(getApplicationContext()).initiateRCMode(false);
        }
    }

    /**
     * Opens the stored scan if the device came up, or shows an error toast for the selected
     * device's link otherwise. Either way the intent is cleared, so a later device answer opens
     * nothing. It returns at once when no scan is waiting.
     */
    private void startPendingScan(boolean isDeviceReady) {
        if (mPendingScanIntent == null) {
            return;
        }
        if (isDeviceReady) {
            startActivity(mPendingScanIntent);
        } else {
            ToastUtil.createLongToast(getApplicationContext(),
                    ZendetecApplication.isSelectedDeviceChisel() ? R.string.toast_chisel_connection_error : R.string.toast_rc_connection_error).show();
        }
        mPendingScanIntent = null;
    }
    //endregion

    //region Settings
    public void showFirmwareUpdateActivity() {
        // The spinner covers the screen until showFirmwareScreen, the AIM timeout or a Chisel
        // connectionError hides it.
        mSpinnerOverlay.setVisibility(View.VISIBLE);
        if (ZendetecApplication.isSelectedDeviceChisel()) {
            // Set before powerUp so that poweredUp reads the device info instead of opening a
            // scan.
            mIsCheckingChiselFirmware = true;
            CHZLConnector.getInstance(this).powerUp();
        } else {
            mAimBluetoothConnector.sendRetrieveDeviceInfoCommand();
            // If no device info arrives within 3000 ms, the spinner drops and an error toast
            // shows. When the info does arrive, onDeviceInfoRetrieved removes this runnable.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSpinnerOverlay.setVisibility(View.GONE);
                    ToastUtil.createLongToast(getApplicationContext(), R.string.toast_rc_connection_error).show();
                }
            }, 3000);
        }
    }

    @Override
    public void onDeviceInfoRetrieved(AimDeviceInfo aimDeviceInfo) {
        // removeCallbacksAndMessages(null) clears every pending post on mHandler, which here is
        // only the timeout.
        mHandler.removeCallbacksAndMessages(null);
        // The checker's result comes back as a broadcast that the receiver above handles.
        new FirmwareUpdateManager(this).checkIfNewFirmwareAvailable(aimDeviceInfo);
    }

    private void showFirmwareScreen(boolean isFirmwareUpdateNeeded) {
        mSpinnerOverlay.setVisibility(View.GONE);
        // For example, when no update is needed FirmwareUpdateNotNeededActivity opens whatever the
        // device. When an update is needed, the Chisel or AIM update screen opens according to the
        // selected device.
        Class firmwareActivity;
        if (!isFirmwareUpdateNeeded) {
            firmwareActivity = FirmwareUpdateNotNeededActivity.class;
        } else if (ZendetecApplication.isSelectedDeviceChisel()) {
            firmwareActivity = ChiselFirmwareUpdateActivity.class;
        } else {
            firmwareActivity = AimFirmwareUpdateActivity.class;
        }
        startActivity(new Intent(getApplicationContext(), firmwareActivity));
    }

    public void showLogout() {
        AlertDialogUtil.showAlertDialog(this, R.string.alert_logout, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The task restarts only when clearData reports success; otherwise the dialog
                // closes and the user stays on this screen.
                if (SettingsUtil.clearData(getCacheDir(), HomeScreenActivity.this)) {
                    Intent intent = new Intent(getApplicationContext(), AppCloseActivity.class);
                    // NEW_TASK together with CLEAR_TASK removes every activity in the task, so
                    // back cannot return to the signed-in screens.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }
    //endregion

    //region Chisel
    @Override
    public void poweredUp() {
        // During a firmware check the powered-up Chisel is asked for its info; otherwise the
        // device is ready for the stored scan.
        if (mIsCheckingChiselFirmware) {
            CHZLConnector.getInstance(this).getInfo();
        } else {
            startPendingScan(true);
        }
    }

    @Override
    public void gotDeviceInfo(String firmwareVersion, String revisionNumber) {
        // Info that arrives outside a firmware check is ignored. The flag is cleared first, so a
        // repeat answer does not start a second check.
        if (mIsCheckingChiselFirmware) {
            mIsCheckingChiselFirmware = false;
            ChiselFirmwareApiRequester.checkIfFirmwareUpdateIsNeeded(getApplicationContext(), firmwareVersion);
        }
    }

    @Override
    public void connectionError() {
        // Posted to the UI thread because it hides the spinner and may show a toast.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Ends a firmware check and a pending scan alike, since either may have been
                // waiting on this device.
                mIsCheckingChiselFirmware = false;
                mSpinnerOverlay.setVisibility(View.GONE);
                startPendingScan(false);
            }
        });
    }

    /**
     * The remaining CHZLListener events need no action on this screen.
     */
    @Override public void scanning() {}
    @Override public void noDevicesFound() {}
    @Override public void nextDeviceFound() {}
    @Override public void endOfDevices() {}
    @Override public void devicePaired() {}
    @Override public void pairingCanceled() {}
    @Override public void selectingNextDevice() {}
    @Override public void poweredDown() {}
    @Override public void invalidFirmwareError() {}
    @Override public void lowBatteryWarning() {}
    @Override public void lowBatteryError() {}
    @Override public void disconnected() {}
    @Override public void pluggedInError() {}
    @Override public void firmwareNotFound() {}
    @Override public void firmwareProgress(int current, int total) {}
    @Override public void firmwareDone() {}
    @Override public void firmwareDeadBattery() {}
    @Override public void gotStatus() {}
    @Override public void measurementStarted() {}
    @Override public void measurementCanceled() {}
    @Override public void measurementSignalTimeout() {}
    @Override public void measurementWaitingForSkinContact() {}
    @Override public void measurementWaitingForNoSkin() {}
    @Override public void measurementFinished() {}
    @Override public void connectionLost() {}
    @Override public void sendDebug(String string) {}
    //endregion
}
