/*
 * Onboarding screen that, when its continue button is tapped, shows the spinner overlay and asks
 * the RC connector to start RC mode, then waits for an "INITIAL_RC_ACTION" local broadcast to
 * choose the next step. On success it opens the muscle quick-test screen; on failure it shows a
 * toast and re-enables the button. The inherited mIsStartButtonTappable flag stops repeated taps
 * from starting RC mode a second time while a reply is pending.
 */
package com.zendetec.aim.ui.onboarding;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.zendetec.aim.R;
import com.zendetec.aim.bluetooth.connectors.RCConnector;
import com.zendetec.aim.util.IntentUtil;
import com.zendetec.aim.util.ToastUtil;

public class OnboardingAimActivity extends OnboardingBaseActivity {
    private BroadcastReceiver mLocalBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver stays registered from onCreate to onDestroy, so a reply is still handled
        // while another activity is on top of this one.
        initReceivers();
        setContinueButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared here and set back to true only by a failed reply or by
                // onPause in the base class, so a second tap while waiting does nothing.
                if (mIsStartButtonTappable) {
                    mIsStartButtonTappable = false;
                    mSpinnerOverlay.setVisibility(View.VISIBLE);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // runOnUiThread runs the call at once when it is made from the UI
                            // thread, which is where click callbacks arrive.
                            RCConnector.getInstance(
                                    getApplicationContext())
                                    .initiateRCMode(true);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initReceivers; the receiver is kept in a field so that
        // the same instance can be removed here.
        LocalBroadcastManager.getInstance(this).
                unregisterReceiver(mLocalBroadcastReceiver);
    }

    private void initReceivers() {
        mLocalBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case "INITIAL_RC_ACTION":
                        // A missing key reads as false, so it is handled as a failed connection.
                        if (intent.getExtras().getBoolean("EXTRA_WAS_RC_CONNECTION_SUCCESSFUL")) {
                            startActivity(IntentUtil.getRCMeasureMuscleQuickTestIntent(context));
                        } else {
                            ToastUtil.createLongToast(getApplicationContext(),
                                    R.string.toast_rc_connection_error).show();
                            mIsStartButtonTappable = true;
                        }
                        // The overlay is hidden on both outcomes, so it does not stay up after a
                        // reply.
                        mSpinnerOverlay.setVisibility(View.GONE);
                        break;
                }
            }
        };
        LocalBroadcastManager.getInstance(this).
                registerReceiver(mLocalBroadcastReceiver,
                        new IntentFilter("INITIAL_RC_ACTION"));
    }
}
