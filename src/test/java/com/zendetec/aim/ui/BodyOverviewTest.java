/*
 * Covers the home screen's body overview: the coloured front and back SVGs in MQ and fat modes,
 * the per-muscle value columns, taps that open MuscleDetailActivity, a closed screen that stops
 * updating, touches that open nothing, and sharing the body image. Before each test a user is
 * signed in with three stored readings and the home activity is built. Setup then runs the main
 * looper until the SVG cache, the drawn image and the total MQ text are all ready. Helpers turn
 * fractions of the image size into touch events and read colours and texts back from views and SVG
 * strings.
 */
package com.zendetec.aim.ui;

import static com.zendetec.aim.AppTestSupport.runMainLooperUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendetec.aim.R;
import com.zendetec.aim.data.cache.MeasurementsAndSVGCache;
import com.zendetec.aim.data.muscle_man.MuscleManSVGStrings;
import com.zendetec.aim.ui.muscle_detail.MuscleDetailActivity;
import com.zendetec.aim.ui.your_body.YourBodyImageView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BodyOverviewTest {

    private Context mContext;
    private HomeScreenActivity mHome;
    /**
     * The home screen's body image; touch fractions are scaled by its measured width and height.
     */
    private YourBodyImageView mBody;

    @Before
    public void openHomeWithStoredMeasurements() throws Exception {
        mContext = StoredUser.signIn();
        // Male: right biceps rates athletic in MQ and fat, left triceps needs work in both.
        StoredUser.store(mContext,
                StoredUser.reading("biceps", "r", 140, 9, 1),
                StoredUser.reading("triceps", "l", 90, 30, 1),
                StoredUser.reading("total", "r", 110, 18.5f, 1));
        mHome = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        mBody = (YourBodyImageView) mHome.findViewById(R.id.your_body_image_view);
        // Each condition waits on separate asynchronous work: the SVG strings built into the
        // shared cache, the drawable set on the image, and the total MQ text filled in.
        runMainLooperUntil("the body drawn", () -> MeasurementsAndSVGCache.getInstance().getMuscleManSVGStrings() != null
                && mBody.getDrawable() != null && !text(R.id.mq_value).isEmpty());
    }

    @Test
    public void bodyIsColouredByMQAndFatFrontAndBackWithItsTexts() {
        MuscleManSVGStrings svg = MeasurementsAndSVGCache.getInstance().getMuscleManSVGStrings();
        // Each fill is read from the SVG text by element id. MQ strings are checked on their Light
        // elements and fat strings on their Medium elements, and each fill must equal the colour
        // resource written as six hex digits.
        assertEquals(colour(R.color.athletic_mq), fill(svg.getFrontMQMuscleManSVGString(), "rightBicepsLight"));
        assertEquals(colour(R.color.needs_work_mq), fill(svg.getBackMQMuscleManSVGString(), "leftTriceps01Light"));
        assertEquals(colour(R.color.athletic_medium_fat), fill(svg.getFrontFatPercentageMuscleManSVGString(), "rightBicepsMedium"));
        assertEquals(colour(R.color.needs_work_medium_fat), fill(svg.getBackFatPercentageMuscleManSVGString(), "leftTriceps01Medium"));
        // The screen opens on the front view in MQ mode.
        assertEquals(svg.getFrontMQMuscleManSVGString(), mBody.getCurrentSVGString());

        assertEquals("48.3", text(R.id.mq_value));
        assertEquals("18.5", text(R.id.fat_value));
        // From the front the screen's left column is the body's right side.
        TextView rightBiceps = value(R.id.absolute_left_texts, 2);
        // Row 2 of the left column holds the right biceps; its value is child 1 of that row, and
        // its text colour matches the MQ rating colour used in the SVG fill.
        assertEquals("96.1", rightBiceps.getText().toString());
        assertEquals(mContext.getResources().getColor(R.color.athletic_mq), rightBiceps.getCurrentTextColor());
        // The body's left biceps has no reading, so its cell shows a horizontal box-drawing line
        // instead of a number.
        assertEquals("\u2500", value(R.id.absolute_right_texts, 2).getText().toString());

        // From the back the screen's left column is the body's left side.
        mHome.findViewById(R.id.rotate).performClick();
        // Child 0 of a row is its label; on the back view, row 1 of the left column is the
        // triceps.
        assertEquals("Triceps", ((TextView) ((ViewGroup) ((ViewGroup) mHome.findViewById(R.id.absolute_left_texts))
                .getChildAt(1)).getChildAt(0)).getText().toString());
        assertEquals("14.3", value(R.id.absolute_left_texts, 1).getText().toString());
        assertEquals(svg.getBackMQMuscleManSVGString(), mBody.getCurrentSVGString());

        // Switching to fat keeps the back view, so the same cell now shows the left triceps'
        // stored fat of 30, formatted as 30.0.
        mHome.findViewById(R.id.fat_toggle).performClick();
        assertEquals("30.0", value(R.id.absolute_left_texts, 1).getText().toString());
        assertEquals(svg.getBackFatPercentageMuscleManSVGString(), mBody.getCurrentSVGString());
    }

    @Test
    public void tappedMuscleAndTotalOpenTheirHistory() {
        // Fat mode is selected first, so the detail intent must carry the MQ toggle as false.
        mHome.findViewById(R.id.fat_toggle).performClick();
        // The front arm strip on the screen's left, at biceps height, is the right biceps.
        touch(MotionEvent.ACTION_DOWN, 0.2f, 0.3f);
        touch(MotionEvent.ACTION_UP, 0.2f, 0.3f);
        // getNextStartedActivity removes the intent it returns, so the next call sees only the
        // total's start.
        Intent detail = shadowOf(mHome).getNextStartedActivity();
        assertEquals(MuscleDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("biceps", detail.getStringExtra(MuscleDetailActivity.EXTRA_MUSCLE));
        assertEquals("r", detail.getStringExtra(MuscleDetailActivity.EXTRA_SIDE));
        assertFalse(detail.getBooleanExtra(MuscleDetailActivity.ARG_MQ_TOGGLE_SELECTED, true));

        // Tapping the total MQ value opens the total's history with the MQ toggle set; its side is
        // r, as stored.
        mHome.findViewById(R.id.mq_value).performClick();
        detail = shadowOf(mHome).getNextStartedActivity();
        assertEquals("total", detail.getStringExtra(MuscleDetailActivity.EXTRA_MUSCLE));
        assertEquals("r", detail.getStringExtra(MuscleDetailActivity.EXTRA_SIDE));
        assertTrue(detail.getBooleanExtra(MuscleDetailActivity.ARG_MQ_TOGGLE_SELECTED, false));
    }

    @Test
    public void aClosedHomeScreenNoLongerFollowsNewMeasurements() throws Exception {
        // A second home screen on the same stored data, closed later while mHome stays open.
        ActivityController<HomeScreenActivity> closed = Robolectric.buildActivity(HomeScreenActivity.class).setup();
        TextView closedTotal = (TextView) closed.get().findViewById(R.id.mq_value);
        assertEquals("48.3", closedTotal.getText().toString());
        // The refresh that its start asked for ends first.
        CountDownLatch refreshed = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs its tasks one at a time in order, so this latch counts down only
        // after the refresh queued earlier has run. Idling the main looper then delivers that
        // refresh's result.
        AsyncTask.SERIAL_EXECUTOR.execute(refreshed::countDown);
        refreshed.await(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        // Closing before the new reading is stored means only a listener still registered after
        // destroy could change this screen's text.
        closed.pause().stop().destroy();
        StoredUser.store(mContext, StoredUser.reading("total", "r", 150, 18.5f, 0));
        // The open mHome picks up the new total, which shows the update was sent before the closed
        // screen is checked.
        runMainLooperUntil("the new total", () -> !text(R.id.mq_value).equals("48.3"));
        assertEquals("48.3", closedTotal.getText().toString());
    }

    @Test
    public void touchesOffAMuscleOrCancelledOpenNothing() {
        // A touch that starts off any muscle leaves the image as it is while the finger moves.
        Drawable shown = mBody.getDrawable();
        // At height 0.6 the touch lies off any muscle, unlike the 0.3 used for the biceps.
        touch(MotionEvent.ACTION_DOWN, 0.2f, 0.6f);
        touch(MotionEvent.ACTION_MOVE, 0.25f, 0.6f);
        // The same Drawable instance shows that nothing was redrawn for the move.
        assertSame(shown, mBody.getDrawable());
        touch(MotionEvent.ACTION_UP, 0.25f, 0.6f);
        // A gesture that a parent cancels leaves no muscle for a later tap off any muscle.
        touch(MotionEvent.ACTION_DOWN, 0.2f, 0.3f);
        // The down at 0.3 lands on the right biceps, as in the tap test, before the cancel
        // arrives.
        touch(MotionEvent.ACTION_CANCEL, 0.2f, 0.3f);
        touch(MotionEvent.ACTION_DOWN, 0.2f, 0.6f);
        touch(MotionEvent.ACTION_UP, 0.2f, 0.6f);
        // None of the gestures started any activity.
        assertNull(shadowOf(mHome).getNextStartedActivity());
    }

    @Test
    public void shareSendsTheBodyImageToTheChooser() throws Exception {
        // As on a device, the app's external files lie in the external storage's Android/data.
        ShadowEnvironment.setExternalStorageDirectory(mContext.getExternalFilesDir(null).toPath().getParent().getParent().getParent());
        mHome.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(mHome).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is handed out through a content URI, not a file path. Reading it back through
        // the content resolver must decode to a 1000 by 1000 bitmap.
        assertEquals("content", image.getScheme());
        Bitmap shared = BitmapFactory.decodeStream(mContext.getContentResolver().openInputStream(image));
        assertEquals(1000, shared.getWidth());
        assertEquals(1000, shared.getHeight());
    }

    /**
     * Builds one event at fractions of the image size and dispatches it as a real touch would
     * arrive, then recycles it. For example, x 0.2 on a view 300 pixels wide gives 60 pixels.
     */
    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x * mBody.getWidth(), y * mBody.getHeight(), 0);
        mBody.dispatchTouchEvent(event);
        event.recycle();
    }

    private String text(int id) {
        return ((TextView) mHome.findViewById(id)).getText().toString();
    }

    /**
     * A column holds one row per muscle; child 1 of a row is its value text, and child 0 is its
     * label.
     */
    private TextView value(int column, int row) {
        return (TextView) ((ViewGroup) ((ViewGroup) mHome.findViewById(column)).getChildAt(row)).getChildAt(1);
    }

    /**
     * Masks off the alpha byte and formats the remaining RGB as six lowercase hex digits, the form
     * compared with the SVG fills.
     */
    private String colour(int id) {
        return String.format("%06x", mContext.getResources().getColor(id) & 0xFFFFFF);
    }

    /**
     * Finds the element's id followed directly by its fill attribute and returns the six
     * characters after the '#'. It assumes that attribute order and a six-digit colour.
     */
    private static String fill(String svg, String id) {
        String search = "id=\"" + id + "\" fill=\"#";
        int at = svg.indexOf(search) + search.length();
        return svg.substring(at, at + 6);
    }
}
