/*
 * Reads and writes app-state boolean flags in a private preference file named by a string
 * resource. The flags cover registration, Bluetooth pairing, the first firmware update, whether a
 * body-info dialog was shown, and whether Android info or the user profile still has to go to the
 * server. Three keys are resolved in the constructor and the rest on each call. Defaults differ
 * per flag, so a key never written can read as true or as false.
 */
package com.zendetec.aim.data.shared_prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.zendetec.aim.R;

public class ConfigurationSharedPreferenceManager extends BaseSharedPreferenceManager {
    private String mIsRegisteredKey;
    private String mIsBluetoothDevicePairedKey;
    private String mIsInitialFirmwareUpdateDoneKey;

    public ConfigurationSharedPreferenceManager(Context context) {
        super(context);
        // These three keys are resolved once here; the other methods look up their keys from
        // resources on each call.
        mIsRegisteredKey = mContext.getString(R.string.configuration_is_registered);
        mIsBluetoothDevicePairedKey = mContext.getString(R.string.configuration_is_bluetooth_device_paired);
        mIsInitialFirmwareUpdateDoneKey = mContext.getString(R.string.configuration_is_firmware_updated);
    }

    public void writeIfUserIsRegistered(boolean isRegistered) {
        this.writeDataToSharedPrefs(
                mIsRegisteredKey,
                isRegistered
        );
    }

    public boolean getIfUserIsRegistered() {
        return this.getSharedPreference().getBoolean(mIsRegisteredKey, false);
    }

    public void writeIsBluetoothDevicePaired(boolean isBluetoothDevicePaired) {
        this.writeDataToSharedPrefs(
                mIsBluetoothDevicePairedKey,
                isBluetoothDevicePaired
        );
    }

    public boolean getIfBluetoothDeviceIsPaired() {
        return this.getSharedPreference().getBoolean(mIsBluetoothDevicePairedKey, false);
    }

    public void writeIfIsInitialFirmwareUpdateDone(boolean isInitialFirmwareUpdateDone) {
        this.writeDataToSharedPrefs(
                mIsInitialFirmwareUpdateDoneKey,
                isInitialFirmwareUpdateDone
        );
    }

    public boolean getIfInitialFirmwareUpdateIsDone() {
        return this.getSharedPreference().getBoolean(mIsInitialFirmwareUpdateDoneKey, false);
    }

    /**
     * This method only ever writes true, and no method in this class sets the flag back to false.
     */
    public void writeHasShownYourBodyInfoDialog() {
        this.writeDataToSharedPrefs(
                mContext.getString(R.string.configuration_has_shown_your_body_dialog),
                true
        );
    }

    public boolean getIfYourBodyDialogHasBeenShown() {
        return this.getSharedPreference().getBoolean(
                mContext.getString(R.string.configuration_has_shown_your_body_dialog),
                false
        );
    }

    /**
     * Writes false, which turns needsToSendAndroidInfoToServer off; AndroidInfoWriter calls this
     * after a successful upload.
     */
    public void writeAndroidInfoSentToServer() {
        this.writeDataToSharedPrefs(
                mContext.getString(R.string.configuration_need_to_send_android_info_to_server),
                false
        );
    }

    /**
     * Defaults to true, so until writeAndroidInfoSentToServer has run the info counts as unsent.
     */
    public boolean needsToSendAndroidInfoToServer() {
        return this.getSharedPreference().getBoolean(
                mContext.getString(R.string.configuration_need_to_send_android_info_to_server),
                true
        );
    }

    public void writeNeedToSendUserProfileToServer(boolean needToSendUserProfileToServer) {
        this.writeDataToSharedPrefs(
                mContext.getString(R.string.configuration_need_to_send_user_profile_to_server),
                needToSendUserProfileToServer
        );
    }

    /**
     * Unlike the Android-info flag, this defaults to false, so the profile counts as pending only
     * after writeNeedToSendUserProfileToServer(true).
     */
    public boolean needToSendUserProfileToServer() {
        return this.getSharedPreference().getBoolean(
                mContext.getString(R.string.configuration_need_to_send_user_profile_to_server),
                false
        );
    }

    /**
     * Records that a goal was selected by writing true under the goal-picker key.
     */
    public void writeIfGoalSelected() {
        this.writeDataToSharedPrefs(
                mContext.getResources().getString(R.string.configuration_should_show_goal_picker),
                true
        );
    }

    @Override
    protected SharedPreferences getSharedPreference() {
        // Every getter in this class reads this file, which is separate from the Bluetooth
        // manager's file.
        return mContext.getSharedPreferences(
                mContext.getString(R.string.configuration_preference_key),
                Context.MODE_PRIVATE
        );
    }
}
