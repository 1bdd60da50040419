/*
 * Checks both paths to a password reset against the test server. The first is the sign-in screen's
 * forgot-password link, which sends a reset only for an e-mail the server knows and shows a
 * different toast otherwise. The second is the edit profile screen's password row, which sends a
 * reset for the stored e-mail.
 */
package com.zendetec.aim.ui.registration;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.zendetec.aim.R;
import com.zendetec.aim.ServerTestBase;
import com.zendetec.aim.data.shared_prefs.UserSharedPreferenceManager;
import com.zendetec.aim.ui.settings.EditProfileActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ForgotPasswordTest extends ServerTestBase {

    /**
     * Polls until the text of the latest toast equals the given string resource. The server's
     * reply arrives later than the click.
     */
    private void waitForToast(int message) throws Exception {
        waitFor(() -> app.getString(message).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theSignInLinkSendsAResetForAKnownEmailOnly() throws Exception {
        seedUser();
        SignInActivity activity = Robolectric.setupActivity(SignInActivity.class);
        EditText email = (EditText) activity.findViewById(R.id.email_address);

        email.setText("ann@example.com");
        activity.findViewById(R.id.forgot_password_link).performClick();
        waitForToast(R.string.forgot_password_email_sent);

        email.setText("bob@example.com");
        activity.findViewById(R.id.forgot_password_link).performClick();
        waitForToast(R.string.forgot_password_email_does_not_exist);
        // Only the seeded user's e-mail reached the server's reset list, so the unknown e-mail
        // sent nothing.
        assertEquals(List.of("ann@example.com"), server.passwordResets());
    }

    @Test
    public void theEditProfilePasswordRowSendsAReset() throws Exception {
        seedUser();
        UserSharedPreferenceManager user = new UserSharedPreferenceManager(app);
        // The credentials and profile values are written before setupActivity creates and resumes
        // the screen, so they are in place when it opens. The password row sends its reset to the
        // e-mail written here.
        user.writeCredentials("ann@example.com", "secret1");
        user.writeBirthday("1990-04-02T00:00:00.000Z");
        user.writeWeight("130", "lbs");
        user.writeHeight("65", "in");
        EditProfileActivity activity = Robolectric.setupActivity(EditProfileActivity.class);

        activity.findViewById(R.id.password_text).performClick();
        waitForToast(R.string.forgot_password_email_sent);
        assertEquals(List.of("ann@example.com"), server.passwordResets());
    }
}
