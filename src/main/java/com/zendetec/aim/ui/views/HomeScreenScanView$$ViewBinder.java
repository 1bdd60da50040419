/*
 * Connects the views in HomeScreenScanView's inflated layout to its annotated fields. bind looks
 * up each id in source and assigns it to the matching field, casting where the field type is
 * narrower than View. unbind clears the same twelve fields so the target no longer holds the
 * views.
 */
package com.zendetec.aim.ui.views;

import android.view.View;

import butterknife.ButterKnife;

import com.zendetec.aim.R;

public class HomeScreenScanView$$ViewBinder<T extends HomeScreenScanView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is absent from source, and the quoted description names the
    // field in the error.
    view = finder.findRequiredView(source, R.id.mq_value, "field 'mTotalMQValue'");
    // castView converts to the field's declared type, so a layout view of another class fails here
    // with the same field description.
    target.mTotalMQValue = finder.castView(view, R.id.mq_value, "field 'mTotalMQValue'");
    view = finder.findRequiredView(source, R.id.fat_value, "field 'mTotalFatValue'");
    target.mTotalFatValue = finder.castView(view, R.id.fat_value, "field 'mTotalFatValue'");
    view = finder.findRequiredView(source, R.id.mq_toggle, "field 'mMQToggle'");
    target.mMQToggle = finder.castView(view, R.id.mq_toggle, "field 'mMQToggle'");
    view = finder.findRequiredView(source, R.id.fat_toggle, "field 'mFatToggle'");
    target.mFatToggle = finder.castView(view, R.id.fat_toggle, "field 'mFatToggle'");
    view = finder.findRequiredView(source, R.id.your_body_image_view, "field 'mMuscleManImageView'");
    target.mMuscleManImageView = finder.castView(view, R.id.your_body_image_view, "field 'mMuscleManImageView'");
    view = finder.findRequiredView(source, R.id.rotate, "field 'mRotateImage'");
    target.mRotateImage = finder.castView(view, R.id.rotate, "field 'mRotateImage'");
    view = finder.findRequiredView(source, R.id.full_body_scan_button, "field 'mFullBodyScanButton'");
    // The four button fields are plain View, so they take whatever view has that id without a
    // cast.
    target.mFullBodyScanButton = view;
    view = finder.findRequiredView(source, R.id.quick_scan_button, "field 'mQuickScanButton'");
    target.mQuickScanButton = view;
    view = finder.findRequiredView(source, R.id.guest_mode_button, "field 'mGuestModeButton'");
    target.mGuestModeButton = view;
    view = finder.findRequiredView(source, R.id.share_button, "field 'mShareButton'");
    target.mShareButton = view;
    view = finder.findRequiredView(source, R.id.absolute_left_texts, "field 'mLeftTexts'");
    target.mLeftTexts = finder.castView(view, R.id.absolute_left_texts, "field 'mLeftTexts'");
    view = finder.findRequiredView(source, R.id.absolute_right_texts, "field 'mRightTexts'");
    target.mRightTexts = finder.castView(view, R.id.absolute_right_texts, "field 'mRightTexts'");
  }

  /**
   * Releases the target's view references. Any HomeScreenScanView code that touches these fields
   * afterwards would dereference null.
   */
  @Override public void unbind(T target) {
    target.mTotalMQValue = null;
    target.mTotalFatValue = null;
    target.mMQToggle = null;
    target.mFatToggle = null;
    target.mMuscleManImageView = null;
    target.mRotateImage = null;
    target.mFullBodyScanButton = null;
    target.mQuickScanButton = null;
    target.mGuestModeButton = null;
    target.mShareButton = null;
    target.mLeftTexts = null;
    target.mRightTexts = null;
  }
}
