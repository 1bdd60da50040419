package com.zendetec.aim.util;

import android.content.Context;

import com.zendetec.aim.data.shared_prefs.UserSharedPreferenceManager;

public class UserInfoUtil {

    /**
     * Gets the current user's main firmware version, stored in the shared preferences
     *
     * @param context
     * @return dspic version
     */
    public static String getMainFirmwareVersion(Context context) {
        UserSharedPreferenceManager sharedPreferenceManager = new UserSharedPreferenceManager(context);
        return sharedPreferenceManager.getDSPicVersion();
    }

    /**
     * Gets the current user's dominant hand
     *
     * @param context
     * @return dominant hand
     */
    public static String getUserDominantHand(Context context) {
        UserSharedPreferenceManager manager = new UserSharedPreferenceManager(context);
        return manager.getDominantHand();
    }

    /**
     * Returns whether or not AIM verions is new aim (has nordic chip/ BT module version > 1)
     * @return whether or not AIM verions is new aim (has nordic chip/ BT module version > 1)
     */
    public static boolean isNordicChip(Context context) {
        UserSharedPreferenceManager manager = new UserSharedPreferenceManager(context);
        String rawBTVersion = manager.getBTModuleVersion();
        int btModuleVersion;
        boolean isNewAim = false;
        // An empty BT module version is treated as the new Aim.
        if (rawBTVersion.isEmpty()) {
            isNewAim = true;
        } else {
            // Only the first character is read, so "12" reads as 1 and counts as old. A non-digit
            // first character throws NumberFormatException.
            btModuleVersion = Integer.valueOf(rawBTVersion.substring(0, 1));
            if (btModuleVersion > 1) {
                isNewAim = true;
            }
        }
        return isNewAim;
    }

    public static boolean isUserDeviceAim(Context context) {
        UserSharedPreferenceManager preferenceManager = new UserSharedPreferenceManager(context);
        // Only the exact value "aim" gives true; "chisel" or any other stored value gives false.
        return preferenceManager.getUserSelectedDevice().equals("aim");
    }
}
