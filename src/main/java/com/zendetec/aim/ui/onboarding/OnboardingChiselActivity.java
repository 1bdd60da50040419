/*
 * Onboarding screen for the chisel device: the base layout with a chisel background colour. Its
 * continue button goes straight to the muscle quick-test screen, without starting RC mode or
 * showing the spinner.
 */
package com.zendetec.aim.ui.onboarding;

import android.os.Bundle;
import android.view.View;

import com.zendetec.aim.R;
import com.zendetec.aim.util.IntentUtil;

public class OnboardingChiselActivity extends OnboardingBaseActivity {
    private static final String TAG = OnboardingChiselActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRootContainer.setBackgroundColor(getResources().getColor(R.color.chisel_background));
        setContinueButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag blocks a second launch from quick repeated taps, and onPause in the
                // base class re-arms it.
                if (mIsStartButtonTappable) {
                    mIsStartButtonTappable = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startActivity(IntentUtil.getRCMeasureMuscleQuickTestIntent(
                                    getApplicationContext()));
                        }
                    });
                }
            }
        });
    }
}
