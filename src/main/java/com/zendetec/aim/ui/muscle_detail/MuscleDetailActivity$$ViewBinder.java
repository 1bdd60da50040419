/*
 * Binds the views of MuscleDetailActivity's layout into that activity's package-visible fields
 * through ButterKnife's Finder, and clears them again. bind looks up each id as a required view,
 * so a layout without one of these ids fails during binding with the quoted field name in the
 * message. It then casts the view to the field's declared type, except graphTexts, which is stored
 * as a plain View. unbind nulls the same eleven fields so the activity stops holding those views.
 */
package com.zendetec.aim.ui.muscle_detail;

import android.view.View;

import butterknife.ButterKnife;

import com.zendetec.aim.R;

public class MuscleDetailActivity$$ViewBinder<T extends MuscleDetailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The quoted description strings only name the field in failure messages, and the single view
   * variable is reused for every lookup.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.measurements_list_view, "field 'mMeasurementListView'");
    target.mMeasurementListView = finder.castView(view, R.id.measurements_list_view, "field 'mMeasurementListView'");
    view = finder.findRequiredView(source, R.id.measure_now_button, "field 'mMeasureNowButton'");
    target.mMeasureNowButton = finder.castView(view, R.id.measure_now_button, "field 'mMeasureNowButton'");
    view = finder.findRequiredView(source, R.id.spinner_overlay, "field 'mSpinnerOverlay'");
    target.mSpinnerOverlay = finder.castView(view, R.id.spinner_overlay, "field 'mSpinnerOverlay'");
    view = finder.findRequiredView(source, R.id.spinner, "field 'mSpinner'");
    target.mSpinner = finder.castView(view, R.id.spinner, "field 'mSpinner'");
    view = finder.findRequiredView(source, R.id.progress_dial, "field 'mDial'");
    target.mDial = finder.castView(view, R.id.progress_dial, "field 'mDial'");
    view = finder.findRequiredView(source, R.id.header, "field 'mHeader'");
    target.mHeader = finder.castView(view, R.id.header, "field 'mHeader'");
    view = finder.findRequiredView(source, R.id.one_month_text, "field 'oneMonthText'");
    target.oneMonthText = finder.castView(view, R.id.one_month_text, "field 'oneMonthText'");
    view = finder.findRequiredView(source, R.id.three_month_text, "field 'threeMonthText'");
    target.threeMonthText = finder.castView(view, R.id.three_month_text, "field 'threeMonthText'");
    view = finder.findRequiredView(source, R.id.six_month_text, "field 'sixMonthText'");
    target.sixMonthText = finder.castView(view, R.id.six_month_text, "field 'sixMonthText'");
    view = finder.findRequiredView(source, R.id.all_text, "field 'allText'");
    target.allText = finder.castView(view, R.id.all_text, "field 'allText'");
    view = finder.findRequiredView(source, R.id.graph_texts, "field 'graphTexts'");
    target.graphTexts = view;
  }

  /**
   * Must null every field that bind assigns; a field added to bind without a matching line here
   * stays referenced after unbinding.
   */
  @Override public void unbind(T target) {
    target.mMeasurementListView = null;
    target.mMeasureNowButton = null;
    target.mSpinnerOverlay = null;
    target.mSpinner = null;
    target.mDial = null;
    target.mHeader = null;
    target.oneMonthText = null;
    target.threeMonthText = null;
    target.sixMonthText = null;
    target.allText = null;
    target.graphTexts = null;
  }
}
