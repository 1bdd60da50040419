/*
 * A bold Lato text view that recolors itself on every setText. In MQ or fat mode it parses the
 * text as a float and asks MeasurementRatingColorsUtil for the rating color of that value for the
 * set muscle name. Text of exactly 0 or 0.0 is shown as a dash in a neutral color. Callers set the
 * mode and muscle name before the text, as HomeScreenScanView does for its totals.
 */
package com.zendetec.aim.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zendetec.aim.R;
import com.zendetec.aim.util.MeasurementRatingColorsUtil;

public class MeasurementSelfColoringTextView extends LatoBoldTextView {
    private Mode mCurrentMode = Mode.MQ;

    public enum Mode {
        MQ,
        Fat
    }

    private String mMuscleName;

    private boolean mHasValue = true;

    public void setMuscleName(String muscleName) {
        mMuscleName = muscleName;
    }

    public MeasurementSelfColoringTextView(Context context) {
        this(context, null);
    }

    public MeasurementSelfColoringTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public void setText(CharSequence value, TextView.BufferType type) {
        super.setText(value, type);

        // mCurrentMode is still null while the superclass constructor sets the initial text
        if (mCurrentMode != null) {
            if (mCurrentMode == Mode.MQ) {
                applyMQColor(value.toString());
            } else {
                applyFatColor(value.toString());
            }
        }

        // Checked on the raw text after coloring, so a zero overrides the rating color. Other zero
        // forms such as "0.00" are still shown as numbers.
        if (value.toString().equals("0") || value.toString().equals("0.0")) {
            mHasValue = false;
            // This call re-enters this override with the dash. The dash fails to parse, so no
            // rating color is applied and the neutral color set next stays.
            super.setText("\u2500");
            setTextColor(getResources().getColor(R.color.neutral_medium));
        }
    }

    private void applyMQColor(String string) {
        float muscleQuality;
        try {
            // Text that is not a number, such as the dash, leaves the current color unchanged.
            muscleQuality = Float.parseFloat(string);
        }
        catch (NumberFormatException e) {
            return;
        }

        int color = MeasurementRatingColorsUtil.getMQColorForValue(mMuscleName, muscleQuality, getContext());

        setTextColor(color);
    }

    private void applyFatColor(String string) {
        float fatPercentage;
        try {
            fatPercentage = Float.parseFloat(string);
        }
        catch (NumberFormatException e) {
            return;
        }

        int color = MeasurementRatingColorsUtil.getFatPercentageColorForValue(getContext(), mMuscleName, fatPercentage);
        setTextColor(color);
    }

    /**
     * Affects only later setText calls. Text already shown keeps its color.
     */
    public void setMode(Mode mode) {
        mCurrentMode = mode;
    }
}
