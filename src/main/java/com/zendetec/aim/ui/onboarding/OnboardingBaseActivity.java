/*
 * Shared base for the onboarding screens: it inflates the start layout, binds its views and sets
 * up a spinner overlay that blocks touches while work is pending. Each resume broadcasts an abort
 * of any running quick test. Each pause re-arms the start button through mIsStartButtonTappable,
 * which subclasses check and clear in their click listeners. Subclasses call
 * setContinueButtonClickListener after super.onCreate, because the button is bound only there.
 */
package com.zendetec.aim.ui.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zendetec.aim.R;

public class OnboardingBaseActivity extends Activity {
    private static final String TAG = OnboardingBaseActivity.class.getSimpleName();

    @Bind(R.id.root_container) View mRootContainer;
    @Bind(R.id.device_image) ImageView mOnboardingImage;
    @Bind(R.id.start_quick_test_button) View mStartQuickTestButton;
    @Bind(R.id.spinner_overlay) RelativeLayout mSpinnerOverlay;
    @Bind(R.id.spinner) ProgressBar mSpinner;
    /**
     * Starts as true. Subclasses set it to false on a tap, and onPause sets it back to true so
     * that returning to the screen allows another tap.
     */
    protected boolean mIsStartButtonTappable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding_start);
        // Must come after setContentView so that the bound ids resolve against the inflated
        // layout.
        ButterKnife.bind(this);
        initUI();
    }

    private void initUI() {
        mRootContainer = findViewById(R.id.root_container);
        // Swallow touches so nothing below the overlay can be tapped
        mSpinnerOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // MULTIPLY scales the pixels of the indeterminate animation by the green, so the spinner
        // takes that colour.
        mSpinner.getIndeterminateDrawable()
                .setColorFilter(getResources().getColor(R.color.zendetec_green), PorterDuff.Mode.MULTIPLY);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The broadcast carries no extras; the action string alone tells listeners to stop a quick
        // test whenever an onboarding screen comes back to the front.
        Intent abortQuickTestIntent = new Intent("EXTRA_ABORT_QUICK_TEST");
        LocalBroadcastManager.getInstance(getApplicationContext())
                .sendBroadcast(abortQuickTestIntent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsStartButtonTappable = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected void setContinueButtonClickListener(View.OnClickListener clickListener) {
        mStartQuickTestButton.setOnClickListener(clickListener);
    }
}
