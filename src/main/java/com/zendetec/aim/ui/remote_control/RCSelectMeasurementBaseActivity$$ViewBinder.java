/*
 * Connects the activity's seven view fields to views looked up by resource id in the given source,
 * and clears them again. bind looks up each required view and then casts it to the field's
 * declared type, with the quoted field name used in any failure message. unbind nulls the same
 * fields so the activity stops holding on to its views.
 */
package com.zendetec.aim.ui.remote_control;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.zendetec.aim.R;
import com.zendetec.aim.ui.your_body.YourBodyImageView;

public class RCSelectMeasurementBaseActivity$$ViewBinder<T extends RCSelectMeasurementBaseActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field takes two steps: findRequiredView throws if the id is missing from the source, and
   * castView infers the target field's type, so a layout view of another type fails here rather
   * than on first use.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.select_muscle_container, "field 'mSelectMuscleContainer'");
    target.mSelectMuscleContainer = finder.castView(view, R.id.select_muscle_container, "field 'mSelectMuscleContainer'");
    view = finder.findRequiredView(source, R.id.quick_test_container, "field 'mQuickTestContainer'");
    target.mQuickTestContainer = finder.castView(view, R.id.quick_test_container, "field 'mQuickTestContainer'");
    view = finder.findRequiredView(source, R.id.your_body_image_view, "field 'mYourBodyImageView'");
    target.mYourBodyImageView = finder.castView(view, R.id.your_body_image_view, "field 'mYourBodyImageView'");
    view = finder.findRequiredView(source, R.id.begin_button, "field 'mBeginButton'");
    target.mBeginButton = finder.castView(view, R.id.begin_button, "field 'mBeginButton'");
    // The tabs id fills mTabImageView, so here the field name and the id differ.
    view = finder.findRequiredView(source, R.id.tabs, "field 'mTabImageView'");
    target.mTabImageView = finder.castView(view, R.id.tabs, "field 'mTabImageView'");
    view = finder.findRequiredView(source, R.id.quick_test_muscle_image, "field 'mQuickTestMuscleImageView'");
    target.mQuickTestMuscleImageView = finder.castView(view, R.id.quick_test_muscle_image, "field 'mQuickTestMuscleImageView'");
    view = finder.findRequiredView(source, R.id.rc_flip, "field 'mFlipIcon'");
    target.mFlipIcon = finder.castView(view, R.id.rc_flip, "field 'mFlipIcon'");
  }

  /**
   * Must clear exactly the fields that bind sets, so adding a binding above means adding a null
   * here too.
   */
  @Override public void unbind(T target) {
    target.mSelectMuscleContainer = null;
    target.mQuickTestContainer = null;
    target.mYourBodyImageView = null;
    target.mBeginButton = null;
    target.mTabImageView = null;
    target.mQuickTestMuscleImageView = null;
    target.mFlipIcon = null;
  }
}
