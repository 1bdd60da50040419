/*
 * Signs in against the test server. With the right password, the user's profile, goal plan and
 * measurements are downloaded and stored before the launcher opens. With a wrong password, a toast
 * shows and no user id is stored. An empty or domainless e-mail shows the invalid-e-mail text once
 * the root container is clicked.
 */
package com.zendetec.aim.ui.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.zendetec.aim.R;
import com.zendetec.aim.ServerTestBase;
import com.zendetec.aim.data.measurements.MeasurementDbManager;
import com.zendetec.aim.data.measurements.MuscleMeasurements;
import com.zendetec.aim.data.shared_prefs.UserSharedPreferenceManager;
import com.zendetec.aim.ui.LauncherActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends ServerTestBase {

    /**
     * Opens a fresh sign-in screen with both fields filled. Valid values make the login button
     * visible, which SignInActivityTest checks.
     */
    private SignInActivity typeIn(String email, String password) {
        SignInActivity activity = Robolectric.setupActivity(SignInActivity.class);
        ((EditText) activity.findViewById(R.id.email_address)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        return activity;
    }

    @Test
    public void signingInStoresTheUserPlanAndMeasurementsThenOpensTheLauncher() throws Exception {
        // seedUser returns the id of the seeded account. The plan and one lower_back measurement
        // are placed on the server under that id.
        String id = seedUser();
        server.setPlan(id, new JSONObject("{\"plan\":2,\"entries\":[{\"day\":1,\"time\":480,\"timezone\":-300}]}"));
        server.addMeasurements(id, new JSONArray("[{\"aim_measurement_id\":\"m-1\",\"muscle_name\":\"lower_back\","
                + "\"side\":\"r\",\"mq\":61.5,\"fat\":14.0,\"datetime\":\"2024-03-01T10:00:00.000Z\"}]"));

        typeIn("ann@example.com", "secret1").findViewById(R.id.login_button).performClick();

        // The launcher opens once the body images are written from the downloaded measurements.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(LauncherActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        UserSharedPreferenceManager user = new UserSharedPreferenceManager(app);
        assertEquals(id, user.getUserID());
        assertEquals("Ann", user.getFirstName());
        assertEquals(2, user.readGoalPlan());
        MuscleMeasurements lowerBack = MeasurementDbManager.getInstance(app).getMeasurementsForMuscle("lower_back", true);
        assertEquals(1, lowerBack.size());
        // The downloaded measurement keeps the id it has on the server, m-1.
        assertEquals("m-1", ((MuscleMeasurements.Measurement) lowerBack.get(0)).getMeasurementID());
    }

    @Test
    public void aWrongPasswordAndABadEmailShowTheirMessages() throws Exception {
        seedUser();
        SignInActivity activity = typeIn("ann@example.com", "wrong-password");
        activity.findViewById(R.id.login_button).performClick();
        waitFor(() -> "Invalid credentials".equals(ShadowToast.getTextOfLatestToast()));
        // No activity was started and the stored user id stays empty, so a failed sign-in keeps
        // nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("", new UserSharedPreferenceManager(app).getUserID());

        EditText email = (EditText) activity.findViewById(R.id.email_address);
        View invalidEmail = activity.findViewById(R.id.email_address_invalid_text);
        // Each bad value is typed while the field has focus, and the click on the root container
        // then shows the error. Requesting focus again hides it, which the second pass checks
        // before typing its own value.
        for (String bad : new String[] {"", "ann@example"}) {
            email.requestFocus();
            assertEquals(View.GONE, invalidEmail.getVisibility());
            email.setText(bad);
            activity.findViewById(R.id.root_container).performClick();
            // The bad value is the assertion message, so a failure names the input that was
            // accepted.
            assertEquals(bad, View.VISIBLE, invalidEmail.getVisibility());
        }
    }
}
