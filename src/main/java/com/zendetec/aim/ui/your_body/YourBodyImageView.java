/*
 * Shows a front or back muscle figure drawn from SVG strings and turns touches on it into a muscle
 * name and side. The constructor reads the guest-mode attribute and loads the SVG strings.
 * onMeasure fixes the size, and a snapshot requested before measurement is stored and replayed by
 * the first onLayout. Touch coordinates become fractions of the view's size and are mapped through
 * fixed bands to a region. That region stays highlighted while the finger is on it and is reported
 * to the listener on release. mCurrentSVGString holds the unhighlighted image, so ending a
 * highlight redraws it.
 */
package com.zendetec.aim.ui.your_body;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.zendetec.aim.R;
import com.zendetec.aim.ZendetecApplication;
import com.zendetec.aim.data.cache.MeasurementsAndSVGCache;
import com.zendetec.aim.data.guest.GuestMeasurements;
import com.zendetec.aim.data.muscle_man.MuscleManSVGStrings;
import com.zendetec.aim.muscle_man.MuscleManBasePainter;
import com.zendetec.aim.util.SVGUtil;

public class YourBodyImageView extends ImageView {

    /**
     * Receives the muscle name and side, "r" or "l", of a region when a touch ends while that
     * region is still highlighted.
     */
    public interface OnMuscleTappedListener {
        void onMuscleTapped(String muscle, String side);
    }

    /**
     * Width divided by height; with a measured height of 1000 px the view takes (int)(1000 *
     * 0.47511312) = 475 px of width.
     */
    private static final float WIDTH_HEIGHT_RATIO = 0.47511312F;

    private final String TAG = YourBodyImageView.class.getSimpleName();

    /**
     * Measured size in pixels, set by onMeasure; touch positions are divided by it and drawables
     * are rendered at it. Both stay 0 until the first measure, and setYourBodySnapshotDrawable
     * checks for that to defer drawing.
     */
    private int mHeight;
    private int mWidth;
    /**
     * Cleared once the initial drawable has been handled in onLayout, so later layouts do not
     * reset the image.
     */
    private boolean mIsFirstLayout = true;
    /**
     * Chooses which coordinate map coordToMuscleSide uses; set by the two drawable setters.
     */
    private boolean mIsShowingFront = false;
    /**
     * Muscle and side under the finger at ACTION_DOWN, kept through the gesture so a move back
     * onto them can re-highlight; cleared on release or cancel.
     */
    private String highlightedMuscle = null;
    private String highlightedSide = null;
    /**
     * True while the highlighted image is on screen.
     */
    private boolean isHighlighted = false;
    private MuscleManSVGStrings mSVGStrings;
    /**
     * Unhighlighted SVG last displayed; highlightMuscle draws from it without replacing it.
     */
    private String mCurrentSVGString;
    private OnMuscleTappedListener mMuscleTappedListener;
    private boolean mShouldShowGuestMode;
    private boolean mIsUserMale = ZendetecApplication.isUserMale();

    /**
     * Choices passed to setYourBodySnapshotDrawable before measurement, replayed by the first
     * onLayout outside guest mode.
     */
    private boolean mShouldShowMQInitially;
    private boolean mShouldShowFrontInitially;


    public YourBodyImageView(Context context) {
        this(context, null);
    }

    public YourBodyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The guest-mode flag defaults to false. The TypedArray must not be read after recycle().
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.YourBodyImageView);
        mShouldShowGuestMode = attributes.getBoolean(R.styleable.YourBodyImageView_isGuestMode, false);
        attributes.recycle();

        // Runs after mShouldShowGuestMode is read, because that flag picks where the SVG strings
        // come from.
        refreshSVGString();
    }

    public void setOnMuscleTappedListener(OnMuscleTappedListener listener) {
        mMuscleTappedListener = listener;
    }

    public boolean getIsShowingFront() {
        return mIsShowingFront;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        //Width follows from the height at a fixed ratio
        mHeight = MeasureSpec.getSize(heightMeasureSpec);
        // The incoming width spec is ignored; only the height spec decides the size.
        mWidth = (int) (mHeight * WIDTH_HEIGHT_RATIO);

        //Set dimensions
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Outside guest mode the initial snapshot is drawn here once sizes exist; if mSVGStrings
        // is still null the flag stays set and the next layout tries again. In guest mode nothing
        // is drawn here and the first layout just clears the flag.
        if(mIsFirstLayout) {
            if(mShouldShowGuestMode) {
                mIsFirstLayout = false;
            } else {
                if(mSVGStrings != null) {
                    setYourBodySnapshotDrawable(mShouldShowMQInitially,mShouldShowFrontInitially);
                    mIsFirstLayout = false;
                }
            }

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch at (100, 200) on a 475 x 1000 view gives x ≈ 0.21 and y = 0.2, which on the
        // front view falls in the right arm band and maps to "shoulders", side "r".
        float x = event.getX() / mWidth;
        float y = event.getY() / mHeight;
        String[] muscleSide = null;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                muscleSide = coordToMuscleSide(x, y);
                // Regions with no muscle come back as null (back view, right edge below the
                // triceps band) or "" (front arm band below forearms) and start no highlight.
                if (muscleSide[0] != null && muscleSide[0].length() > 0) {
                    highlightedMuscle = muscleSide[0];
                    highlightedSide = muscleSide[1];
                    isHighlighted = true;
                    highlightMuscle(highlightedMuscle, highlightedSide);
                }
                break;
            case MotionEvent.ACTION_UP:
                // The listener fires only when the finger is lifted while still over the muscle
                // touched at ACTION_DOWN; lifting elsewhere just ends the gesture, since moving
                // off already restored the image.
                if (isHighlighted) {
                    displaySVGString(mCurrentSVGString);
                    if(isHighlighted) {
                        if(mMuscleTappedListener != null) {
                            mMuscleTappedListener.onMuscleTapped(highlightedMuscle, highlightedSide);
                        }
                    }
                    isHighlighted = false;
                }
                highlightedMuscle = null;
                highlightedSide = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A gesture taken over by a parent ends like a release, without a tap.
                if (isHighlighted) {
                    displaySVGString(mCurrentSVGString);
                    isHighlighted = false;
                }
                highlightedMuscle = null;
                highlightedSide = null;
                break;
            case MotionEvent.ACTION_MOVE:
                muscleSide = coordToMuscleSide(x, y);
                // Leaving the touched region removes the highlight but keeps highlightedMuscle and
                // highlightedSide, so the second branch restores it if the finger comes back;
                // other muscles passed over are never highlighted.
                if (isHighlighted && (muscleSide[0] == null || !muscleSide[0].equals(highlightedMuscle) || muscleSide[1] == null || !muscleSide[1].equals(highlightedSide))) {
                    isHighlighted = false;
                    displaySVGString(mCurrentSVGString);
                } else if (!isHighlighted && muscleSide[0] != null && muscleSide[0].equals(highlightedMuscle) && muscleSide[1] != null && muscleSide[1].equals(highlightedSide)) {
                    isHighlighted = true;
                    highlightMuscle(highlightedMuscle, highlightedSide);
                }
                break;
        }

        // Consuming every event, ACTION_DOWN included, keeps the rest of the gesture coming to
        // this view.
        return true;
    }

    private void highlightMuscle(String muscle, String side) {
        // The highlighted copy is shown without changing mCurrentSVGString, so
        // displaySVGString(mCurrentSVGString) undoes it; a null result leaves the current image in
        // place.
        String newSVGString = MuscleManBasePainter.highlightMuscle(mCurrentSVGString, muscle, side);
        if (newSVGString != null) {
            setImageDrawable(SVGUtil.getDrawableForSVGStringAndDimens(newSVGString, mWidth, mHeight));
        }
    }

    private String[] coordToMuscleSide(float x, float y) {
        String muscle = null;
        String side   = null;

        // Front bands along x: below 0.349 arm, below 0.54 body, below 0.714 body, else arm. The
        // first two bands get side "r" and the last two "l", and getArmMuscle or getBodyMuscle
        // then chooses by y.
        if (mIsShowingFront) {
            float RIGHT_SHOULDER_BICEPS_FOREARM_X_UPPER_BOUND = 0.3492823F;
            float RIGHT_CHEST_AB_QUAD_X_UPPER_BOUND = 0.54F;
            float LEFT_CHEST_AB_QUAD_X_UPPER_BOUND = 0.714F;

            /* if cursor is on right side */
            if (x < RIGHT_SHOULDER_BICEPS_FOREARM_X_UPPER_BOUND) {
                muscle = getArmMuscle(y);
                side = "r";
            }
            else if (x < RIGHT_CHEST_AB_QUAD_X_UPPER_BOUND) {
                muscle = getBodyMuscle(y);
                side = "r";
            }
            /* if cursor is on left side */
            else if (x < LEFT_CHEST_AB_QUAD_X_UPPER_BOUND) {
                muscle = getBodyMuscle(y);
                side = "l";
            }
            else {
                muscle = getArmMuscle(y);
                side   = "l";
            }
        } else {
            // Triceps exist only above y 0.35 at the outer edges. A lower touch at the left edge
            // falls into the left back column, while a lower touch at the right edge leaves muscle
            // and side null, e.g. x = 0.8, y = 0.5 gives {null, null}.
            float LEFT_TRICEP_X_UPPER_BOUND = 0.34449762F;
            float LEFT_NON_TRICEP_X_UPPER_BOUND = 0.549F;
            float RIGHT_NON_TRICEP_X_UPPER_BOUND = 0.745F;
            float TRICEP_Y_UPPER_BOUND = 0.35F;

            if (x < LEFT_TRICEP_X_UPPER_BOUND && y < TRICEP_Y_UPPER_BOUND) {
                muscle = "triceps";
                side = "l";
            }
            else if (x < LEFT_NON_TRICEP_X_UPPER_BOUND) {
                muscle = getBackMuscle(y);
                side = "l";
            }
            else if (x < RIGHT_NON_TRICEP_X_UPPER_BOUND) {
                muscle = getBackMuscle(y);
                side = "r";
            } else if (y < TRICEP_Y_UPPER_BOUND) {
                muscle = "triceps";
                side = "r";
            }
        }

        return new String[]{muscle, side};
    }

    /**
     * From the top down: shoulders, biceps, forearms, then "" from y 0.4548 on, which the touch
     * handler treats as no muscle.
     */
    private String getArmMuscle(float y) {
        float SHOULDER_Y_UPPER_BOUND = 0.23755656F;
        float BICEPS_Y_UPPER_BOUND = 0.3438914F;
        float FOREARMS_Y_UPPER_BOUND = 0.45475113F;

        return y < SHOULDER_Y_UPPER_BOUND ? "shoulders" :
                (
                        y < BICEPS_Y_UPPER_BOUND ?
                                "biceps" :
                                (
                                        y < FOREARMS_Y_UPPER_BOUND ?
                                                "forearms" :
                                                ""
                                )
                );
    }

    /**
     * Never empty: chest, abs, then quads for every y from 0.46 down.
     */
    private String getBodyMuscle(float y) {
        float CHEST_Y_UPPER_BOUND = 0.27375567F;
        float AB_Y_UPPER_BOUND = 0.46F;

        return (
                y < CHEST_Y_UPPER_BOUND ?
                        "chest" :
                        (
                                y < AB_Y_UPPER_BOUND ?
                                        "abs" :
                                        "quads"
                        )
        );
    }

    /**
     * Five bands cover every y, e.g. y = 0.45 is past 0.42 but under 0.5, giving "glutes".
     */
    private String getBackMuscle(float y) {
        float LAT_Y_UPPER_BOUND = 0.3F;
        float LOWER_BACK_Y_UPPER_BOUND = 0.42F;
        float GLUTES_Y_UPPER_BOUND = 0.5F;
        float HAMSTRINGS_Y_UPPER_BOUND = 0.69F;

        return (
                y < LAT_Y_UPPER_BOUND ?
                        "upper_back" :
                        (
                                y < LOWER_BACK_Y_UPPER_BOUND ?
                                        "lower_back" :
                                        (
                                                y < GLUTES_Y_UPPER_BOUND ?
                                                        "glutes" :
                                                        (
                                                                y < HAMSTRINGS_Y_UPPER_BOUND ?
                                                                        "hamstrings" :
                                                                        "calves"
                                                        )
                                        )
                        )
        );
    }

    /* Image display */

    public void refreshSVGString() {
        // Guest mode reads from GuestMeasurements with the view's context, otherwise from the
        // measurements cache. Rerunning this replaces mSVGStrings, but the image on screen changes
        // only on the next display call.
        if(mShouldShowGuestMode) {
            mSVGStrings = GuestMeasurements.getInstance().getMuscleManSVGStrings(getContext());
        } else {
            mSVGStrings = MeasurementsAndSVGCache.getInstance().getMuscleManSVGStrings();
        }
    }

    public void toggleYourBodyGuestDrawable(boolean shouldShowMQ) {
        // Flips the side before picking the string, so each call alternates front and back;
        // mSVGStrings must already be loaded.
        mIsShowingFront = !mIsShowingFront;

        if (mIsShowingFront) {
            mCurrentSVGString = shouldShowMQ ?
                    mSVGStrings.getFrontMQMuscleManSVGString() :
                    mSVGStrings.getFrontFatPercentageMuscleManSVGString();
        } else {
            mCurrentSVGString = shouldShowMQ ?
                    mSVGStrings.getBackMQMuscleManSVGString() :
                    mSVGStrings.getBackFatPercentageMuscleManSVGString();
        }

        displaySVGString(mCurrentSVGString);
    }

    public void setYourBodySnapshotDrawable(boolean shouldShowMQ, boolean shouldShowFront) {
        // Orientation is stored at once, even when drawing is deferred, so touch mapping already
        // matches the requested side.
        mIsShowingFront = shouldShowFront;

        // Before the first measure both sizes are 0, so the choice is kept for onLayout instead of
        // rendering a drawable at zero size.
        if (mWidth == 0 && mHeight == 0) {
            mShouldShowMQInitially = shouldShowMQ;
            mShouldShowFrontInitially = shouldShowFront;
        } else {
            if (mSVGStrings != null) {
                displaySVGString(shouldShowMQ ?
                                shouldShowFront ?
                                        mSVGStrings.getFrontMQMuscleManSVGString() :
                                        mSVGStrings.getBackMQMuscleManSVGString() :
                                shouldShowFront ?
                                        mSVGStrings.getFrontFatPercentageMuscleManSVGString() :
                                        mSVGStrings.getBackFatPercentageMuscleManSVGString()
                );
            } else {
                Log.d(TAG, "mSVGStrings = null");
            }
        }
    }

    /**
     * Records the string as the current unhighlighted image before rendering it at the measured
     * size.
     */
    private void displaySVGString(String svgString) {
        mCurrentSVGString = svgString;
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setImageDrawable(SVGUtil.getDrawableForSVGStringAndDimens(
                        mCurrentSVGString, mWidth, mHeight)
        );

    }

    public String getCurrentSVGString() {
        return mCurrentSVGString;
    }

    /**
     * Writes the static guest gender code first, then shows the front MQ figure fetched from
     * GuestMeasurements rather than from mSVGStrings.
     */
    public void setIfGuestUserIsMale(boolean isUserMale) {
        mIsUserMale = isUserMale;
        ZendetecApplication.guestGender = isUserMale ? "m" : "f";

        displaySVGString(GuestMeasurements.getInstance()
                .getMuscleManSVGStrings(getContext())
                .getFrontMQMuscleManSVGString());
    }
}
