/*
 * Runs the onboarding quick test against a paired AIM that has readings for the right triceps, abs
 * and quads. It then checks the rows stored, the onboarding flag, the first frame sent to the
 * device, the move to the home screen and the closed link. The user id written before the screen
 * opens is the one the first frame must carry.
 */
package com.zendetec.aim.ui.onboarding;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zendetec.aim.R;
import com.zendetec.aim.devices.AimTestBase;
import com.zendetec.aim.ui.HomeScreenActivity;

import org.junit.Test;

import java.util.Arrays;

public class OnboardingAimActivityTest extends AimTestBase {

    @Test
    public void quickTestMeasuresTricepsAbsAndQuadsThenStoresTheBodyAverage() throws Exception {
        paired();
        user.writeFinishedOnboarding(false);
        user.writeUserID("a1b2c3");
        // The with calls set resistances in ohms by frequency name on each reading. The total's
        // fat % comes from these resistances, not from the fat values given.
        aim.reading("triceps", "r", 70, 18).with("r2200", 30);
        aim.reading("abs", "r", 60, 25).with("r1200", 15).with("r2200", 14);
        aim.reading("quads", "r", 80, 16).with("r1100", 20).with("r2100", 18);
        OnboardingAimActivity onboarding = start(OnboardingAimActivity.class);

        onboarding.findViewById(R.id.start_quick_test_button).performClick();
        // One pass per muscle, three in all: each pass waits for a measurement and then continues
        // the workflow.
        for (int step = 1; step <= 3; step++) {
            // as the results screen's countdown does when it runs out
            measured().handleContinue();
        }

        QuickTestCompletedActivity completed = next(QuickTestCompletedActivity.class);
        assertTrue(completed.getIntent().getBooleanExtra(QuickTestCompletedActivity.EXTRA_IS_ONBOARDING, false));
        // The total: the mean MQ, and the fat % from the resistances by the formula for women (30.23).
        assertEquals(Arrays.asList("triceps r 70.0 18.0 0 0", "abs r 60.0 25.0 0 0", "quads r 80.0 16.0 0 0",
                "total r 70.0 30.2 0 1"), rows());
        assertTrue(user.getFinishedOnboarding());
        // The remote control start sends the ten bytes of user id the AIM takes; the rest is 0xFF.
        assertEquals(0x0B, aim.frames.get(0)[9]);
        assertEquals("a1b2c3", new String(aim.frames.get(0), 14, 6));
        // The id's six bytes sit at indexes 14 to 19. Indexes 20 to 23 complete the ten-byte field
        // and read -1, the signed byte value of 0xFF.
        assertArrayEquals(new byte[]{-1, -1, -1, -1}, Arrays.copyOfRange(aim.frames.get(0), 20, 24));
        completed.findViewById(R.id.continue_button).performClick();
        started(HomeScreenActivity.class);
        // The test keeps polling until the AIM reports that it is no longer connected after the
        // home screen starts.
        until("the link closed", () -> !aim.isConnected());
    }
}
