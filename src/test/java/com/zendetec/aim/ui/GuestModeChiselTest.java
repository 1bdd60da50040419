/*
 * Checks the guest flow on the device stub from ChiselTestBase: a tap on the guest's body opens
 * the measuring screen and then the results, and the measurement is kept only for the guest. The
 * stub gives one skin reading. Both dialogs are confirmed with their positive buttons, the body
 * image is measured at 300 by 600 so it has a size, and the tap is sent once the image has been
 * laid out.
 */
package com.zendetec.aim.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zendetec.aim.R;
import com.zendetec.aim.data.guest.GuestMeasurements;
import com.zendetec.aim.data.measurements.MeasurementDbManager;
import com.zendetec.aim.devices.ChiselTestBase;
import com.zendetec.aim.ui.remote_control.RCMeasureMuscleChiselActivity;
import com.zendetec.aim.ui.remote_control.RCResultsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class GuestModeChiselTest extends ChiselTestBase {

    /**
     * Sends a down and an up at the same spot and time, scaling the fractions by the view's size,
     * so the view sees a plain tap.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x * view.getWidth(), y * view.getHeight(), 0));
        }
    }

    @Test
    public void guestsMuscleIsMeasuredForTheGuestAndKeptApartFromTheUsersMeasurements() throws Exception {
        chiselPaired();
        chisel.reading(SKIN);
        GuestModeActivity guest = start(GuestModeActivity.class);
        // The body is hidden until the gender is known; Robolectric can't draw it at size 0.
        guest.findViewById(R.id.your_body_image_view).measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // male
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // right-handed

        // The guest's left triceps: the body shows its back once the hand is chosen.
        tap(until("the body shown", () -> guest.findViewById(R.id.your_body_image_view).getWidth() > 0
                ? guest.findViewById(R.id.your_body_image_view) : null), 0.2f, 0.3f);

        // Started screens are taken in order: first the measuring screen, then the results.
        next(RCMeasureMuscleChiselActivity.class);
        RCResultsActivity results = next(RCResultsActivity.class);
        assertEquals("Left Triceps", ((TextView) results.findViewById(R.id.muscle_name)).getText().toString());
        // The measurement reaches the results screen as ContentValues in the intent's extras.
        ContentValues measured = results.getIntent().getParcelableExtra("EXTRA_MEASUREMENT");
        // 65 * 0.65 + 65 for a man (see ChiselTestBase.SKIN)
        assertEquals(107.25, measured.getAsFloat("mq"), 0.01);
        // The guest store holds the fat percentage, while the user's table has no left-triceps
        // measurement.
        assertEquals(26.4, GuestMeasurements.getInstance().getFatPercentage("triceps", true), 0.01);
        assertFalse(MeasurementDbManager.getInstance(app).getLatestMeasurementRaw("triceps", "l").haveMeasurement);
    }
}
