/*
 * Checks that the continue button on the no-update-needed screen finishes the activity.
 */
package com.zendetec.aim.ui.aim_bluetooth;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zendetec.aim.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateNotNeededActivityTest {

    @Test
    public void continueGoesBack() {
        // setupActivity takes the activity through create, start and resume, so its views exist
        // before the click.
        Activity activity = Robolectric.setupActivity(FirmwareUpdateNotNeededActivity.class);
        activity.findViewById(R.id.continue_button).performClick();
        assertTrue(activity.isFinishing());
    }
}
