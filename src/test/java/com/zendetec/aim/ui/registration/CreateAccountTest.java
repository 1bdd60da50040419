/*
 * Fills the first registration page and answers the remaining pages by calling the activity's
 * callbacks directly. It then checks the result on the test server. The launcher must be started,
 * and the id the server gave the new account must be stored on the phone. The stored password must
 * be empty, and the account must hold the first name, birthday and dominant hand entered.
 */
package com.zendetec.aim.ui.registration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.zendetec.aim.R;
import com.zendetec.aim.ServerTestBase;
import com.zendetec.aim.data.shared_prefs.UserSharedPreferenceManager;
import com.zendetec.aim.ui.LauncherActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class CreateAccountTest extends ServerTestBase {

    @Test
    public void theAnswersBecomeAnAccountOnTheServerWhoseIdIsKept() throws Exception {
        RegistrationActivity activity = Robolectric.setupActivity(RegistrationActivity.class);
        ((EditText) activity.findViewById(R.id.first_name_edit_text)).setText("Bea");
        ((EditText) activity.findViewById(R.id.last_name_edit_text)).setText("Ray");
        ((EditText) activity.findViewById(R.id.email_edit_text)).setText("bea@example.com");
        ((EditText) activity.findViewById(R.id.password_edit_text)).setText("secret2");
        activity.findViewById(R.id.account_continue_button).performClick();
        // The registration pages answer through the host's callbacks.
        activity.onGenderSelected("f");
        activity.onBirthdayEntered("1992-05-06T00:00:00.000Z");
        activity.onHeightSelected("66", "in");
        activity.onWeightEntered("140", "lbs");
        activity.onDominantHandSelected("l");

        // The launcher start comes some time after the last callback, so the test polls until one
        // is queued. Peeking leaves it queued for getNextStartedActivity on the next line.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(LauncherActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The id is looked up on the server by e-mail rather than assumed, since the server
        // assigns it.
        String id = server.userIdFor("bea@example.com");
        assertEquals(id, new UserSharedPreferenceManager(app).getUserID());
        // The server took the password with the account; the phone doesn't keep it.
        assertEquals("", new UserSharedPreferenceManager(app).getPassword());
        JSONObject account = server.user(id);
        assertEquals("Bea", account.getString("first_name"));
        assertEquals("1992-05-06T00:00:00.000Z", account.getString("date_of_birth"));
        assertEquals("l", account.getString("dominant_hand"));
    }
}
