/*
 * Settings screen built as a FrameLayout. init inflates the layout, binds its views through
 * ButterKnife, fills the header and version texts from UserSharedPreferenceManager, and wires
 * click and switch listeners that start other activities or persist toggles. Each switch writes
 * its value both to shared preferences and to a static field on ZendetecApplication, so the stored
 * copy and the in-memory copy change together. setActivity must be called after construction. It
 * supplies the HomeScreenActivity that the firmware update and logout handlers use, and it runs
 * updateGUI, which chooses battery or sync rows by device type and attaches the sync listener.
 */
package com.zendetec.aim.ui.views;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zendetec.aim.R;
import com.zendetec.aim.ZendetecApplication;
import com.zendetec.aim.bluetooth.chisel.CHZLConnector;
import com.zendetec.aim.bluetooth.connectors.AimBluetoothConnector;
import com.zendetec.aim.data.measurements.MeasurementDbManager;
import com.zendetec.aim.data.shared_prefs.BluetoothSharedPreferenceManager;
import com.zendetec.aim.data.shared_prefs.UserSharedPreferenceManager;
import com.zendetec.aim.ui.HomeScreenActivity;
import com.zendetec.aim.ui.SelectDeviceActivity;
import com.zendetec.aim.ui.aim_bluetooth.AimSyncActivity;
import com.zendetec.aim.ui.settings.EditProfileActivity;
import com.zendetec.aim.util.SettingsUtil;

import java.io.File;

public class SettingsView extends FrameLayout {

    @Bind(R.id.info_header)
    TextView mInfoHeader;
    @Bind(R.id.firmware_version_text)
    TextView mFirmwareVersionText;
    @Bind(R.id.bluetooth_version_text)
    TextView mBluetoothVersionText;
    @Bind(R.id.bluetooth_text)
    TextView mBluetoothText;
    @Bind(R.id.app_version_text)
    TextView mAppText;
    @Bind(R.id.battery_container)
    View mBatteryContainer;
    @Bind(R.id.battery_level)
    TextView mBatteryLevel;
    @Bind(R.id.sync_aim)
    View mSyncAim;
    @Bind(R.id.firmware_update)
    ViewGroup mFirmwareUpdate;
    @Bind(R.id.bluetooth_update)
    ViewGroup mBluetoothUpdate;
    @Bind(R.id.pair_device)
    ViewGroup mPairDevice;
    @Bind(R.id.edit_profile_row)
    ViewGroup mEditProfileRow;
    @Bind(R.id.download_row)
    ViewGroup mDownloadRow;
    @Bind(R.id.send_feedback)
    ViewGroup mSendFeedback;
    @Bind(R.id.faq_row)
    ViewGroup mFAQRow;
    @Bind(R.id.spinner_overlay)
    ViewGroup mSpinnerOverlay;
    @Bind(R.id.log_out)
    ViewGroup mLogOut;
    @Bind(R.id.scanmode_row)
    ViewGroup mScanmode;
    @Bind(R.id.scanmode_switch)
    Switch mScanmodeSwitch;
    @Bind(R.id.scalemq_row)
    ViewGroup mScaleMQ;
    @Bind(R.id.scalemq_switch)
    Switch mScaleMQSwitch;
    @Bind(R.id.gender_override)
    Switch mGenderOverride;

    private Handler mHandler;

    /**
     * Null until setActivity runs; the firmware update and logout click handlers dereference it,
     * so setActivity has to come first.
     */
    private HomeScreenActivity mActivity;

    /**
     * Created once in init and reused by init and updateGUI to read the stored firmware and
     * Bluetooth module versions.
     */
    private UserSharedPreferenceManager mUserSharedPreferenceManager;

    private boolean mIsDeviceInfoForBluetoothUpdate = false;
    private CHZLConnector mCHZLConnector;
    private AimBluetoothConnector mAimBluetoothConnector;

    /**
     * Both constructors call init, so the layout is inflated and bound whether the view is created
     * in code or inflated from XML.
     */
    public SettingsView(Context context) {
        super(context);
        init();
    }

    public SettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // attachToRoot is true, so the layout's views become children of this FrameLayout.
        // ButterKnife.bind must run before any bound field is touched below.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.activity_settings, this, true);
        ButterKnife.bind(this, root);

        mUserSharedPreferenceManager = new UserSharedPreferenceManager(getContext());

        // Device information header
        mInfoHeader.setText(String.format(getResources().getString(R.string.settings_info_header),
                ZendetecApplication.isSelectedDeviceChisel() ? "Chisel" : "Aim"));

        // Firmware
        mFirmwareVersionText.setText(mUserSharedPreferenceManager.getDSPicVersion());

        // Bluetooth Module
        mBluetoothVersionText.setText(mUserSharedPreferenceManager.getBTModuleVersion());
        mEditProfileRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), EditProfileActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is set on every intent started here because getContext()
                // is not guaranteed to be an Activity, and starting an activity from a
                // non-Activity context requires that flag.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        });
        mPairDevice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SelectDeviceActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        });
        mFirmwareUpdate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With Bluetooth off, only the system enable dialog is shown. The user must tap
                // the row again to reach the firmware update screen.
                if (isBluetoothDisabled()) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    enableBtIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(enableBtIntent);
                } else {
                    mActivity.showFirmwareUpdateActivity();
                }
            }
        });

        mDownloadRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // createCSV runs before the share intent is built. The attachment is Scans.csv in
                // the app's external files directory, exposed through FileProvider with the
                // authority packageName + ".fileprovider", which must match a provider declared
                // for the app.
                MeasurementDbManager.getInstance(getContext()).createCSV();
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Zendetec measurements");
                emailIntent.setType("text/csv");
                Uri uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider",
                        new File(getContext().getExternalFilesDir(null), "Scans.csv"));
                emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                // addFlags comes after setFlags on purpose, because setFlags replaces all flags.
                // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the content URI.
                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                getContext().startActivity(emailIntent);
            }
        });
        mSendFeedback.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(SettingsUtil.getFeedbackEmailIntent());
            }
        });
        mFAQRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW).setData(
                        Uri.parse("https://help.example/"));
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(browserIntent);
            }
        });
        mLogOut.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	 showLogoutAlert();
            }
        });

        // The scan mode row appears only when isSelectedDeviceChisel() is true; otherwise it is
        // hidden and its switch gets no listener.
        if (!ZendetecApplication.isSelectedDeviceChisel()) {
            mScanmode.setVisibility(View.GONE);
        } else {
            mScanmode.setVisibility(View.VISIBLE);
            // setChecked runs before the listener is attached, so loading the current value does
            // not trigger a write back to preferences.
            mScanmodeSwitch.setChecked(ZendetecApplication.continuousMode);
            mScanmodeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Each toggle persists the value and also updates the static
                    // ZendetecApplication field, so other code reads the new mode without
                    // reloading preferences.
                    UserSharedPreferenceManager manager
                            = new UserSharedPreferenceManager(getContext());
                    manager.writeContinuousMode(isChecked);
                    ZendetecApplication.continuousMode = isChecked;
                }
            });
        }
        mScaleMQSwitch.setChecked(ZendetecApplication.scaleMQ);
        mScaleMQSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UserSharedPreferenceManager manager
                        = new UserSharedPreferenceManager(getContext());
                manager.writeScaleMQ(isChecked);
                ZendetecApplication.scaleMQ = isChecked;

                // Refreshes scan views after the static scaleMQ flag changes, so they reflect the
                // new setting immediately.
                HomeScreenScanView.updateAll(getContext());
            }
        });

        mGenderOverride.setChecked(ZendetecApplication.genderOverride);
        mGenderOverride.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                UserSharedPreferenceManager manager
                        = new UserSharedPreferenceManager(getContext());
                manager.writeGenderOverride(b);
                ZendetecApplication.genderOverride = b;
            }
        });

        // App Version
        mAppText.setText("3.2");
    }

    /**
     * Called only from setActivity. It repeats init's header and version texts so they reflect the
     * selected device and stored versions at that time, then sets the device-specific rows.
     */
    private void updateGUI() {
        mInfoHeader.setText(String.format(getResources().getString(R.string.settings_info_header),
                ZendetecApplication.isSelectedDeviceChisel() ? "Chisel" : "Aim"));

        //Update firmware version
        mFirmwareVersionText.setText(mUserSharedPreferenceManager.getDSPicVersion());

        // Update Bluetooth Version
        mBluetoothVersionText.setText(mUserSharedPreferenceManager.getBTModuleVersion());

        if (ZendetecApplication.isSelectedDeviceChisel()) {
            // update battery charge
            BluetoothSharedPreferenceManager prefManager
                    = new BluetoothSharedPreferenceManager(getContext());
            // The percent comes from the last stored battery voltage. A result of "0%" is treated
            // as no reading, so a gray prompt to measure is shown instead of the number.
            final String chargePercent = String.valueOf(CHZLConnector
                    .getBatteryPercent(prefManager.getChiselBatteryVoltage())) + "%";
            if (chargePercent.equals("0%")) {
                mBatteryLevel.setText("Measure to update battery level");
                mBatteryLevel.setTextColor(Color.GRAY);
            } else {
                mBatteryLevel.setText(chargePercent);
            }
        } else {
            // The sync row's click listener is attached only here, in the non-Chisel branch. Until
            // setActivity runs, tapping the sync row does nothing. Like the firmware row, it asks
            // to enable Bluetooth first when Bluetooth is off.
            mSyncAim.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isBluetoothDisabled()) {
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        enableBtIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(enableBtIntent);
                    } else {
                        Intent intent = new Intent(getContext(), AimSyncActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(intent);
                    }
                }
            });
        }

        // The two branches are exact complements. The battery row is shown for one device type,
        // while the Bluetooth version text, its label and the sync row are shown for the other.
        if (ZendetecApplication.isSelectedDeviceChisel()) {
            mBatteryContainer.setVisibility(View.VISIBLE);
            mBluetoothVersionText.setVisibility(View.GONE);
            mBluetoothText.setVisibility(View.GONE);
            mSyncAim.setVisibility(View.GONE);
        } else {
            mBatteryContainer.setVisibility(View.GONE);
            mBluetoothVersionText.setVisibility(View.VISIBLE);
            mBluetoothText.setVisibility(View.VISIBLE);
            mSyncAim.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true when the system Bluetooth adapter reports it is not enabled, and is checked
     * before any action that needs Bluetooth.
     */
    private boolean isBluetoothDisabled() {
        BluetoothManager manager
                = (BluetoothManager) getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        return !manager.getAdapter().isEnabled();
    }

    /**
     * Delegates to the activity, so it depends on setActivity having been called.
     */
    private void showLogoutAlert() {
        mActivity.showLogout();
    }

    /**
     * Stores the host activity and immediately runs updateGUI. Calling it again refreshes the
     * texts, but it also adds a fresh sync listener that replaces the previous one.
     */
    public void setActivity(HomeScreenActivity activity) {
        mActivity = activity;
        updateGUI();
    }

}
