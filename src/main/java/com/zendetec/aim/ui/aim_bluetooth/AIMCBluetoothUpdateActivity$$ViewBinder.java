/*
 * Binds the views that AIMCBluetoothUpdateActivity marks with @Bind, using ButterKnife's
 * generated-binder pattern. bind looks up each of the eleven ids in the source with
 * findRequiredView. Typed fields get the view through castView, and plain View fields take it as
 * is. unbind sets the same eleven fields back to null. The quoted field names are the descriptions
 * the Finder uses when it reports a missing or mistyped view.
 */
package com.zendetec.aim.ui.aim_bluetooth;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zendetec.aim.R;

public class AIMCBluetoothUpdateActivity$$ViewBinder<T extends AIMCBluetoothUpdateActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Assigns straight into the target's fields, so those fields must not be private. A required id
   * absent from the inflated layout stops binding at that view, and the fields after it stay
   * unset.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.big_green_button, "field 'mContinueButton'");
    target.mContinueButton = finder.castView(view, R.id.big_green_button, "field 'mContinueButton'");
    view = finder.findRequiredView(source, R.id.stopwatch_container, "field 'mStopwatchContainer'");
    // Containers declared as View need no cast, so the looked-up view is stored directly.
    target.mStopwatchContainer = view;
    view = finder.findRequiredView(source, R.id.error_buttons, "field 'mErrorButtonsContainer'");
    target.mErrorButtonsContainer = view;
    view = finder.findRequiredView(source, R.id.header_text, "field 'mHeaderText'");
    target.mHeaderText = finder.castView(view, R.id.header_text, "field 'mHeaderText'");
    view = finder.findRequiredView(source, R.id.progress_bar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progress_bar, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.body_text, "field 'mBodyText'");
    target.mBodyText = finder.castView(view, R.id.body_text, "field 'mBodyText'");
    view = finder.findRequiredView(source, R.id.grey_line, "field 'mGreyLineSeparator'");
    target.mGreyLineSeparator = view;
    view = finder.findRequiredView(source, R.id.instruction_text_box, "field 'mInstructionTextBox'");
    target.mInstructionTextBox = view;
    view = finder.findRequiredView(source, R.id.updating_footer_text, "field 'mUpdatingFooterTextContainer'");
    target.mUpdatingFooterTextContainer = view;
    view = finder.findRequiredView(source, R.id.aim_image, "field 'mAimImage'");
    target.mAimImage = finder.castView(view, R.id.aim_image, "field 'mAimImage'");
    view = finder.findRequiredView(source, R.id.aim_message, "field 'mAimMessageImage'");
    target.mAimMessageImage = finder.castView(view, R.id.aim_message, "field 'mAimMessageImage'");
  }

  /**
   * Clears exactly the fields that bind set, so the target no longer points at views from the old
   * layout.
   */
  @Override public void unbind(T target) {
    target.mContinueButton = null;
    target.mStopwatchContainer = null;
    target.mErrorButtonsContainer = null;
    target.mHeaderText = null;
    target.mProgressBar = null;
    target.mBodyText = null;
    target.mGreyLineSeparator = null;
    target.mInstructionTextBox = null;
    target.mUpdatingFooterTextContainer = null;
    target.mAimImage = null;
    target.mAimMessageImage = null;
  }
}
