/*
 * Fills the view fields of a ChiselPairingActivity from its inflated layout and clears them again.
 * bind looks up each of ten required views by resource id through the ButterKnife Finder, casts it
 * to the field's declared type and assigns it. unbind sets the same ten fields back to null. bind
 * must run after the activity's content view is set, or the lookups have nothing to find.
 */
package com.zendetec.aim.ui.chisel_bluetooth;

import android.view.View;

import butterknife.ButterKnife;

import com.zendetec.aim.R;

public class ChiselPairingActivity$$ViewBinder<T extends ChiselPairingActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView is the required form of the lookup, so a missing id fails here instead
        // of leaving the field null. The quoted field name is the text used to report that
        // failure, or a wrong view type in castView, against the right field.
        view = finder.findRequiredView(source, R.id.spinner_overlay, "field 'mSpinnerOverlay'");
        target.mSpinnerOverlay = finder.castView(view, R.id.spinner_overlay, "field 'mSpinnerOverlay'");
        view = finder.findRequiredView(source, R.id.spinner, "field 'mSpinner'");
        target.mSpinner = finder.castView(view, R.id.spinner, "field 'mSpinner'");
        view = finder.findRequiredView(source, R.id.yes_no_button_container, "field 'mYesNoButtonContainer'");
        target.mYesNoButtonContainer = finder.castView(view, R.id.yes_no_button_container, "field 'mYesNoButtonContainer'");
        view = finder.findRequiredView(source, R.id.continue_button, "field 'mContinueButton'");
        target.mContinueButton = finder.castView(view, R.id.continue_button, "field 'mContinueButton'");
        view = finder.findRequiredView(source, R.id.enable_bluetooth_button, "field 'mEnableBluetoothButton'");
        target.mEnableBluetoothButton = finder.castView(view, R.id.enable_bluetooth_button, "field 'mEnableBluetoothButton'");
        view = finder.findRequiredView(source, R.id.yes_button, "field 'mYesButton'");
        target.mYesButton = finder.castView(view, R.id.yes_button, "field 'mYesButton'");
        view = finder.findRequiredView(source, R.id.no_button, "field 'mNoButton'");
        target.mNoButton = finder.castView(view, R.id.no_button, "field 'mNoButton'");
        view = finder.findRequiredView(source, R.id.have_aim_text, "field 'mHaveAimText'");
        target.mHaveAimText = finder.castView(view, R.id.have_aim_text, "field 'mHaveAimText'");
        view = finder.findRequiredView(source, R.id.body_text, "field 'mBodyText'");
        target.mBodyText = finder.castView(view, R.id.body_text, "field 'mBodyText'");
        view = finder.findRequiredView(source, R.id.chisel_image, "field 'mChiselImage'");
        target.mChiselImage = finder.castView(view, R.id.chisel_image, "field 'mChiselImage'");
    }

    /**
     * Nulling all ten fields drops the activity's references to its views. Any later use of these
     * fields without a new bind will meet null.
     */
    @Override public void unbind(T target) {
        target.mSpinnerOverlay = null;
        target.mSpinner = null;
        target.mYesNoButtonContainer = null;
        target.mContinueButton = null;
        target.mEnableBluetoothButton = null;
        target.mYesButton = null;
        target.mNoButton = null;
        target.mHaveAimText = null;
        target.mBodyText = null;
        target.mChiselImage = null;
    }
}
