/*
 * Covers the home screen's scans and firmware check against a paired device stub: quick scan, a
 * scan with no skin contact, the full body scan, the firmware update offer, and a scan when no
 * device answers. Readings are preset on the stub per muscle and side, and then a button is
 * clicked. The AimTestBase helpers follow the started screens and read stored rows as strings
 * giving muscle, side, MQ and fat followed by two more fields.
 */
package com.zendetec.aim.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.zendetec.aim.R;
import com.zendetec.aim.data.shared_prefs.BluetoothSharedPreferenceManager;
import com.zendetec.aim.devices.AimTestBase;
import com.zendetec.aim.ui.aim_bluetooth.AimFirmwareUpdateActivity;
import com.zendetec.aim.ui.aim_bluetooth.AimFirmwareUpdateActivityTest;
import com.zendetec.aim.ui.onboarding.QuickTestCompletedActivity;
import com.zendetec.aim.ui.remote_control.RCMeasureMuscleAimActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import stubs.devices.Aim;

public class HomeScreenActivityAimTest extends AimTestBase {

    @Test
    public void quickScanOpensRemoteControlThenMeasuresTheTricepsFirst() throws Exception {
        paired();
        // Only the right triceps has a reading, and the quick scan begins there.
        aim.reading("triceps", "r", 70, 18);
        HomeScreenActivity home = start(HomeScreenActivity.class);

        home.findViewById(R.id.quick_scan_button).performClick();
        measured();

        // Exactly one row, holding the reading as given, is stored.
        assertEquals(Collections.singletonList("triceps r 70.0 18.0 0 0"), rows());
        // The app tells the AIM the measurement is safe.
        assertTrue(aim.measurements.get(0).synced);
    }

    @Test
    public void aMeasurementWithoutSkinContactShowsTheFailureAndStoresNothing() throws Exception {
        paired();
        // No reading for the triceps: the AIM finds no contact there.
        HomeScreenActivity home = start(HomeScreenActivity.class);

        home.findViewById(R.id.quick_scan_button).performClick();
        RCMeasureMuscleAimActivity measuring = next(RCMeasureMuscleAimActivity.class);

        TextView instruction = (TextView) measuring.findViewById(R.id.instruction_text);
        // Waits for the instruction text to become the failure string; after that no row may be
        // stored.
        until("the failure", () -> instruction.getText().toString().equals(measuring.getString(R.string.aim_measurement_failure_text)));
        assertTrue(rows().isEmpty());
    }

    @Test
    public void allBodyScanMeasuresEveryMuscleOnBothSidesThenTheBodyAverage() throws Exception {
        paired();
        // Each muscle gets different right and left values, so the stored order of sides can be
        // checked.
        for (String muscle : Aim.MUSCLES) {
            aim.reading(muscle, "r", 70, 20);
            aim.reading(muscle, "l", 60, 22);
        }
        HomeScreenActivity home = start(HomeScreenActivity.class);

        home.findViewById(R.id.full_body_scan_button).performClick();
        // Each of the 24 continue calls moves on after one measurement, one per muscle side.
        for (int step = 1; step <= 24; step++) {
            measured().handleContinue();
        }

        started(QuickTestCompletedActivity.class);
        List<String> rows = rows();
        // 24 muscle-side rows plus the body average make 25. For each muscle the right side is
        // stored before the left, from abs first to upper_back last.
        assertEquals(25, rows.size());
        assertEquals("abs r 70.0 20.0 0 0", rows.get(0));
        assertEquals("abs l 60.0 22.0 0 0", rows.get(1));
        assertEquals("upper_back l 60.0 22.0 0 0", rows.get(23));
        // Only the start of the total row is checked; the row itself is the failure message.
        assertTrue(rows.get(24), rows.get(24).startsWith("total r 70.0 "));
    }

    @Test
    public void firmwareCheckAsksTheAimItsVersionThenOpensTheUpdateTheServerHas() throws Exception {
        // Newer than the AIM's 3.0.0.0: the server sends it only for that version and product.
        Files.write(firmware.newFile("aimc-3.1.0.0.bin").toPath(), AimFirmwareUpdateActivityTest.FIRMWARE.getBytes());
        // serve() comes after the write, so the newer file is in place when the server starts.
        serve();
        paired();
        HomeScreenActivity home = start(HomeScreenActivity.class);

        home.findViewById(R.id.firmware_update).performClick();

        // The update screen opening shows that the server offered the newer file.
        started(AimFirmwareUpdateActivity.class);
    }

    @Test
    public void aScanWithNoAimAnsweringShowsTheConnectionErrorAndOpensNothing() throws Exception {
        paired();
        // Points the pairing at an address no stub answers, so the connection fails.
        new BluetoothSharedPreferenceManager(app).writeDeviceAddress("00:1A:7D:DA:71:99");
        HomeScreenActivity home = start(HomeScreenActivity.class);

        home.findViewById(R.id.quick_scan_button).performClick();

        until("the connection error", () -> home.getString(R.string.toast_rc_connection_error).equals(ShadowToast.getTextOfLatestToast()));
        // No screen is started after the error.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
