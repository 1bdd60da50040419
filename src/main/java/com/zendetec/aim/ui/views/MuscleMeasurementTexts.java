/*
 * Shows one column of six muscle names with their MQ or fat values next to the body image.
 * initValues reads the values from the measurements cache or, once setIsForGuestMode has run, from
 * the guest's measurements. setIsFront and setIsShowingMQ change which muscles, which side and
 * which kind of value are shown, and each ends in showValues, which rewrites every row from the
 * stored arrays. The constructor builds the rows that showValues fills.
 */
package com.zendetec.aim.ui.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zendetec.aim.R;
import com.zendetec.aim.data.cache.MeasurementsAndSVGCache;
import com.zendetec.aim.data.guest.GuestMeasurements;
import com.zendetec.aim.data.measurements.mq.NewMQ;
import com.zendetec.aim.util.StringUtil;

/**
 * One column of per-muscle values beside the body image: the six muscles of the side shown, for
 * the half of the body on this column's side of the screen. The column is the left one when its
 * id is absolute_left_texts. Values come from the measurements cache, or from the guest's
 * measurements once setIsForGuestMode was called.
 */
public class MuscleMeasurementTexts extends LinearLayout {
    // The cache and guest arrays hold two slots per muscle in this order: left, then right.
    private static final String[] FRONT_MUSCLES = {"shoulders", "chest", "biceps", "abs", "forearms", "quads"};
    private static final String[] BACK_MUSCLES = {"upper_back", "triceps", "lower_back", "glutes", "hamstrings", "calves"};

    /**
     * Both muscle lists have six entries, so one set of six rows serves both the front and the
     * back.
     */
    private final LatoTextView[] mNames = new LatoTextView[FRONT_MUSCLES.length];
    private final MeasurementSelfColoringTextView[] mValues = new MeasurementSelfColoringTextView[FRONT_MUSCLES.length];
    private boolean mIsFront = true;
    private boolean mIsShowingMQ = true;
    private boolean mIsForGuestMode;
    private float[] mMQValues;
    private float[] mFatValues;

    public MuscleMeasurementTexts(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (int i = 0; i < mValues.length; i++) {
            LinearLayout row = new LinearLayout(context);
            mNames[i] = new LatoTextView(context);
            mValues[i] = new MeasurementSelfColoringTextView(context);
            // Padding is in pixels and puts a gap between the name and the value in each row.
            mValues[i].setPadding(12, 0, 0, 0);
            row.addView(mNames[i]);
            row.addView(mValues[i]);
            addView(row);
        }
    }

    public void setIsFront(boolean isFront) {
        mIsFront = isFront;
        showValues();
    }

    /**
     * @param reloadValues true to read the values again first, false to only switch what is shown
     */
    public void setIsShowingMQ(boolean isShowingMQ, boolean reloadValues) {
        mIsShowingMQ = isShowingMQ;
        if (reloadValues) {
            initValues();
        } else {
            showValues();
        }
    }

    /**
     * Guest mode is only ever switched on here; nothing in this class turns it off again.
     */
    public void setIsForGuestMode(Activity activity) {
        mIsForGuestMode = true;
        initValues();
    }

    public void initValues() {
        if (mIsForGuestMode) {
            mMQValues = GuestMeasurements.getInstance().getGuestMQArray();
            mFatValues = GuestMeasurements.getInstance().getGuestFatArray();
        } else {
            mMQValues = MeasurementsAndSVGCache.getInstance().getLatestMeasurementMQArray();
            mFatValues = MeasurementsAndSVGCache.getInstance().getLatestMeasurementFatArray();
        }
        showValues();
    }

    private void showValues() {
        // In the front view the screen's left half is the body's right side; from the back it is
        // the left side.
        boolean isScreenLeft = getId() == R.id.absolute_left_texts;
        // Picks the left (0) or right (1) slot. The left column in the front view gives 1, the
        // body's right side; the same column in the back view gives 0.
        int sideOffset = (isScreenLeft == mIsFront) ? 1 : 0;
        // Back muscles follow the six front ones in the arrays, so they start at muscle 6.
        int firstMuscle = mIsFront ? 0 : FRONT_MUSCLES.length;
        String[] muscles = mIsFront ? FRONT_MUSCLES : BACK_MUSCLES;
        float[] values = mIsShowingMQ ? mMQValues : mFatValues;
        for (int i = 0; i < mValues.length; i++) {
            // The slot is 2*(muscle)+side: upper_back in the left column of the back view reads
            // 2*(6+0)+0 = 12. The arrays need at least 24 entries. A null array, as before
            // initValues has run, shows 0 in every row.
            float value = values == null ? 0 : values[2 * (firstMuscle + i) + sideOffset];
            mNames[i].setText(StringUtil.convertMuscleConstantToCapitalizedString(muscles[i]));
            mValues[i].setMuscleName(muscles[i]);
            mValues[i].setMode(mIsShowingMQ ? MeasurementSelfColoringTextView.Mode.MQ : MeasurementSelfColoringTextView.Mode.Fat);
            mValues[i].setText(mIsShowingMQ ? NewMQ.getMQText(value) : NewMQ.getFatText(value));
        }
    }
}
