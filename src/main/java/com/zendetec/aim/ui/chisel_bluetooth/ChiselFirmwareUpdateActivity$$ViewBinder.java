/*
 * Looks up the eight views that ChiselFirmwareUpdateActivity binds from its layout, using
 * ButterKnife's Finder, and stores each one in the activity field of the same role; unbind clears
 * those same fields. bind has to run after the activity's content view is set, which the activity
 * does by calling ButterKnife.bind right after setContentView. Each description string names the
 * target field, so a missing view or a view of the wrong type can be traced to its field.
 */
package com.zendetec.aim.ui.chisel_bluetooth;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zendetec.aim.R;

public class ChiselFirmwareUpdateActivity$$ViewBinder<T extends ChiselFirmwareUpdateActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.header_text, "field 'mHeaderText'");
    target.mHeaderText = finder.castView(view, R.id.header_text, "field 'mHeaderText'");
    view = finder.findRequiredView(source, R.id.body_text, "field 'mBodyText'");
    target.mBodyText = finder.castView(view, R.id.body_text, "field 'mBodyText'");
    view = finder.findRequiredView(source, R.id.chisel_image, "field 'mChiselImage'");
    target.mChiselImage = finder.castView(view, R.id.chisel_image, "field 'mChiselImage'");
    view = finder.findRequiredView(source, R.id.checkmark_image, "field 'mCheckMarkImage'");
    target.mCheckMarkImage = finder.castView(view, R.id.checkmark_image, "field 'mCheckMarkImage'");
    view = finder.findRequiredView(source, R.id.progress_text, "field 'mProgressText'");
    target.mProgressText = finder.castView(view, R.id.progress_text, "field 'mProgressText'");
    view = finder.findRequiredView(source, R.id.continue_button, "field 'mContinueButton'");
    target.mContinueButton = finder.castView(view, R.id.continue_button, "field 'mContinueButton'");
    view = finder.findRequiredView(source, R.id.spinner_overlay, "field 'mSpinnerOverlay'");
    // The overlay field is declared as a plain View, so the found view is assigned directly
    // without castView.
    target.mSpinnerOverlay = view;
    view = finder.findRequiredView(source, R.id.spinner, "field 'mSpinner'");
    target.mSpinner = finder.castView(view, R.id.spinner, "field 'mSpinner'");
  }

  /**
   * Sets the same eight fields to null, so the activity stops holding references to views from the
   * bound layout.
   */
  @Override public void unbind(T target) {
    target.mHeaderText = null;
    target.mBodyText = null;
    target.mChiselImage = null;
    target.mCheckMarkImage = null;
    target.mProgressText = null;
    target.mContinueButton = null;
    target.mSpinnerOverlay = null;
    target.mSpinner = null;
  }
}
