/*
 * Checks where the launcher sends a user, given the preferences written before each launch. With
 * no preferences, it stays on its welcome buttons. Once signed in, it opens the first setup step
 * that is not done: pairing, then firmware, then onboarding, then home. A user who picked the
 * Chisel is sent to Chisel pairing as part of registration. Since `launch` builds a new launcher
 * each time, one test can write a step, launch again and see the next route.
 */
package com.zendetec.aim.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zendetec.aim.R;
import com.zendetec.aim.data.shared_prefs.ConfigurationSharedPreferenceManager;
import com.zendetec.aim.data.shared_prefs.UserSharedPreferenceManager;
import com.zendetec.aim.ui.aim_bluetooth.AimFirmwareUpdateActivity;
import com.zendetec.aim.ui.aim_bluetooth.AimInitialPairingActivity;
import com.zendetec.aim.ui.chisel_bluetooth.ChiselPairingActivity;
import com.zendetec.aim.ui.onboarding.OnboardingAimActivity;
import com.zendetec.aim.ui.registration.RegistrationActivity;
import com.zendetec.aim.ui.registration.SignInActivity;

import com.amplitude.api.Amplitude;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    /**
     * Both managers wrap the test application's context, so whatever they write is what the
     * launcher reads when it is built.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final UserSharedPreferenceManager user = new UserSharedPreferenceManager(context);
    private final ConfigurationSharedPreferenceManager configuration = new ConfigurationSharedPreferenceManager(context);

    /**
     * Runs before every test, because each test builds a launcher and starts the analytics SDKs.
     */
    @Before
    public void keepAnalyticsOnThisMachine() {
        // The launcher starts the analytics SDKs; Amplitude keeps its events instead of uploading.
        Amplitude.getInstance().setOffline(true);
    }

    /**
     * Builds a fresh launcher through create, start and resume, and returns the intent it started;
     * with no started intent, the callers' `getComponent` fails.
     */
    private Intent launch() {
        Activity launcher = Robolectric.setupActivity(LauncherActivity.class);
        return shadowOf(launcher).getNextStartedActivity();
    }

    /**
     * The launcher's first check treats a stored user ID together with the registered flag as
     * signed in.
     */
    private void signedIn() {
        user.writeUserID("17");
        configuration.writeIfUserIsRegistered(true);
    }

    @Test
    public void freshInstallShowsTheWelcomeButtons() {
        // With no preferences written, the launcher starts nothing by itself and waits for one of
        // the two buttons.
        Activity launcher = Robolectric.setupActivity(LauncherActivity.class);

        launcher.findViewById(R.id.sign_in_button).performClick();
        assertEquals(SignInActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        launcher.findViewById(R.id.create_account_button).performClick();
        assertEquals(RegistrationActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void routesToTheFirstStepNotDone() {
        signedIn();
        // Each write below marks one step as done, and the next launch must move exactly one step
        // on: pairing, firmware update, onboarding, and then the home screen.
        assertEquals(AimInitialPairingActivity.class.getName(), launch().getComponent().getClassName());

        configuration.writeIsBluetoothDevicePaired(true);
        Intent firmware = launch();
        assertEquals(AimFirmwareUpdateActivity.class.getName(), firmware.getComponent().getClassName());
        // Here the firmware screen is opened as part of onboarding, and the extra says so.
        assertTrue(firmware.getBooleanExtra("IS_ONBOARDING_EXTRA", false));

        configuration.writeIfIsInitialFirmwareUpdateDone(true);
        assertEquals(OnboardingAimActivity.class.getName(), launch().getComponent().getClassName());

        user.writeFinishedOnboarding(true);
        assertEquals(HomeScreenActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void chiselUsersPairTheirChiselWhileRegistering() {
        signedIn();
        // With the device choice written after sign-in, the launcher opens Chisel pairing instead
        // of AIM pairing, with the registering extra set.
        user.writeUserSelectedDevice("chisel");

        Intent pairing = launch();
        assertEquals(ChiselPairingActivity.class.getName(), pairing.getComponent().getClassName());
        assertTrue(pairing.getBooleanExtra(ChiselPairingActivity.IS_USER_REGISTERING_EXTRA, false));
    }
}
