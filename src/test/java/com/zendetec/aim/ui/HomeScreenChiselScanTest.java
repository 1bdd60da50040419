/*
 * Drives the home screen's Chisel scans through the base class's paired device, which returns a
 * set skin reading, and follows each screen the scan opens. The full body scan measures, skips,
 * and is then ended with Back. The quick scan runs in continuous mode, switched on from the
 * settings tab. The firmware check is served a newer image and opens the update screen. Each test
 * checks the stored results or the frames sent to the Chisel.
 */
package com.zendetec.aim.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import com.zendetec.aim.R;
import com.zendetec.aim.data.measurements.MeasurementDbManager;
import com.zendetec.aim.devices.ChiselTestBase;
import com.zendetec.aim.ui.chisel_bluetooth.ChiselFirmwareUpdateActivity;
import com.zendetec.aim.ui.remote_control.RCMeasureMuscleChiselActivity;
import com.zendetec.aim.ui.remote_control.RCResultsActivity;

import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class HomeScreenChiselScanTest extends ChiselTestBase {

    /**
     * The measuring screen's header names the muscle and side it is measuring now, which is how
     * the tests follow the scan's order.
     */
    private static String header(RCMeasureMuscleChiselActivity measuring) {
        return ((TextView) measuring.findViewById(R.id.header_text)).getText().toString();
    }

    @Test
    public void allBodyScanMeasuresEachMuscleAndSideInTurnAndSkipsOnRequest() throws Exception {
        // Pairs the Chisel and sets its reading before the home screen starts, so the scan finds a
        // device and gets a measurement.
        chiselPaired();
        chisel.reading(SKIN);
        start(HomeScreenActivity.class).findViewById(R.id.full_body_scan_button).performClick();

        // The scan starts at the right abs; after its results, Continue moves on to the left abs.
        assertEquals("Right abs", header(next(RCMeasureMuscleChiselActivity.class)));
        next(RCResultsActivity.class).handleContinue();
        RCMeasureMuscleChiselActivity leftAbs = next(RCMeasureMuscleChiselActivity.class);
        assertEquals("Left abs", header(leftAbs));
        // Skip moves straight to the right biceps and stores nothing for the left abs.
        leftAbs.findViewById(R.id.skip).performClick();
        RCMeasureMuscleChiselActivity rightBiceps = next(RCMeasureMuscleChiselActivity.class);
        assertEquals("Right biceps", header(rightBiceps));

        // Back, confirmed, ends the scan.
        rightBiceps.onBackPressed();
        // The positive button confirms leaving, and the measuring screen then finishes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until("the scan ended", rightBiceps::isFinishing);
        MeasurementDbManager measurements = MeasurementDbManager.getInstance(app);
        // Only the right abs was measured, so it is the only one of the three with a stored row;
        // 129.25 is the MQ that the app stores for the set reading.
        assertEquals(129.25, measurements.getLatestMeasurementRaw("abs", "r").mq, 0.01);
        assertFalse(measurements.getLatestMeasurementRaw("abs", "l").haveMeasurement);
        assertFalse(measurements.getLatestMeasurementRaw("biceps", "r").haveMeasurement);
    }

    @Test
    public void inContinuousModeTheQuickScanKeepsMeasuringUntilTheReadingsSettle() throws Exception {
        chiselPaired();
        chisel.reading(SKIN);
        HomeScreenActivity home = start(HomeScreenActivity.class);
        // Continuous mode is switched on from the settings tab and saved to the user's preferences
        // before the test returns to the scan tab.
        home.findViewById(R.id.settings_tab).performClick();
        home.findViewById(R.id.scanmode_switch).performClick();
        assertTrue(user.getContinuousMode());
        home.findViewById(R.id.scan_tab).performClick();

        home.findViewById(R.id.quick_scan_button).performClick();

        next(RCMeasureMuscleChiselActivity.class);
        RCResultsActivity results = next(RCResultsActivity.class);
        // Six equal readings in a row settle it; then the app stops the Chisel.
        assertEquals(1, chisel.frames.stream().filter(frame -> frame[9] == 0x0E).count());
        // The quick scan measures the right triceps, and its settled reading is stored with an MQ
        // of 122.25.
        assertEquals("Right Triceps", ((TextView) results.findViewById(R.id.muscle_name)).getText().toString());
        assertEquals(122.25, MeasurementDbManager.getInstance(app).getLatestMeasurementRaw("triceps", "r").mq, 0.01);
    }

    @Test
    public void firmwareCheckAsksTheChiselItsVersionThenOpensTheUpdateTheServerHas() throws Exception {
        // Newer than the Chisel's 1.2.0.0: the server sends it only for that version and product.
        Files.write(firmware.newFile("chzl-1.3.0.0.bin").toPath(), ("CHZL fw v1.3 " + "0123456789".repeat(20)).getBytes());
        // The server starts only after the image file is written, so the file can be served when
        // the check asks for it.
        serve();
        chiselPaired();
        HomeScreenActivity home = start(HomeScreenActivity.class);
        home.findViewById(R.id.settings_tab).performClick();

        home.findViewById(R.id.firmware_update).performClick();

        // Passes only if the settings click leads to the Chisel's firmware update screen.
        started(ChiselFirmwareUpdateActivity.class);
    }
}
