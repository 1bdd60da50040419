/*
 * Builds intents that open the remote-control measurement screen or guest mode, and starts the
 * customer data service with an action string. The three measurement builders pick the Chisel or
 * Aim screen from the device selected in ZendetecApplication. Before returning, they record the
 * run's setup there through startMeasurement. The caller must still start the returned activity.
 */
package com.zendetec.aim.util;

import android.content.Context;
import android.content.Intent;

import com.zendetec.aim.ZendetecApplication;
import com.zendetec.aim.sync.CustomerDataCoordinatorIntentService;
import com.zendetec.aim.ui.GuestModeActivity;
import com.zendetec.aim.ui.remote_control.RCMeasureMuscleAimActivity;
import com.zendetec.aim.ui.remote_control.RCMeasureMuscleChiselActivity;

/**
 * Intent Util class that contains several intent pending actions.
 */
public class IntentUtil {

    public static Intent getRCMeasureSingleMuscleIntent(Context context, String muscle, String side) {
        Intent rcMeasureStartIntent;
        // The Chisel screen is used only when the application reports Chisel as selected; any
        // other device falls back to the Aim screen.
        if(ZendetecApplication.isSelectedDeviceChisel()) {
            rcMeasureStartIntent = new Intent(context, RCMeasureMuscleChiselActivity.class);
        } else {
            rcMeasureStartIntent = new Intent(context, RCMeasureMuscleAimActivity.class);
        }
        // NEW_TASK lets a non-activity context, such as the application, start the activity.
        rcMeasureStartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // startMeasurement runs while the intent is built, so asking for the intent already passes
        // this muscle and side on.
        ZendetecApplication.startMeasurement(false, false, muscle, side);

        return rcMeasureStartIntent;
    }

    public static Intent getRCMeasureMuscleQuickTestIntent(Context context) {
        Intent rcMeasureStartIntent;
        if(ZendetecApplication.isSelectedDeviceChisel()) {
            rcMeasureStartIntent = new Intent(context, RCMeasureMuscleChiselActivity.class);
        } else {
            rcMeasureStartIntent = new Intent(context, RCMeasureMuscleAimActivity.class);
        }

        rcMeasureStartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A quick test passes no muscle and takes its side from getSideWithGuest.
        ZendetecApplication.startMeasurement(false, true, null, ZendetecApplication.getSideWithGuest(context));

        return rcMeasureStartIntent;
    }

    public static Intent getRCMeasureAllMuscleIntent(Context context) {
        Intent rcMeasureStartIntent;
        if(ZendetecApplication.isSelectedDeviceChisel()) {
            rcMeasureStartIntent = new Intent(context, RCMeasureMuscleChiselActivity.class);
        } else {
            rcMeasureStartIntent = new Intent(context, RCMeasureMuscleAimActivity.class);
        }
        rcMeasureStartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // An all-muscle run uses the fixed muscle "all" and side "r".
        ZendetecApplication.startMeasurement(true, false, "all", "r");

        return rcMeasureStartIntent;
    }

    public static Intent getGuestModeIntent(Context context) {

        return new Intent(context, GuestModeActivity.class);

    }

    public static void startSendUnsyncedMeasurementService(Context context) {
        Intent customerDataCoordinatorServiceIntent = new Intent(context, CustomerDataCoordinatorIntentService.class);
        // The service's task is chosen only by this string extra; the user profile helper differs
        // in this value alone.
        customerDataCoordinatorServiceIntent.putExtra("EXTRA_ACTION", "ACTION_SEND_UNSYNCED_MEASUREMENTS");
        context.startService(customerDataCoordinatorServiceIntent);
    }

    public static void startSendUserProfileService(Context context) {
        Intent customerDataCoordinatorServiceIntent = new Intent(context, CustomerDataCoordinatorIntentService.class);
        customerDataCoordinatorServiceIntent.putExtra("EXTRA_ACTION", "ACTION_SEND_USER_PROFILE");
        context.startService(customerDataCoordinatorServiceIntent);
    }
}
