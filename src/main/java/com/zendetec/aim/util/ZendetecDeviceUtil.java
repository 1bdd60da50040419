package com.zendetec.aim.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.zendetec.aim.data.shared_prefs.UserSharedPreferenceManager;

/**
 * Group of helper functions related to either controlling or managing several functions for our zendetec devices.
 */
public class ZendetecDeviceUtil {

    /**
     * Bind our chisel device to our {@link UserSharedPreferenceManager} so that we can then use this
     * throughout the rest of the application when we need to call some chisel related flow.
     * @param context application context
     */
    public static void bindChiselDeviceTypeToUser(Context context){
        UserSharedPreferenceManager userPreferences = new UserSharedPreferenceManager(context);
        // "chisel" is stored as the selected device. isUserDeviceAim only matches "aim", so this
        // user reads as not Aim.
        userPreferences.writeUserSelectedDevice("chisel");
    }

    /**
     * Bind our aim device to our {@link UserSharedPreferenceManager} so that we can then use this
     * throughout the rest of the application when we need to call some aim related flow.
     * @param context application context
     */
    public static void bindAimDeviceTypeToUser(Context context) {
        UserSharedPreferenceManager userPreferences = new UserSharedPreferenceManager(context);
        // This must stay exactly "aim", because isUserDeviceAim compares against that string.
        userPreferences.writeUserSelectedDevice("aim");
    }

    public static boolean isBluetoothDisabled(Context context) {
        BluetoothManager btManager = (BluetoothManager)  context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter ba = btManager.getAdapter();
        // A null adapter returns false, so a device with no Bluetooth adapter is reported as not
        // disabled.
        if (ba != null && !ba.isEnabled()) {
            return true;
        } else {
            return false;
        }
    }

}
