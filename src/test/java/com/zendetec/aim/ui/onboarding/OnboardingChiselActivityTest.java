/*
 * Runs the onboarding quick test with a paired Chisel. For each of the right triceps, abs and
 * quads, it checks the step header on the measuring screen, then lets the results countdown end
 * and draws it twice. It then checks the stored MQs, the fat %, the body total and the onboarding
 * flag, and continues to the home screen.
 */
package com.zendetec.aim.ui.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.TextView;

import com.zendetec.aim.R;
import com.zendetec.aim.data.measurements.MeasurementDbManager;
import com.zendetec.aim.devices.ChiselTestBase;
import com.zendetec.aim.ui.HomeScreenActivity;
import com.zendetec.aim.ui.remote_control.Countdown;
import com.zendetec.aim.ui.remote_control.RCMeasureMuscleChiselActivity;
import com.zendetec.aim.ui.remote_control.RCResultsActivity;

import org.junit.Test;

public class OnboardingChiselActivityTest extends ChiselTestBase {

    @Test
    public void quickTestMeasuresThreeMusclesWithTheChiselAndStoresTheBodyAverage() throws Exception {
        chiselPaired();
        chisel.reading(SKIN);
        start(OnboardingChiselActivity.class).findViewById(R.id.start_quick_test_button).performClick();

        String[] headers = {"Right triceps - Step 1 of 3", "Right abs - Step 2 of 3", "Right quads - Step 3 of 3"};
        for (String header : headers) {
            RCMeasureMuscleChiselActivity measuring = next(RCMeasureMuscleChiselActivity.class);
            assertEquals(header, ((TextView) measuring.findViewById(R.id.header_text)).getText().toString());
            // the countdown's end continues the workflow, once, however often it is drawn after
            user.writeCountdown(0);
            Countdown countdown = (Countdown) next(RCResultsActivity.class).findViewById(R.id.countdown);
            Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
            countdown.draw(canvas);
            countdown.draw(canvas);
        }
        QuickTestCompletedActivity completed = next(QuickTestCompletedActivity.class);

        // 65 * 0.65 + N + 15 (see ChiselTestBase.SKIN)
        MeasurementDbManager measurements = MeasurementDbManager.getInstance(app);
        // With 65 * 0.65 = 42.25 and 15 added, N is 65 for the triceps and quads (122.25) and 72
        // for the abs (129.25).
        assertEquals(122.25, measurements.getLatestMeasurementRaw("triceps", "r").mq, 0.01);
        assertEquals(129.25, measurements.getLatestMeasurementRaw("abs", "r").mq, 0.01);
        assertEquals(122.25, measurements.getLatestMeasurementRaw("quads", "r").mq, 0.01);
        assertEquals(26.4, measurements.getLatestMeasurementRaw("quads", "r").fat, 0.01);
        // The total is the mean of the three: (122.25 + 129.25 + 122.25) / 3 = 373.75 / 3 =
        // 124.58.
        assertEquals(124.58, measurements.getLatestMeasurementRaw("total", "r").mq, 0.01);
        assertTrue(user.getFinishedOnboarding());

        completed.findViewById(R.id.continue_button).performClick();
        next(HomeScreenActivity.class);
    }
}
