/*
 * Checks that each device button on the device picker opens that device's pairing screen, for a
 * user who is not registering.
 */
package com.zendetec.aim.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zendetec.aim.R;
import com.zendetec.aim.ui.aim_bluetooth.AimPairingActivity;
import com.zendetec.aim.ui.chisel_bluetooth.ChiselPairingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectDeviceActivityTest {

    /**
     * Builds a new picker for each call, so the two clicks in the test do not share a
     * started-activity queue.
     */
    private Intent pick(int button) {
        Activity activity = Robolectric.setupActivity(SelectDeviceActivity.class);
        activity.findViewById(button).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void opensThePairingScreenOfThePickedDeviceForAnExistingUser() {
        assertEquals(AimPairingActivity.class.getName(), pick(R.id.aim_button).getComponent().getClassName());

        Intent chisel = pick(R.id.chisel_button);
        assertEquals(ChiselPairingActivity.class.getName(), chisel.getComponent().getClassName());
        // Opened from here, Chisel pairing gets no registering extra, unlike the launcher's route
        // for a user who is registering.
        assertFalse(chisel.hasExtra(ChiselPairingActivity.IS_USER_REGISTERING_EXTRA));
    }
}
