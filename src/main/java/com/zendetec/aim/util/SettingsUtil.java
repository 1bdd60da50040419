/*
 * Settings helpers: an email intent for feedback, and a log-out that wipes stored data. clearData
 * works in this order: preferences, then databases, then the measurement manager's instance, then
 * the cache folder. Only the cache folder's result decides the return value.
 */
package com.zendetec.aim.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zendetec.aim.R;
import com.zendetec.aim.data.measurements.GuestMeasurementSQLiteOpenHelper;
import com.zendetec.aim.data.measurements.MeasurementDbManager;
import com.zendetec.aim.data.measurements.MeasurementSQLiteOpenHelper;
import com.zendetec.aim.data.muscle_man.MuscleManSVGStringSqLiteOpenHelper;

import java.io.File;

public class SettingsUtil {

    public static Intent getFeedbackEmailIntent() {
        // A SENDTO intent with a mailto URI is matched by apps that handle email addresses.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:feedback@help.example"));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Zendetec feedback");
        return emailIntent;
    }

    /**
     * Log out: empties the three preference files, deletes the databases and the cache folder's
     * contents. Returns false if a file could not be deleted.
     */
    public static boolean clearData(File cacheDir, Context context) {
        int[] preferenceFiles = {R.string.user_preference_key, R.string.bluetooth_preference_key, R.string.configuration_preference_key};
        for (int preferenceFile : preferenceFiles) {
            // commit writes synchronously, so the preferences are empty before this returns; its
            // result is not checked.
            context.getSharedPreferences(context.getString(preferenceFile), Context.MODE_PRIVATE).edit().clear().commit();
        }
        context.deleteDatabase(MeasurementSQLiteOpenHelper.DATABASE_NAME);
        context.deleteDatabase(GuestMeasurementSQLiteOpenHelper.DATABASE_NAME);
        context.deleteDatabase(MuscleManSVGStringSqLiteOpenHelper.DATABASE_NAME);
        // The measurements manager's open connection would still read the deleted file.
        MeasurementDbManager.clearInstance();
        return deleteContents(cacheDir);
    }

    private static boolean deleteContents(File dir) {
        boolean deleted = true;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Empties a directory before deleting it, since File.delete fails on a non-empty
                // one. For a plain file, listFiles gives null and the recursion returns true. If
                // emptying fails, && skips the delete, while &= keeps going through the other
                // files.
                deleted &= deleteContents(file) && file.delete();
            }
        }
        return deleted;
    }
}
