/*
 * Drives the muscle detail screen against a paired AIM that holds a left biceps reading, and
 * checks that exactly one row for that muscle and side is stored. The home screen is started
 * before the detail screen, and the measure button is pressed twice with a wait between the
 * presses.
 */
package com.zendetec.aim.ui.muscle_detail;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.zendetec.aim.R;
import com.zendetec.aim.devices.AimTestBase;
import com.zendetec.aim.ui.HomeScreenActivity;

import org.junit.Test;

import java.util.Collections;

public class MuscleDetailActivityTest extends AimTestBase {

    @Test
    public void measuresTheMuscleOnceTheHomeScreenHasTheAimInRemoteControl() throws Exception {
        paired();
        aim.reading("biceps", "l", 65, 14);
        start(HomeScreenActivity.class);
        MuscleDetailActivity detail = start(MuscleDetailActivity.class, new Intent(app, MuscleDetailActivity.class)
                .putExtra(MuscleDetailActivity.EXTRA_MUSCLE, "biceps").putExtra(MuscleDetailActivity.EXTRA_SIDE, "l"));
        View measure = detail.findViewById(R.id.measure_now_button);

        measure.performClick();
        // The first press shows the spinner overlay, and the test waits until it is GONE, which
        // the label passed to until ties to remote control. Only then does the second press
        // measure.
        until("remote control", () -> detail.findViewById(R.id.spinner_overlay).getVisibility() == View.GONE);
        measure.performClick();
        measured();

        assertEquals(Collections.singletonList("biceps l 65.0 14.0 0 0"), rows());
    }
}
