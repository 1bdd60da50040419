/*
 * Exercises CustomerDataCoordinatorIntentService against the test server: uploading unsynced
 * measurements, marking them synced, and sending the profile. Rows are written through
 * MeasurementDbManager. The service starts the app asks for are read back from the Robolectric
 * shadow by their EXTRA_ACTION and then run by hand with startCommand. All runs share the static
 * semaphore sema, and the tests check that it ends with one permit, so no run is left holding it.
 */
package com.zendetec.aim.sync;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.zendetec.aim.ServerTestBase;
import com.zendetec.aim.data.measurements.MeasurementDbManager;
import com.zendetec.aim.data.shared_prefs.UserSharedPreferenceManager;
import com.zendetec.aim.util.IntentUtil;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class BackgroundSyncTest extends ServerTestBase {

    /**
     * Counts the rows the database still reports as not uploaded; try-with-resources closes the
     * cursor.
     */
    private int unsyncedRows() throws Exception {
        try (Cursor cursor = MeasurementDbManager.getInstance(app).getCursorForUnSyncedMeasurements()) {
            return cursor.getCount();
        }
    }

    /** The service start the app asked for with this action. */
    private Intent startedService(String action) {
        // Returns the first recorded start whose action matches, so an earlier start with the same
        // action wins. If none matches, the AssertionError fails the test and names the action.
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (action.equals(intent.getStringExtra(CustomerDataCoordinatorIntentService.EXTRA_ACTION))) {
                return intent;
            }
        }
        throw new AssertionError(action + " was not started");
    }

    /** One new, unsynced measurement, stored; the upload after measuring is asked for when told. */
    private void store(String aimMeasurementId, boolean updateServer) {
        // Only measurement_synced_to_server is 0, so the row counts as unsynced until an upload
        // marks it.
        ContentValues row = new ContentValues();
        row.put("aim_measurement_id", aimMeasurementId);
        row.put("measurement_id", 7);
        row.put("muscle_name", "biceps");
        row.put("side", "l");
        row.put("mq", 55.0);
        row.put("fat", 18.5);
        row.put("datetime", "2024-03-02T09:30:00.000Z");
        row.put("marked_sync_complete_on_aim", 1);
        row.put("measurement_synced_to_server", 0);
        ArrayList<ContentValues> rows = new ArrayList<>();
        rows.add(row);
        MeasurementDbManager.getInstance(app).writeMeasurements(rows, updateServer);
    }

    @Test
    public void theStartAndAfterMeasuringSyncsUploadTheNewRowAndMarkItSynced() throws Exception {
        String id = signedInUser();
        store("m-2", true);
        // Runs pending main-thread work so that the service starts caused by sign-in and by the
        // write are recorded before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Intent atStart = startedService(CustomerDataCoordinatorIntentService.ACTION_FULL);
        Intent afterMeasuring = startedService(CustomerDataCoordinatorIntentService.ACTION_SEND_UNSYNCED_MEASUREMENTS);

        // Both run on the service's worker thread; the second waits for the first upload's answer.
        ServiceController<CustomerDataCoordinatorIntentService> service =
                Robolectric.buildService(CustomerDataCoordinatorIntentService.class).create();
        service.withIntent(atStart).startCommand(0, 1);
        service.withIntent(afterMeasuring).startCommand(0, 2);
        // Polls until the row is marked synced locally and the server holds exactly one
        // measurement; a duplicate upload would keep this wait from succeeding.
        waitFor(() -> unsyncedRows() == 0 && server.measurements(id).length() == 1);
        // The second run has found nothing left to send and given the permit back.
        Thread.sleep(300);
        // One permit means neither run still holds the semaphore.
        assertEquals(1, CustomerDataCoordinatorIntentService.sema.availablePermits());
        assertEquals("m-2", server.measurements(id).getJSONObject(0).getString("aim_measurement_id"));
    }

    @Test
    public void aMeasurementStoredWhileTheUploadIsUnderwayStaysUnsynced() throws Exception {
        String id = signedInUser();
        store("m-2", false);
        // A single upload run. The row was stored without asking for the after-measuring upload,
        // so only this run sends it.
        Robolectric.buildService(CustomerDataCoordinatorIntentService.class, new Intent()
                .putExtra(CustomerDataCoordinatorIntentService.EXTRA_ACTION, CustomerDataCoordinatorIntentService.ACTION_SEND_UNSYNCED_MEASUREMENTS))
                .create().startCommand(0, 1);
        // The server has the upload; its answer waits on the main looper, which isn't run here.
        for (long end = System.currentTimeMillis() + 20000; server.measurements(id).length() == 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        // Stored after the upload has left but before its answer is handled, so handling that
        // answer must not mark this newer row.
        store("m-3", false);

        // Once the permit is back the run has finished; exactly one row, the newer one, must be
        // left unsynced.
        waitFor(() -> CustomerDataCoordinatorIntentService.sema.availablePermits() == 1);
        assertEquals(1, unsyncedRows());
    }

    @Test
    public void theProfileIsSent() throws Exception {
        String id = signedInUser();
        new UserSharedPreferenceManager(app).writeName("Annie", "Lee-Ray");
        // Asks for the profile upload; the intent it starts is then found by its action and run.
        IntentUtil.startSendUserProfileService(app);

        Robolectric.buildService(CustomerDataCoordinatorIntentService.class,
                startedService(CustomerDataCoordinatorIntentService.ACTION_SEND_USER_PROFILE)).create().startCommand(0, 1);
        // Polls the server's user record until the new first name arrives; the last name must
        // arrive in the same upload.
        waitFor(() -> server.user(id).getString("first_name").equals("Annie"));
        assertEquals("Lee-Ray", server.user(id).getString("last_name"));
    }
}
