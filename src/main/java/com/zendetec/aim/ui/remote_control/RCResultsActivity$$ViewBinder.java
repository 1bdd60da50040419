/*
 * Wires the six views of the RCResultsActivity layout to its package-visible fields, and clears
 * them again. bind looks up each view id in source through the Finder, which fails when a view is
 * missing, and casts it to the field's type. unbind nulls the same six fields so the views are no
 * longer held.
 */
package com.zendetec.aim.ui.remote_control;

import android.view.View;

import butterknife.ButterKnife;

import com.zendetec.aim.R;

public class RCResultsActivity$$ViewBinder<T extends RCResultsActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The string given with each lookup names the target field, so an error about a missing or
   * wrongly typed view points at it.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.muscle_name, "field 'mMuscleNameTextView'");
    target.mMuscleNameTextView = finder.castView(view, R.id.muscle_name, "field 'mMuscleNameTextView'");
    view = finder.findRequiredView(source, R.id.mq_dial, "field 'mMQDial'");
    target.mMQDial = finder.castView(view, R.id.mq_dial, "field 'mMQDial'");
    view = finder.findRequiredView(source, R.id.fat_dial, "field 'mFatDial'");
    target.mFatDial = finder.castView(view, R.id.fat_dial, "field 'mFatDial'");
    view = finder.findRequiredView(source, R.id.continue_button, "field 'mContinueButton'");
    target.mContinueButton = finder.castView(view, R.id.continue_button, "field 'mContinueButton'");
    view = finder.findRequiredView(source, R.id.retry, "field 'mRetry'");
    target.mRetry = finder.castView(view, R.id.retry, "field 'mRetry'");
    view = finder.findRequiredView(source, R.id.countdown, "field 'mCountdown'");
    target.mCountdown = finder.castView(view, R.id.countdown, "field 'mCountdown'");
  }

  @Override public void unbind(T target) {
    target.mMuscleNameTextView = null;
    target.mMQDial = null;
    target.mFatDial = null;
    target.mContinueButton = null;
    target.mRetry = null;
    target.mCountdown = null;
  }
}
