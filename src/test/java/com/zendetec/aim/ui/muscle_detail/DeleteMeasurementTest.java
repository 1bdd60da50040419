/*
 * Checks deleting a measurement from the muscle detail screen. Two synced biceps measurements
 * exist both on the server and in the local database, and the first one listed is deleted and
 * confirmed. Afterwards only the older one remains in the list, the database and the server, with
 * the spinner overlay hidden again.
 */
package com.zendetec.aim.ui.muscle_detail;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zendetec.aim.R;
import com.zendetec.aim.ServerTestBase;
import com.zendetec.aim.data.measurements.MeasurementDbManager;
import com.zendetec.aim.data.measurements.MuscleMeasurements;

import java.util.ArrayList;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class DeleteMeasurementTest extends ServerTestBase {

    @Test
    public void aConfirmedDeleteRemovesTheMeasurementFromTheAppAndTheServer() throws Exception {
        String id = signedInUser();
        ArrayList<ContentValues> rows = new ArrayList<>();
        // Each pair is an id and its time; m-3 is the later one, so it is listed first.
        for (String[] measurement : new String[][] {{"m-3", "2024-03-03T08:00:00.000Z"}, {"m-2", "2024-02-02T08:00:00.000Z"}}) {
            server.addMeasurements(id, new JSONArray("[{\"aim_measurement_id\":\"" + measurement[0] + "\",\"muscle_name\":\"biceps\","
                    + "\"side\":\"r\",\"mq\":58.0,\"fat\":16.0,\"datetime\":\"" + measurement[1] + "\"}]"));
            ContentValues row = new ContentValues();
            row.put("aim_measurement_id", measurement[0]);
            row.put("muscle_name", "biceps");
            row.put("side", "r");
            row.put("mq", 58.0);
            row.put("fat", 16.0);
            row.put("datetime", measurement[1]);
            // Marked as already on the server, so the delete has a server copy to remove as well.
            row.put("measurement_synced_to_server", 1);
            rows.add(row);
        }
        MeasurementDbManager.getInstance(app).writeMeasurements(rows, false);

        Intent intent = new Intent(app, MuscleDetailActivity.class)
                .putExtra(MuscleDetailActivity.EXTRA_MUSCLE, "biceps")
                .putExtra(MuscleDetailActivity.EXTRA_SIDE, "r")
                .putExtra(MuscleDetailActivity.ARG_MQ_TOGGLE_SELECTED, true);
        MuscleDetailActivity activity = Robolectric.buildActivity(MuscleDetailActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.measurements_list_view);
        // Row 0 is the graph, then the measurements, newest first.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // Position 1 is the newest measurement, m-3, since position 0 holds the graph.
        list.getAdapter().getView(1, null, list).findViewById(R.id.delete_button).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The database and the list are each waited on, since the delete completes after the click
        // returns.
        waitFor(() -> MeasurementDbManager.getInstance(app).getMeasurementsForMuscle("biceps", true).size() == 1);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("m-2", ((MuscleMeasurements.Measurement) MeasurementDbManager.getInstance(app)
                .getMeasurementsForMuscle("biceps", true).get(0)).getMeasurementID());
        // The server copy of m-3 is gone and only m-2 is kept.
        JSONArray kept = server.measurements(id);
        assertEquals(1, kept.length());
        assertEquals("m-2", kept.getJSONObject(0).getString("aim_measurement_id"));
        assertEquals(View.GONE, activity.findViewById(R.id.spinner_overlay).getVisibility());
    }
}
