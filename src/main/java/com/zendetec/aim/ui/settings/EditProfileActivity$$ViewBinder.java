/*
 * Connects the thirteen annotated view fields of EditProfileActivity to views in the inflated
 * layout, and later disconnects them. bind looks up each view id in the source through the Finder,
 * casts it to the field's declared type and stores it in the target, so every view field is set
 * once ButterKnife.bind returns. unbind sets the same fields back to null. Each field must appear
 * in both methods, and the ids here must match the ids on the activity's @Bind annotations.
 */
package com.zendetec.aim.ui.settings;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zendetec.aim.R;

/**
 * The type parameter lets the binder write straight to the package-visible fields of
 * EditProfileActivity or of any subclass of it.
 */
public class EditProfileActivity$$ViewBinder<T extends EditProfileActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails when an id is absent from the source, and the quoted description names
   * the affected field in that failure. castView then turns the generic View into the field's own
   * type, such as EditText or Spinner.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.save_button, "field 'mSaveButton'");
    target.mSaveButton = finder.castView(view, R.id.save_button, "field 'mSaveButton'");
    view = finder.findRequiredView(source, R.id.email_edit_text, "field 'mEmailEditText'");
    target.mEmailEditText = finder.castView(view, R.id.email_edit_text, "field 'mEmailEditText'");
    view = finder.findRequiredView(source, R.id.email_error_row, "field 'mEmailErrorRow'");
    target.mEmailErrorRow = finder.castView(view, R.id.email_error_row, "field 'mEmailErrorRow'");
    view = finder.findRequiredView(source, R.id.password_text, "field 'mPasswordText'");
    target.mPasswordText = finder.castView(view, R.id.password_text, "field 'mPasswordText'");
    view = finder.findRequiredView(source, R.id.first_name_edit_text, "field 'mFirstNameEditText'");
    target.mFirstNameEditText = finder.castView(view, R.id.first_name_edit_text, "field 'mFirstNameEditText'");
    view = finder.findRequiredView(source, R.id.first_name_error_row, "field 'mFirstNameErrorRow'");
    target.mFirstNameErrorRow = finder.castView(view, R.id.first_name_error_row, "field 'mFirstNameErrorRow'");
    view = finder.findRequiredView(source, R.id.last_name_edit_text, "field 'mLastNameEditText'");
    target.mLastNameEditText = finder.castView(view, R.id.last_name_edit_text, "field 'mLastNameEditText'");
    view = finder.findRequiredView(source, R.id.last_name_error_row, "field 'mLastNameErrorRow'");
    target.mLastNameErrorRow = finder.castView(view, R.id.last_name_error_row, "field 'mLastNameErrorRow'");
    view = finder.findRequiredView(source, R.id.birthday_value_text, "field 'mBirthdayText'");
    target.mBirthdayText = finder.castView(view, R.id.birthday_value_text, "field 'mBirthdayText'");
    view = finder.findRequiredView(source, R.id.weight_value_text, "field 'mWeightText'");
    target.mWeightText = finder.castView(view, R.id.weight_value_text, "field 'mWeightText'");
    view = finder.findRequiredView(source, R.id.height_value_text, "field 'mHeightText'");
    target.mHeightText = finder.castView(view, R.id.height_value_text, "field 'mHeightText'");
    view = finder.findRequiredView(source, R.id.dominant_side_spinner, "field 'mDominantSideSpinner'");
    target.mDominantSideSpinner = finder.castView(view, R.id.dominant_side_spinner, "field 'mDominantSideSpinner'");
    view = finder.findRequiredView(source, R.id.gender_spinner, "field 'mGenderSpinner'");
    target.mGenderSpinner = finder.castView(view, R.id.gender_spinner, "field 'mGenderSpinner'");
  }

  /**
   * Clears every reference that bind set, so the target no longer holds the views; reading a field
   * after this gives null.
   */
  @Override public void unbind(T target) {
    target.mSaveButton = null;
    target.mEmailEditText = null;
    target.mEmailErrorRow = null;
    target.mPasswordText = null;
    target.mFirstNameEditText = null;
    target.mFirstNameErrorRow = null;
    target.mLastNameEditText = null;
    target.mLastNameErrorRow = null;
    target.mBirthdayText = null;
    target.mWeightText = null;
    target.mHeightText = null;
    target.mDominantSideSpinner = null;
    target.mGenderSpinner = null;
  }
}
