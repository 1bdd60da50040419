package com.zendetec.aim.ui.chisel_bluetooth;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zendetec.aim.R;

public class ChiselPairingActivity$$ViewBinder<T extends ChiselPairingActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails if the id is absent from the layout, so every bound view is
        // mandatory. The field name string appears only in the error message.
        view = (View) finder.findRequiredView(source, R.id.spinner_overlay, "field 'mSpinnerOverlay'");
        target.mSpinnerOverlay = (RelativeLayout) finder.castView(view, R.id.spinner_overlay, "field 'mSpinnerOverlay'");
        view = (View) finder.findRequiredView(source, R.id.spinner, "field 'mSpinner'");
        target.mSpinner = (ProgressBar) finder.castView(view, R.id.spinner, "field 'mSpinner'");
        view = (View) finder.findRequiredView(source, R.id.yes_no_button_container, "field 'mYesNoButtonContainer'");
        target.mYesNoButtonContainer = (LinearLayout) finder.castView(view, R.id.yes_no_button_container, "field 'mYesNoButtonContainer'");
        view = (View) finder.findRequiredView(source, R.id.continue_button, "field 'mContinueButton'");
        target.mContinueButton = (Button) finder.castView(view, R.id.continue_button, "field 'mContinueButton'");
        view = (View) finder.findRequiredView(source, R.id.enable_bluetooth_button, "field 'mEnableBluetoothButton'");
        target.mEnableBluetoothButton = (Button) finder.castView(view, R.id.enable_bluetooth_button, "field 'mEnableBluetoothButton'");
        view = (View) finder.findRequiredView(source, R.id.yes_button, "field 'mYesButton'");
        target.mYesButton = (Button) finder.castView(view, R.id.yes_button, "field 'mYesButton'");
        view = (View) finder.findRequiredView(source, R.id.no_button, "field 'mNoButton'");
        target.mNoButton = (Button) finder.castView(view, R.id.no_button, "field 'mNoButton'");
        view = (View) finder.findRequiredView(source, R.id.have_aim_text, "field 'mHaveAimText'");
        target.mHaveAimText = (TextView) finder.castView(view, R.id.have_aim_text, "field 'mHaveAimText'");
        view = (View) finder.findRequiredView(source, R.id.body_text, "field 'mBodyText'");
        target.mBodyText = (TextView) finder.castView(view, R.id.body_text, "field 'mBodyText'");
        view = (View) finder.findRequiredView(source, R.id.chisel_image, "field 'mChiselImage'");
        target.mChiselImage = (ImageView) finder.castView(view, R.id.chisel_image, "field 'mChiselImage'");
    }

    /**
     * Nulls every bound field. Views must not be touched after unbinding.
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
