/*
 * Connects QuickTestCompletedActivity's six view fields to views in the results layout by id, and
 * clears them again. Each lookup uses findRequiredView, which fails with the quoted field name if
 * the id is absent. castView narrows the view to the field's declared type, as for the dials, the
 * muscle label, the retry button and the countdown.
 */
package com.zendetec.aim.ui.onboarding;

import android.view.View;

import butterknife.ButterKnife;

import com.zendetec.aim.R;

public class QuickTestCompletedActivity$$ViewBinder<T extends QuickTestCompletedActivity> implements ButterKnife.ViewBinder<T> {

    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.mq_dial, "field 'mTotalBodyMQ'");
        target.mTotalBodyMQ = finder.castView(view, R.id.mq_dial, "field 'mTotalBodyMQ'");
        view = finder.findRequiredView(source, R.id.fat_dial, "field 'mTotalBodyFat'");
        target.mTotalBodyFat = finder.castView(view, R.id.fat_dial, "field 'mTotalBodyFat'");
        // The continue button field is a plain View, so it takes the lookup result directly, with
        // no cast.
        target.mContinueButton = view = finder.findRequiredView(source, R.id.continue_button, "field 'mContinueButton'");
        view = finder.findRequiredView(source, R.id.muscle_name, "field 'mMuscleNameTextView'");
        target.mMuscleNameTextView = finder.castView(view, R.id.muscle_name, "field 'mMuscleNameTextView'");
        view = finder.findRequiredView(source, R.id.retry, "field 'mRetry'");
        target.mRetry = finder.castView(view, R.id.retry, "field 'mRetry'");
        view = finder.findRequiredView(source, R.id.countdown, "field 'mCountdown'");
        target.mCountdown = finder.castView(view, R.id.countdown, "field 'mCountdown'");
    }

    /**
     * Nulls every field that bind set, so the activity holds no views after unbinding.
     */
    @Override public void unbind(T target) {
        target.mTotalBodyMQ = null;
        target.mTotalBodyFat = null;
        target.mContinueButton = null;
        target.mMuscleNameTextView = null;
        target.mRetry = null;
        target.mCountdown = null;
    }
}
