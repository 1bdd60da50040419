/*
 * Prepares the home screen tests: a signed-in user is written through the app's own preference
 * manager, and readings go through its measurement manager. `signIn` comes first: it drains
 * background work from earlier tests, clears the app's singletons, writes the user and loads the
 * app's flags. `reading` builds one row dated some days back in UTC, and `store` writes a batch of
 * rows in one call.
 */
package com.zendetec.aim.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.zendetec.aim.AppTestSupport;
import com.zendetec.aim.ZendetecApplication;
import com.zendetec.aim.data.measurements.MeasurementDbManager;
import com.zendetec.aim.data.shared_prefs.UserSharedPreferenceManager;
import com.zendetec.aim.util.CalendarUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;

/**
 * For the home screen's tests: a signed-in user's prefs and stored measurements, written through
 * the app's own managers, in a process whose singletons hold this test's application.
 */
final class StoredUser {

    private StoredUser() {
    }

    /**
     * Lets the work that the application's start queued on an earlier test's singletons end, and
     * forgets those singletons; then stores a male, right-handed AIM user and loads the app's
     * flags from those prefs.
     */
    static Context signIn() throws Exception {
        // The serial executor runs tasks in order, so the latch counting down means every task
        // queued before it has finished. Idling the main looper then runs their posted results.
        // Three rounds also cover tasks queued by those results.
        for (int round = 0; round < 3; round++) {
            CountDownLatch queued = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(queued::countDown);
            // The wait's result is not checked, so a queue that has not drained after 10 seconds
            // lets the loop go on.
            queued.await(10, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Singletons are cleared only after the drain, so no task still running holds an old one
        // when this test's singletons are made.
        AppTestSupport.forgetAppSingletons();
        Context context = RuntimeEnvironment.getApplication();
        UserSharedPreferenceManager user = new UserSharedPreferenceManager(context);
        user.writeName("Ann", "Lee");
        user.writeCredentials("ann@example.com", "secret1");
        user.writeGender("m");
        user.writeDominantHand("r");
        user.writeUserSelectedDevice("aim");
        // Loads the application's static flags from the preferences just written, before any
        // activity reads them.
        ZendetecApplication.setCommonFlags(context);
        return context;
    }

    /** One stored reading, taken the given number of days ago, in the columns the app writes. */
    static ContentValues reading(String muscle, String side, float mq, float fat, int daysAgo) {
        GregorianCalendar when = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        when.add(Calendar.DATE, -daysAgo);
        ContentValues values = new ContentValues();
        // The ID joins muscle, side and days ago; for example, "biceps", "r" and 5 give
        // "bicepsr5". Two readings with the same three values get the same ID.
        values.put("aim_measurement_id", muscle + side + daysAgo);
        values.put("muscle_name", muscle);
        values.put("side", side);
        values.put("mq", mq);
        values.put("fat", fat);
        values.put("datetime", CalendarUtil.formatGregorianCalendarForJSON(when));
        // Both sync flags are 1, so the rows look synced to both the AIM and the server.
        values.put("marked_sync_complete_on_aim", 1);
        values.put("measurement_synced_to_server", 1);
        return values;
    }

    static void store(Context context, ContentValues... readings) {
        ArrayList<ContentValues> rows = new ArrayList<>();
        for (ContentValues reading : readings) {
            rows.add(reading);
        }
        // All readings are written in one call with the second argument false.
        MeasurementDbManager.getInstance(context).writeMeasurements(rows, false);
    }
}
