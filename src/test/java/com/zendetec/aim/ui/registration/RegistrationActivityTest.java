/*
 * Walks the registration screens on Robolectric without a server: the account page, then gender,
 * birthday, height, weight and dominant hand, with the answers stored in the user's preferences.
 * The second test drives the height tape and weight ruler through measured layouts, drags and
 * draws. It checks that each stops at its ends, keeps its value across a resize and reports what
 * it shows. The helpers idle the main looper so fragment changes take effect, and they wait for
 * click listeners that some pages attach late.
 */
package com.zendetec.aim.ui.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendetec.aim.R;
import com.zendetec.aim.data.shared_prefs.UserSharedPreferenceManager;
import com.zendetec.aim.ui.registration.views.HeightScrollSelector;
import com.zendetec.aim.ui.registration.views.HorizontalScrollWeightSelector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {

    /**
     * Set by each test before any helper runs; every helper looks its views up on it.
     */
    private RegistrationActivity activity;

    /**
     * Idling the main looper runs pending fragment transactions, so the fragment found in the
     * container is the page now shown, not the one before it.
     */
    private Fragment shown() {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getFragmentManager().findFragmentById(R.id.registration_root_container);
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Waits up to 300 rounds of idling plus 10 ms, about three seconds, for a listener. If none
     * arrives, it clicks anyway, and that click does nothing.
     */
    private void click(int id) throws InterruptedException {
        // Some pages attach their listeners from a background task.
        for (int i = 0; i < 300 && !activity.findViewById(id).hasOnClickListeners(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        activity.findViewById(id).performClick();
    }

    /**
     * Fills the account page with valid values and continues, leaving the gender page shown.
     */
    private void createAccount() throws InterruptedException {
        type(R.id.first_name_edit_text, "Ann");
        type(R.id.last_name_edit_text, "Lee");
        type(R.id.email_edit_text, "ann@example.com");
        type(R.id.password_edit_text, "secret1");
        click(R.id.account_continue_button);
        shown();
    }

    /** Draws a view as its window would; the rulers report their value when drawn. */
    private static void draw(View view) {
        view.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
    }

    /** One drag, held still before the finger lifts, so that it ends without a fling. */
    private static void drag(Predicate<MotionEvent> view, float fromX, float fromY, float x, float y) {
        // All three events share this down time. The move and the lift take fresh times from
        // Robolectric's clock.
        long down = SystemClock.uptimeMillis();
        view.test(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.test(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        // Idling for 300 ms advances the simulated clock, so the lift comes 300 ms after the move
        // with no motion between them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        view.test(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void asksEachQuestionInTurnAndStoresTheAnswers() throws Exception {
        activity = Robolectric.setupActivity(RegistrationActivity.class);

        // A value that is not an e-mail keeps the account page open and shows its error text.
        type(R.id.email_edit_text, "not an e-mail");
        click(R.id.account_continue_button);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.email_address_invalid_text).getVisibility());

        createAccount();
        assertTrue(shown() instanceof GenderSelectionFragment);

        click(R.id.female_button);
        click(R.id.continue_button);
        assertTrue(shown() instanceof BirthdayEntryFragment);

        // The birthday and height are continued without input, so their starting values are
        // stored, as the 1970 year asserted below shows.
        click(R.id.continue_button);
        assertTrue(shown() instanceof HeightSelectionFragment);

        click(R.id.continue_button);
        assertTrue(shown() instanceof WeightEntryFragment);

        type(R.id.weight_text, "130");
        click(R.id.continue_button);
        assertTrue(shown() instanceof DominantHandSelectionFragment);

        click(R.id.left_button);
        click(R.id.continue_button);
        shown();

        UserSharedPreferenceManager user = new UserSharedPreferenceManager(activity);
        assertEquals("Ann", user.getFirstName());
        assertEquals("ann@example.com", user.getEmail());
        assertEquals("f", user.getGender());
        assertEquals("1970", user.getBirthday().substring(0, 4));
        assertEquals("130", user.getWeight());
        assertEquals("l", user.getDominantHand());
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void heightAndWeightRulersReportTheValueTheyShow() throws Exception {
        activity = Robolectric.setupActivity(RegistrationActivity.class);
        createAccount();
        click(R.id.female_button);
        click(R.id.continue_button);
        assertTrue(shown() instanceof BirthdayEntryFragment);
        click(R.id.continue_button);
        assertTrue(shown() instanceof HeightSelectionFragment);

        // A tape measured before its parent's first layout takes the height offered.
        RelativeLayout parent = new RelativeLayout(activity);
        HeightScrollSelector fresh = new HeightScrollSelector(activity);
        parent.addView(fresh, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Both dimensions are EXACTLY 300 px, so the tape must size itself from the space offered.
        // A height of 0 or above 300 fails, and the message shows the height it got.
        parent.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 300, 300);
        assertTrue(fresh.getHeight() + " px", fresh.getHeight() > 0 && fresh.getHeight() <= 300);

        // Dragged past the top of the tape and released there, the tape stops at its top.
        HeightScrollSelector tape = (HeightScrollSelector) activity.findViewById(R.id.height_scroller);
        // The finger moves 3980 px down from y = 20, far past the tape's top, and lifts after
        // holding still.
        drag(tape::dispatchTouchEvent, 50, 20, 50, 4000);
        assertEquals(0, tape.getScrollY());

        // In centimetres, a resize keeps the height shown, and that height is the one stored.
        draw(tape);
        click(R.id.centimeter_button);
        draw(tape);
        TextView value = (TextView) activity.findViewById(R.id.feet_or_centimeter_value);
        String centimetres = value.getText().toString();
        // Shrinks the tape by 120 px at the bottom. The value read before must come through the
        // next draw unchanged.
        tape.layout(tape.getLeft(), tape.getTop(), tape.getRight(), tape.getBottom() - 120);
        draw(tape);
        assertEquals(centimetres, value.getText().toString());
        click(R.id.continue_button);
        UserSharedPreferenceManager user = new UserSharedPreferenceManager(activity);
        // The value and unit are joined for comparison, so the stored height must equal the text
        // shown and its unit must be cm.
        assertEquals(centimetres + " cm", user.getHeight() + " " + user.getHeightUnit());

        // The weight ruler opens at 175 lb (its reading truncates to whole ticks).
        assertTrue(shown() instanceof WeightEntryFragment);
        HorizontalScrollWeightSelector ruler = (HorizontalScrollWeightSelector) activity.findViewById(R.id.weight_selector);
        draw(ruler);
        // The allowed error of 1 covers the truncation to whole ticks.
        assertEquals(175, Integer.parseInt(((EditText) activity.findViewById(R.id.weight_text)).getText().toString()), 1);

        // Dragged to its start, the ruler stops there and still moves back (drawn, it settles).
        drag(ruler.getGestureDetector()::onTouchEvent, 20, 20, 4000, 20);
        draw(ruler);
        assertEquals(0, ruler.getScrollX());
        // A 100 px drag to the left from that start must then leave scrollX above 0.
        drag(ruler.getGestureDetector()::onTouchEvent, 200, 20, 100, 20);
        draw(ruler);
        assertTrue(ruler.getScrollX() + " px", ruler.getScrollX() > 0);
    }
}
