/*
 * Dialog helpers: a plain OK/Cancel confirmation, and the location-permission prompt that has to
 * come before Bluetooth pairing scans.
 */
package com.zendetec.aim.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.zendetec.aim.R;

public class AlertDialogUtil {

    /**
     * Request code passed to requestPermissions; the activity's permission-result callback
     * receives it back.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 2;

    /**
     * Asks to confirm the message; only the positive button runs the listener.
     */
    public static AlertDialog showAlertDialog(Activity activity, int messageID, DialogInterface.OnClickListener onConfirmListener) {
        // The null listener on Cancel only closes the dialog.
        return new AlertDialog.Builder(activity)
                .setMessage(messageID)
                .setPositiveButton(android.R.string.ok, onConfirmListener)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Bluetooth LE scans need the location permission. Without it, a dialog explains why and asks
     * for it, and true is returned: the caller scans on its next resume.
     */
    public static boolean showNeedLocationForPairingDialog(final Activity activity) {
        // checkSelfPermission and requestPermissions are Activity methods from API 23.
        if (activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        // The dialog can't be cancelled, so it only closes through OK, and OK always starts the
        // system permission request.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.location_needed_for_pairing)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
                    }
                })
                .show();
        // True only means the dialog was shown; the user may still refuse the permission.
        return true;
    }
}
