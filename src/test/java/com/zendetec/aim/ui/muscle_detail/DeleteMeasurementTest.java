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

import java.util.ArrayList;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class DeleteMeasurementTest extends ServerTestBase {

    @Test
    public void aConfirmedDeleteRemovesTheMeasurementOnTheServersAnswer() throws Exception {
        String id = signedInUser();
        server.addMeasurements(id, new JSONArray("[{\"aim_measurement_id\":\"m-3\",\"muscle_name\":\"biceps\","
                + "\"side\":\"r\",\"mq\":58.0,\"fat\":16.0,\"datetime\":\"2024-03-03T08:00:00.000Z\"}]"));
        ContentValues row = new ContentValues();
        row.put("aim_measurement_id", "m-3");
        row.put("muscle_name", "biceps");
        row.put("side", "r");
        row.put("mq", 58.0);
        row.put("fat", 16.0);
        row.put("datetime", "2024-03-03T08:00:00.000Z");
        row.put("measurement_synced_to_server", 1);
        ArrayList<ContentValues> rows = new ArrayList<>();
        rows.add(row);
        MeasurementDbManager.getInstance(app).writeMeasurements(rows, false);

        Intent intent = new Intent(app, MuscleDetailActivity.class)
                .putExtra(MuscleDetailActivity.EXTRA_MUSCLE, "biceps")
                .putExtra(MuscleDetailActivity.EXTRA_SIDE, "r")
                .putExtra(MuscleDetailActivity.ARG_MQ_TOGGLE_SELECTED, true);
        MuscleDetailActivity activity = Robolectric.buildActivity(MuscleDetailActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.measurements_list_view);
        // Row 0 is the graph, row 1 the measurement.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        list.getAdapter().getView(1, null, list).findViewById(R.id.delete_button).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> MeasurementDbManager.getInstance(app).getMeasurementsForMuscle("biceps", true).isEmpty());
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(View.GONE, activity.findViewById(R.id.spinner_overlay).getVisibility());
    }
}
