/*
 * Connects OnboardingBaseActivity's five view fields to views looked up by id in the source, and
 * clears them again. bind uses findRequiredView, which fails with the quoted field name when an id
 * is missing. It uses castView where the field's type is narrower than View. unbind nulls the same
 * fields so the activity stops holding the views.
 */
package com.zendetec.aim.ui.onboarding;

import android.view.View;

import butterknife.ButterKnife;

import com.zendetec.aim.R;

public class OnboardingBaseActivity$$ViewBinder<T extends OnboardingBaseActivity> implements ButterKnife.ViewBinder<T> {

    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.spinner_overlay, "field 'mSpinnerOverlay'");
        target.mSpinnerOverlay = finder.castView(view, R.id.spinner_overlay, "field 'mSpinnerOverlay'");
        view = finder.findRequiredView(source, R.id.spinner, "field 'mSpinner'");
        target.mSpinner = finder.castView(view, R.id.spinner, "field 'mSpinner'");
        // Fields declared as plain View take the lookup result directly, with no cast.
        target.mRootContainer = view = finder.findRequiredView(source, R.id.root_container, "field 'mRootContainer'");
        target.mStartQuickTestButton = view = finder.findRequiredView(source, R.id.start_quick_test_button, "field 'mStartQuickTestButton'");
        view = finder.findRequiredView(source, R.id.device_image, "field 'mOnboardingImage'");
        target.mOnboardingImage = finder.castView(view, R.id.device_image, "field 'mOnboardingImage'");
    }

    @Override public void unbind(T target) {
        target.mSpinnerOverlay = null;
        target.mSpinner = null;
        target.mRootContainer = null;
        target.mStartQuickTestButton = null;
        target.mOnboardingImage = null;
    }
}
