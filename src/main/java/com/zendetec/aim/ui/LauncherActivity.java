/*
 * Picks the first setup step still open, using stored preferences, then starts that screen and
 * finishes itself. The welcome screen is the one case where the launcher stays open, with its
 * sign-in and create-account buttons. The checks run in a fixed order: account, pairing, initial
 * firmware update, onboarding, then home. Each step's screen is chosen for the selected device,
 * Chisel or AIM.
 */
package com.zendetec.aim.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zendetec.aim.R;
import com.zendetec.aim.ZendetecApplication;
import com.zendetec.aim.analytics.Analytics;
import com.zendetec.aim.data.shared_prefs.ConfigurationSharedPreferenceManager;
import com.zendetec.aim.data.shared_prefs.UserSharedPreferenceManager;
import com.zendetec.aim.ui.aim_bluetooth.AimFirmwareUpdateActivity;
import com.zendetec.aim.ui.aim_bluetooth.AimInitialPairingActivity;
import com.zendetec.aim.ui.chisel_bluetooth.ChiselFirmwareUpdateActivity;
import com.zendetec.aim.ui.chisel_bluetooth.ChiselPairingActivity;
import com.zendetec.aim.ui.dummy.CHZLTest;
import com.zendetec.aim.ui.dummy.GCFActivity;
import com.zendetec.aim.ui.onboarding.OnboardingAimActivity;
import com.zendetec.aim.ui.onboarding.OnboardingChiselActivity;
import com.zendetec.aim.ui.registration.RegistrationActivity;
import com.zendetec.aim.ui.registration.SignInActivity;

/**
 * The app's start. Sends the user to the first step not yet done: sign in or create an account,
 * pair a device, the first firmware update, onboarding, and then the home screen.
 */
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Analytics start on every launch, debug launches included.
        Analytics.startAnalytics(this);

        // Debug builds open the selected device's bench screen first; it comes back with this extra.
        if (ZendetecApplication.IS_DEBUG && !getIntent().getBooleanExtra("LAUNCH_MAIN_APP_EXTRA", false)) {
            startNext(new Intent(this, ZendetecApplication.isSelectedDeviceChisel() ? CHZLTest.class : GCFActivity.class));
            return;
        }

        ConfigurationSharedPreferenceManager configuration = new ConfigurationSharedPreferenceManager(this);
        boolean isChisel = ZendetecApplication.isSelectedDeviceChisel();
        // An empty user ID or an unset registered flag both count as signed out. So an account
        // whose ID was stored but whose flag was never set still lands on the welcome screen.
        if (new UserSharedPreferenceManager(this).getUserID().isEmpty() || !configuration.getIfUserIsRegistered()) {
            showWelcome();
        } else if (!configuration.getIfBluetoothDeviceIsPaired()) {
            // The Chisel pairing screen is told this is the setup path, while the AIM has its own
            // initial pairing screen.
            startNext(isChisel
                    ? new Intent(this, ChiselPairingActivity.class).putExtra(ChiselPairingActivity.IS_USER_REGISTERING_EXTRA, true)
                    : new Intent(this, AimInitialPairingActivity.class));
        } else if (!configuration.getIfInitialFirmwareUpdateIsDone()) {
            // Both update screens receive the AIM screen's onboarding extra key, so that key is
            // what marks an update as part of setup for either device.
            startNext(new Intent(this, isChisel ? ChiselFirmwareUpdateActivity.class : AimFirmwareUpdateActivity.class)
                    .putExtra(AimFirmwareUpdateActivity.IS_ONBOARDING_EXTRA, true));
        } else if (!new UserSharedPreferenceManager(this).getFinishedOnboarding()) {
            startNext(new Intent(this, isChisel ? OnboardingChiselActivity.class : OnboardingAimActivity.class));
        } else {
            startNext(new Intent(this, HomeScreenActivity.class));
        }
    }

    /**
     * finish() removes the launcher, so back does not return to it.
     */
    private void startNext(Intent intent) {
        startActivity(intent);
        finish();
    }

    /**
     * Only in this case does the launcher stay open; both buttons start the next screen on top of
     * it.
     */
    private void showWelcome() {
        setContentView(R.layout.activity_launcher);
        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), SignInActivity.class));
            }
        });
        findViewById(R.id.create_account_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), RegistrationActivity.class));
            }
        });
    }
}
