/*
 * Checks two things without a server. Starting the application starts the customer data sync
 * service with its full action. The sign-in screen shows its e-mail and password fields, with the
 * sign-in button hidden until both hold valid values.
 */
package com.zendetec.aim.ui.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.zendetec.aim.R;
import com.zendetec.aim.ZendetecApplication;
import com.zendetec.aim.sync.CustomerDataCoordinatorIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

    @Test
    public void appStartsItsSyncAndTheSignInScreenShowsItsFields() {
        ZendetecApplication application = (ZendetecApplication) RuntimeEnvironment.getApplication();
        // The service start is read before any activity is set up, so it can only come from the
        // application's own startup, which the Robolectric runner performs before the test.
        Intent sync = shadowOf(application).getNextStartedService();
        assertEquals(CustomerDataCoordinatorIntentService.class.getName(), sync.getComponent().getClassName());
        assertEquals(CustomerDataCoordinatorIntentService.ACTION_FULL, sync.getStringExtra(CustomerDataCoordinatorIntentService.EXTRA_ACTION));

        SignInActivity activity = Robolectric.setupActivity(SignInActivity.class);

        EditText email = (EditText) activity.findViewById(R.id.email_address);
        EditText password = (EditText) activity.findViewById(R.id.password);
        assertTrue(email.isShown());
        assertTrue(password.isShown());
        // The sign-in button appears once the e-mail is valid and the password long enough.
        assertEquals(View.GONE, activity.findViewById(R.id.login_button).getVisibility());
        // The visibility is asserted right after the text is set, with no looper idling, so the
        // check must run as the text changes.
        email.setText("ann@example.com");
        password.setText("secret1");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_button).getVisibility());
    }
}
