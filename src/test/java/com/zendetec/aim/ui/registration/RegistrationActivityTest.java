package com.zendetec.aim.ui.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.zendetec.aim.R;
import com.zendetec.aim.data.shared_prefs.UserSharedPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {

    private RegistrationActivity activity;

    private Fragment shown() {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getFragmentManager().findFragmentById(R.id.registration_root_container);
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void click(int id) throws InterruptedException {
        // Some pages attach their listeners from a background task.
        for (int i = 0; i < 300 && !activity.findViewById(id).hasOnClickListeners(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        activity.findViewById(id).performClick();
    }

    @Test
    public void asksEachQuestionInTurnAndStoresTheAnswers() throws Exception {
        activity = Robolectric.setupActivity(RegistrationActivity.class);

        type(R.id.email_edit_text, "not an e-mail");
        click(R.id.account_continue_button);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.email_address_invalid_text).getVisibility());

        type(R.id.first_name_edit_text, "Ann");
        type(R.id.last_name_edit_text, "Lee");
        type(R.id.email_edit_text, "ann@example.com");
        type(R.id.password_edit_text, "secret1");
        click(R.id.account_continue_button);
        assertTrue(shown() instanceof GenderSelectionFragment);

        click(R.id.female_button);
        click(R.id.continue_button);
        assertTrue(shown() instanceof BirthdayEntryFragment);

        click(R.id.continue_button);
        assertTrue(shown() instanceof HeightSelectionFragment);

        click(R.id.continue_button);
        assertTrue(shown() instanceof WeightEntryFragment);

        type(R.id.weight_text, "130");
        click(R.id.continue_button);
        assertTrue(shown() instanceof DominantHandSelectionFragment);

        click(R.id.left_button);
        click(R.id.continue_button);
        shown();

        UserSharedPreferenceManager user = new UserSharedPreferenceManager(activity);
        assertEquals("Ann", user.getFirstName());
        assertEquals("ann@example.com", user.getEmail());
        assertEquals("f", user.getGender());
        assertEquals("1970", user.getBirthday().substring(0, 4));
        assertEquals("130", user.getWeight());
        assertEquals("l", user.getDominantHand());
    }
}
