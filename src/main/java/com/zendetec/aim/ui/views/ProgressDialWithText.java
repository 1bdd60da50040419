/*
 * Combines a ProgressDial with a value label, inflated from view_progress_dial. Each setter first
 * swaps in the MQ or fat dial artwork, then rounds the value, passes it to the dial and writes
 * matching text and rating colour into the label. A value of zero or below shows "--" and still
 * gets a colour.
 */
package com.zendetec.aim.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendetec.aim.R;
import com.zendetec.aim.data.measurements.mq.NewMQ;
import com.zendetec.aim.util.FloatUtil;
import com.zendetec.aim.util.MeasurementRatingColorsUtil;

public class ProgressDialWithText extends RelativeLayout {

	public static final int TYPE_MQ = 0;
	public static final int TYPE_FAT = 1;

	private ProgressDial mDial;
    private TextView mValueTextView;

	public ProgressDialWithText(Context context) {
		this(context, null);
	}

	public ProgressDialWithText(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(getContext(), R.layout.view_progress_dial, this);

		mDial = (ProgressDial) findViewById(R.id.dial);
        mValueTextView = (TextView) findViewById(R.id.mq_value);
	}

	public void setMQ(float mq, String muscle) {
		// The dial image is chosen per call, so one instance can switch between MQ and fat
		// display.
		mDial.setImageDrawable(getResources().getDrawable(R.drawable.dial_mq));
        // Round to one decimal before anything else, so the dial, text and color all use the same value.
        mq = FloatUtil.roundToOneDecimalPlace(mq);
		mDial.setMQ(mq, muscle);
		if (mq > 0) {
			// The colour comes from the same rounded value and muscle that positioned the dial
			// marker.
			setTextAndColor(NewMQ.getMQText(mq), MeasurementRatingColorsUtil.getMQColorForValue(muscle, mq, getContext()), getResources().getString(R.string.mq));
		} else {
			setTextAndColor("--", MeasurementRatingColorsUtil.getMQColorForValue(muscle, mq, getContext()), getResources().getString(R.string.mq));
		}

	}

	public void setFatPercentage(float fatPercentage, String muscle) {
        mDial.setImageDrawable(getResources().getDrawable(R.drawable.dial_fat));
        // The rounding here is the same as in setMQ.
        fatPercentage = FloatUtil.roundToOneDecimalPlace(fatPercentage);
		mDial.setFatPercentage(fatPercentage, muscle);
		if (fatPercentage > 0) {
			// String.valueOf on the rounded float gives text such as "18.3", followed by a percent
			// sign.
			setTextAndColor(String.valueOf(fatPercentage)+"%", MeasurementRatingColorsUtil.getFatPercentageColorForValue(getContext(), muscle, fatPercentage), getResources().getString(R.string.fat_percentage));
		} else {
			setTextAndColor("--", MeasurementRatingColorsUtil.getFatPercentageColorForValue(getContext(), muscle, fatPercentage), getResources().getString(R.string.fat_percentage));
		}
	}

	/**
	 * Only the value label is updated, with the text and colour passed in.
	 */
	private void setTextAndColor(String amountText, int color, String unitText) {
		mValueTextView.setText(amountText);
        mValueTextView.setTextColor(color);
	}

}
