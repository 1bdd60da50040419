/*
 * Binds twelve views from the guest-mode layout onto the fields of a GuestModeActivity and clears
 * them again, using ButterKnife's Finder. bind looks up each view by resource id with
 * findRequiredView, which fails with the quoted field description if the id is absent. unbind is
 * the reverse and nulls exactly those fields so the activity no longer holds the views.
 */
package com.zendetec.aim.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zendetec.aim.R;
import com.zendetec.aim.ui.views.MeasurementSelfColoringTextView;
import com.zendetec.aim.ui.views.MuscleMeasurementTexts;
import com.zendetec.aim.ui.your_body.YourBodyImageView;

public class GuestModeActivity$$ViewBinder<T extends GuestModeActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // Reused for every lookup; each found view is stored in its field before the next lookup
        // overwrites it.
        View view;
        view = finder.findRequiredView(source, R.id.mq_value, "field 'mTotalMQValue'");
        // castView converts the found View to the field's declared type and reports the field
        // description if the view is of a different class.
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
        // The four button fields are declared as plain View, so the found view is assigned without
        // a cast.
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

    @Override
    public void unbind(T target) {
        // Nulls the same twelve fields that bind assigns; a field added to bind needs a matching
        // line here.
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
