/*
 * Drives EditProfileActivity: picking weight, height and birthday through its dialogs and saving
 * them, and a first-name error that blocks saving. The dialogs are fragments, so the helpers idle
 * the main looper for the transaction to commit and then find each dialog by its class's simple
 * name as the tag. Each test signs in and writes an imperial weight, an imperial height and a
 * birthday first, so the screen opens on known values.
 */
package com.zendetec.aim.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zendetec.aim.R;
import com.zendetec.aim.data.shared_prefs.UserSharedPreferenceManager;
import com.zendetec.aim.ui.settings.BirthDatePickerFragment;
import com.zendetec.aim.ui.settings.EditProfileActivity;
import com.zendetec.aim.ui.settings.NumberAndUnitPickerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    /**
     * The edit screen under test; each test sets it before calling the helpers that read it.
     */
    private EditProfileActivity mEdit;

    @Test
    public void pickedValuesAndUnitsAreSaved() throws Exception {
        Context context = StoredUser.signIn();
        UserSharedPreferenceManager user = new UserSharedPreferenceManager(context);
        // Stored as 180.0 lb; the check below confirms it is shown as 180 lbs.
        user.writeWeight("180.0", "lb");
        user.writeHeight("70", "in");
        user.writeBirthday("1990-05-17T00:00:00.000Z");

        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        // The edit screen is reached from the settings tab, so the test also covers the intent
        // that opens it.
        home.findViewById(R.id.settings_tab).performClick();
        home.findViewById(R.id.edit_profile_row).performClick();
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(EditProfileActivity.class.getName(), edit.getComponent().getClassName());
        // Built with the intent the home screen started, so any extras it carries reach the edit
        // screen.
        mEdit = Robolectric.buildActivity(EditProfileActivity.class, edit).setup().get();
        assertEquals("180 lbs", text(R.id.weight_value_text));
        assertEquals("05/17/1990", text(R.id.birthday_value_text));

        // Digits 0, 8 and 2 with unit 1 give 82 kg; the label switches unit as well as value.
        pickNumber(R.id.weight_value_text, 0, 8, 2, 1);
        assertEquals("82 kg", text(R.id.weight_value_text));
        // Digits 1, 7 and 8 with unit 1 give 178 cm.
        pickNumber(R.id.height_value_text, 1, 7, 8, 1);
        assertEquals("178 cm", text(R.id.height_value_text));

        mEdit.findViewById(R.id.birthday_value_text).performClick();
        DatePickerDialog date = (DatePickerDialog) dialog(BirthDatePickerFragment.class);
        // DatePicker months count from 0, so 0 is January and the shown date becomes 01/02/1991.
        date.getDatePicker().updateDate(1991, 0, 2);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("01/02/1991", text(R.id.birthday_value_text));

        // Saving finishes the screen and writes every picked value. The birthday is stored as
        // midnight UTC in ISO form, and the gender, not edited here, comes back as m.
        mEdit.findViewById(R.id.save_button).performClick();
        assertTrue(mEdit.isFinishing());
        assertEquals("82", user.getWeight());
        assertEquals("kg", user.getWeightUnit());
        assertEquals("178", user.getHeight());
        assertEquals("cm", user.getHeightUnit());
        assertEquals("1991-01-02T00:00:00.000Z", user.getBirthday());
        assertEquals("m", user.getGender());
    }

    @Test
    public void aNameEmptiedAgainWhileItsErrorFadesOutStaysInErrorAndIsNotSaved() throws Exception {
        UserSharedPreferenceManager user = new UserSharedPreferenceManager(StoredUser.signIn());
        user.writeWeight("180.0", "lb");
        user.writeHeight("70", "in");
        user.writeBirthday("1990-05-17T00:00:00.000Z");
        mEdit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        EditText firstName = (EditText) mEdit.findViewById(R.id.first_name_edit_text);
        View error = mEdit.findViewById(R.id.first_name_error_row);

        // Emptying the name shows the error row; 600 ms lets its appearance finish.
        firstName.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Typed and deleted again before the error row's fade-out has ended.
        firstName.setText("A");
        firstName.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // After another 600 ms the row must still be fully shown, so the fade-out begun by the
        // typed letter must not have hidden it.
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(1f, error.getAlpha(), 0f);

        // With the name empty, save leaves the screen open and the stored first name keeps the
        // value sign-in wrote.
        mEdit.findViewById(R.id.save_button).performClick();
        assertFalse(mEdit.isFinishing());
        assertEquals("Ann", user.getFirstName());
    }

    /** Opens the number picker from a row and picks three digits and a unit (0 imperial, 1 SI). */
    private void pickNumber(int row, int hundreds, int tens, int ones, int unit) {
        // The row click shows the picker fragment, and dialog() idles the looper until that
        // fragment is attached.
        mEdit.findViewById(row).performClick();
        AlertDialog picker = (AlertDialog) dialog(NumberAndUnitPickerFragment.class);
        ((NumberPicker) picker.findViewById(R.id.hundreds_number_picker)).setValue(hundreds);
        ((NumberPicker) picker.findViewById(R.id.tens_number_picker)).setValue(tens);
        ((NumberPicker) picker.findViewById(R.id.ones_number_picker)).setValue(ones);
        ((NumberPicker) picker.findViewById(R.id.weight_unit_picker)).setValue(unit);
        // Confirming applies the picked number and unit; idling then lets the row's text update.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first so a just-shown DialogFragment is committed, then looks it up by its simple
     * class name. This relies on each fragment being shown with that name as its tag.
     */
    private android.app.Dialog dialog(Class<? extends DialogFragment> fragment) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) mEdit.getFragmentManager().findFragmentByTag(fragment.getSimpleName())).getDialog();
    }

    private String text(int id) {
        return ((TextView) mEdit.findViewById(id)).getText().toString();
    }
}
