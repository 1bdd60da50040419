package com.zendetec.aim.ui.aim_bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.zendetec.aim.R;
import com.zendetec.aim.devices.AimTestBase;

import org.junit.Test;

import java.util.Arrays;

import stubs.devices.Aim;

public class AimSyncActivityTest extends AimTestBase {

    @Test
    public void storesTheAimsNewMeasurementsSendsThemAndMarksThemSyncedOnTheAim() throws Exception {
        String id = serve();
        paired();
        Aim.Measurement biceps = aim.stored(0, "biceps", "r", 72, 15.5f);
        Aim.Measurement quads = aim.stored(0, "quads", "l", 81, 12.2f);
        Aim.Measurement someoneElses = aim.stored(1, "abs", "r", 60, 20);

        AimSyncActivity screen = start(AimSyncActivity.class);

        TextView body = (TextView) screen.findViewById(R.id.body_text);
        until("the sync to complete", () -> body.getText().toString().equals(screen.getString(R.string.sync_completed)));
        assertEquals(Arrays.asList("biceps r 72.0 15.5 1 1", "quads l 81.0 12.2 1 1"), rows());
        assertEquals("quads", server.measurements(id).getJSONObject(1).getString("muscle"));
        assertTrue(biceps.synced && quads.synced);
        assertFalse(someoneElses.synced);
    }

    @Test
    public void asksTheAimForTheMeasurementsOfAUserWhoseIdIsShorterThanTen() throws Exception {
        paired();
        user.writeUserID("a1b2c3");
        start(AimSyncActivity.class);

        byte[] request = until("the request", () -> aim.frames.isEmpty() ? null : aim.frames.get(0));
        assertEquals(0x05, request[9]);
        // The AIM takes ten bytes of user id; the rest is 0xFF.
        assertEquals("a1b2c3", new String(request, 16, 6));
        assertArrayEquals(new byte[]{-1, -1, -1, -1}, Arrays.copyOfRange(request, 22, 26));
    }
}
