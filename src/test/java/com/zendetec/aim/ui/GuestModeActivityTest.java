/*
 * Checks that a guest measurement started from the home screen's guest mode goes to the guest
 * store and the guest's device profile, leaving the user's rows empty. The test pairs the device
 * stub and gives it a right-biceps reading. It opens GuestModeActivity through the home button,
 * answers the gender and dominant-hand dialogs with their positive buttons, then measures and
 * waits for the result.
 */
package com.zendetec.aim.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.zendetec.aim.R;
import com.zendetec.aim.data.guest.GuestMeasurements;
import com.zendetec.aim.devices.AimTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class GuestModeActivityTest extends AimTestBase {

    @Test
    public void aMaleGuestsMeasurementIsKeptForTheGuestNotTheUser() throws Exception {
        paired();
        aim.reading("biceps", "r", 75, 12);
        HomeScreenActivity home = start(HomeScreenActivity.class);

        home.findViewById(R.id.guest_mode_button).performClick();
        GuestModeActivity guest = next(GuestModeActivity.class);
        // The body is hidden until the gender is known; Robolectric can't draw it at size 0.
        guest.findViewById(R.id.your_body_image_view).measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        answer("What is your Guest's gender?");
        answer("What is your Guest's dominant hand?");
        // what a tap on the right biceps does
        guest.measureMuscle("biceps", "r");
        measured();

        // The stub reading's fat of 12 is now held by GuestMeasurements.
        assertEquals(12, GuestMeasurements.getInstance().getFatPercentage("biceps", false), 0);
        assertTrue(rows().isEmpty());
        // The AIM measured for the male guest's slot, not the user's profile.
        assertEquals(0xFE, aim.measurements.get(0).profile);
    }

    /**
     * Fails if the latest dialog asks something else, so the order of the two questions is checked
     * too.
     */
    private static void answer(String question) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(question, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
