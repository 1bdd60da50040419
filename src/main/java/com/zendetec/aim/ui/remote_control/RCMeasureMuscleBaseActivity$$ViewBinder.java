/*
 * Connects each view field of the measuring screen to the view with the matching resource id, and
 * later drops those references. bind looks up every id in the given source, casts the result to
 * the field's declared type and stores it on the target. unbind sets the same sixteen fields back
 * to null. Both methods must match the @Bind annotations in the activity: every field bound in
 * bind is cleared in unbind, and every lookup requires the view to exist in the inflated layout.
 */
package com.zendetec.aim.ui.remote_control;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zendetec.aim.R;

// Generated code from Butter Knife. Do not modify!
public class RCMeasureMuscleBaseActivity$$ViewBinder<T extends com.zendetec.aim.ui.remote_control.RCMeasureMuscleBaseActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup passes a description naming the target field, so a failure reports which field had
   * no matching view. A missing id makes findRequiredView throw instead of leaving the field null,
   * so binding fails before any later code touches the views.
   */
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.device_image, "field 'mDeviceImage'");
    // castView takes its type from the field, so a view of a different class than the field fails
    // here rather than at first use.
    target.mDeviceImage = finder.castView(view, R.id.device_image, "field 'mDeviceImage'");
    view = finder.findRequiredView(source, R.id.aim_image, "field 'mHowToAimImage'");
    target.mHowToAimImage = finder.castView(view, R.id.aim_image, "field 'mHowToAimImage'");
    view = finder.findRequiredView(source, R.id.hash_image, "field 'mHowToHashImage'");
    target.mHowToHashImage = finder.castView(view, R.id.hash_image, "field 'mHowToHashImage'");
    view = finder.findRequiredView(source, R.id.help_button, "field 'mHelpButton'");
    target.mHelpButton = finder.castView(view, R.id.help_button, "field 'mHelpButton'");
    view = finder.findRequiredView(source, R.id.video_button, "field 'mVideoButton'");
    target.mVideoButton = finder.castView(view, R.id.video_button, "field 'mVideoButton'");
    view = finder.findRequiredView(source, R.id.instructions_container, "field 'mInstructionsContainer'");
    target.mInstructionsContainer = finder.castView(view, R.id.instructions_container, "field 'mInstructionsContainer'");
    view = finder.findRequiredView(source, R.id.instruction_text, "field 'mInstructionText'");
    target.mInstructionText = finder.castView(view, R.id.instruction_text, "field 'mInstructionText'");
    view = finder.findRequiredView(source, R.id.continuous_overlay, "field 'mContinuousOverlay'");
    target.mContinuousOverlay = finder.castView(view, R.id.continuous_overlay, "field 'mContinuousOverlay'");
    view = finder.findRequiredView(source, R.id.continuous_fat, "field 'mContinuousFat'");
    target.mContinuousFat = finder.castView(view, R.id.continuous_fat, "field 'mContinuousFat'");
    view = finder.findRequiredView(source, R.id.continuous_mq, "field 'mContinuousMQ'");
    target.mContinuousMQ = finder.castView(view, R.id.continuous_mq, "field 'mContinuousMQ'");
    view = finder.findRequiredView(source, R.id.continuous_done, "field 'mContinuousDone'");
    target.mContinuousDone = finder.castView(view, R.id.continuous_done, "field 'mContinuousDone'");
    view = finder.findRequiredView(source, R.id.continuous_progress, "field 'mContinuousProgress'");
    target.mContinuousProgress = finder.castView(view, R.id.continuous_progress, "field 'mContinuousProgress'");
    view = finder.findRequiredView(source, R.id.spinner_overlay, "field 'mSpinner'");
    // mSpinner is declared as a plain View, so the looked-up view is stored without a cast.
    target.mSpinner = view;
    view = finder.findRequiredView(source, R.id.header_text, "field 'mHeaderText'");
    target.mHeaderText = finder.castView(view, R.id.header_text, "field 'mHeaderText'");
    view = finder.findRequiredView(source, R.id.skip, "field 'mSkip'");
    target.mSkip = finder.castView(view, R.id.skip, "field 'mSkip'");
    view = finder.findRequiredView(source, R.id.rc_progress, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.rc_progress, "field 'mProgressBar'");
  }

  /**
   * Clearing each field lets the views be released while the target object lives on. After this
   * call every bound field is null and must not be used until bind runs again.
   */
  @Override public void unbind(T target) {
    target.mDeviceImage = null;
    target.mHowToAimImage = null;
    target.mHowToHashImage = null;
    target.mHelpButton = null;
    target.mVideoButton = null;
    target.mInstructionsContainer = null;
    target.mInstructionText = null;
    target.mContinuousOverlay = null;
    target.mContinuousFat = null;
    target.mContinuousMQ = null;
    target.mContinuousDone = null;
    target.mContinuousProgress = null;
    target.mSpinner = null;
    target.mHeaderText = null;
    target.mSkip = null;
    target.mProgressBar = null;
  }
}
