/*
 * Checks the full start-up path of a finished user: preferences and one stored measurement are
 * written first, then the launcher runs and its next intent is used to build the home screen. The
 * test waits for the body image to get a drawable, then checks that the settings tab swaps the
 * scan view for the settings view.
 */
package com.zendetec.aim.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.amplitude.api.Amplitude;
import com.zendetec.aim.R;
import com.zendetec.aim.data.measurements.MeasurementDbManager;
import com.zendetec.aim.data.shared_prefs.ConfigurationSharedPreferenceManager;
import com.zendetec.aim.data.shared_prefs.UserSharedPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aFinishedUserLandsOnTheHomeScreenWithTheBodyDrawn() throws Exception {
        // Switched off before any activity starts, so the events logged during launch stay on the
        // device instead of being sent.
        Amplitude.getInstance().setOffline(true);
        // Each of these flags is one of the launcher's routing checks; leaving any one unset sends
        // the launch to an earlier step instead of the home screen.
        UserSharedPreferenceManager user = new UserSharedPreferenceManager(context);
        user.writeUserID("17");
        user.writeGender("m");
        user.writeFinishedOnboarding(true);
        ConfigurationSharedPreferenceManager configuration = new ConfigurationSharedPreferenceManager(context);
        configuration.writeIfUserIsRegistered(true);
        configuration.writeIsBluetoothDevicePaired(true);
        configuration.writeIfIsInitialFirmwareUpdateDone(true);
        // One right biceps row gives the home screen a stored reading to show on the body.
        ContentValues biceps = new ContentValues();
        biceps.put("muscle_name", "biceps");
        biceps.put("side", "r");
        biceps.put("mq", 110f);
        biceps.put("fat", 12f);
        biceps.put("datetime", "2026-12-01T10:00:00.000Z");
        ArrayList<ContentValues> rows = new ArrayList<>();
        rows.add(biceps);
        MeasurementDbManager.getInstance(context).writeMeasurements(rows, false);

        Activity launcher = Robolectric.setupActivity(LauncherActivity.class);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // Fails here, before the home screen is built, if the launcher routed anywhere else.
        assertEquals(HomeScreenActivity.class.getName(), next.getComponent().getClassName());
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class, next).setup().get();

        ImageView body = (ImageView) home.findViewById(R.id.your_body_image_view);
        // The drawable arrives after the activity is set up, so each round runs the main looper
        // and then sleeps 10 ms to give background work time to post; 500 rounds bound the wait to
        // about 5 seconds before the assertion fails.
        for (int i = 0; i < 500 && body.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull(body.getDrawable());
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_scan_view).getVisibility());

        // The click alone must swap the views, with no looper run between it and the checks.
        home.findViewById(R.id.settings_tab).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_settings_view).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.home_scan_view).getVisibility());
    }
}
