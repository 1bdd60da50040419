/*
 * Shows the user's stored profile in editable form, lets the user change it, and saves it back to
 * shared preferences. onCreate binds the views and fills each one from
 * UserSharedPreferenceManager. The weight and height rows open NumberAndUnitPickerFragment and the
 * birthday row opens BirthDatePickerFragment, and each reports back through a listener callback
 * this activity implements. Text watchers show an error row under the email and name fields while
 * they are too short, and Save refuses to write while any of those rows is visible. Weight and
 * height exist only as "number unit" text in their views, which is parsed again whenever they are
 * read.
 */
package com.zendetec.aim.ui.settings;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zendetec.aim.R;
import com.zendetec.aim.ZendetecApplication;
import com.zendetec.aim.data.shared_prefs.UserSharedPreferenceManager;
import com.zendetec.aim.net.volley.UserAPISubmitter;
import com.zendetec.aim.util.AlertDialogUtil;
import com.zendetec.aim.util.CalendarUtil;
import com.zendetec.aim.util.StringUtil;
import com.zendetec.aim.util.ToastUtil;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.apache.commons.validator.routines.EmailValidator;
import org.json.JSONObject;

/**
 * NumberAndUnitPickerFragment casts its host activity to OnValueEnteredListener, so this class
 * must keep implementing that interface.
 */
public class EditProfileActivity extends Activity implements
    DatePickerDialog.OnDateSetListener,
    NumberAndUnitPickerFragment.OnValueEnteredListener {

  private UserSharedPreferenceManager mUserSharedPrefManager;

  @Bind(R.id.save_button) TextView mSaveButton;
  @Bind(R.id.email_edit_text) EditText mEmailEditText;
  @Bind(R.id.email_error_row) TextView mEmailErrorRow;
  @Bind(R.id.password_text) TextView mPasswordText;
  @Bind(R.id.first_name_edit_text) EditText mFirstNameEditText;
  @Bind(R.id.first_name_error_row) TextView mFirstNameErrorRow;
  @Bind(R.id.last_name_edit_text) EditText mLastNameEditText;
  @Bind(R.id.last_name_error_row) TextView mLastNameErrorRow;
  @Bind(R.id.birthday_value_text) TextView mBirthdayText;
  @Bind(R.id.weight_value_text) TextView mWeightText;
  @Bind(R.id.height_value_text) TextView mHeightText;
  @Bind(R.id.dominant_side_spinner) Spinner mDominantSideSpinner;
  @Bind(R.id.gender_spinner) Spinner mGenderSpinner;

  /**
   * Holds the birthday shown in mBirthdayText; the same instance is passed to the date picker and
   * changed in place by onDateSet.
   */
  private Calendar mBirthdayCalendar;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_edit_profile);

    // Binding has to come before the init calls below, because they all read or configure the
    // bound views.
    ButterKnife.bind(this);

    // Created before the init calls, since each one reads its starting value from it.
    mUserSharedPrefManager = new UserSharedPreferenceManager(this);

    initEmail();
    initPassword();
    initFirstName();
    initLastName();
    initBirthday();
    initWeight();
    initHeight();
    initGender();
    initDominantSide();

    mSaveButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Any visible error row blocks saving, and the dialog only dismisses itself, leaving the
        // edits on screen.
        if (hasErrorTextVisible()) {
          AlertDialogUtil.showAlertDialog(EditProfileActivity.this, R.string.edit_profile_error, new
              DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                  dialogInterface.dismiss();
                }
              });
        } else {
          writeDataToSharedPrefs();
          // Update the common flags in ZendetecApplication.
          ZendetecApplication.setCommonFlags(getApplicationContext());
          finish();
        }
      }
    });
  }

  private void initEmail() {
    mEmailEditText.setText(mUserSharedPrefManager.getEmail());
    mEmailEditText.addTextChangedListener(getTextWatcher(mEmailErrorRow));
  }

  private void initPassword() {
    mPasswordText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Uses the address currently typed in the email field, even if it has not been saved yet.
        String email = String.valueOf(mEmailEditText.getText());
        // An empty field and a malformed address get separate messages; only an address the
        // Commons EmailValidator accepts is sent for a reset.
        if (email.isEmpty()) {
          ToastUtil.createShortToast(getApplicationContext(),
              R.string.forgot_password_email_not_entered).show();
        } else if (EmailValidator.getInstance().isValid(email)) {
          requestPasswordReset(email);
        } else {
          ToastUtil.createShortToast(getApplicationContext(),
              R.string.forgot_password_email_does_not_exist).show();
        }
      }
    });
  }

  private void requestPasswordReset(String email) {
    // Both outcomes only show a toast; the response body is not read.
    Response.Listener<JSONObject> serverResponseListener = new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject json) {
        ToastUtil.createShortToast(getApplicationContext(), R.string.forgot_password_email_sent)
            .show();
      }
    };
    Response.ErrorListener serverErrorListener = new Response.ErrorListener() {
      @Override public void onErrorResponse(VolleyError error) {
        ToastUtil.createShortToast(getApplicationContext(), R.string.network_error).show();
      }
    };
    UserAPISubmitter.resetUserPassword(getApplicationContext(), email, serverResponseListener,
        serverErrorListener);
  }

  private void initFirstName() {
    mFirstNameEditText.setText(mUserSharedPrefManager.getFirstName());
    mFirstNameEditText.addTextChangedListener(getTextWatcher(mFirstNameErrorRow));
  }

  private void initLastName() {
    mLastNameEditText.setText(mUserSharedPrefManager.getLastName());
    // Last name needs at least two characters, unlike the one-character minimum that
    // getTextWatcher(TextView) applies to email and first name.
    final int LAST_NAME_MIN_CHAR_REQUIREMENT = 2;
    mLastNameEditText.addTextChangedListener(getTextWatcher(mLastNameErrorRow,
        LAST_NAME_MIN_CHAR_REQUIREMENT));
  }

  private void initBirthday() {

    // Parses the stored server-format birthday string, then sets the calendar to GMT+0 before
    // formatting it for display.
    mBirthdayCalendar = CalendarUtil.getCalendarObjectFromServerDateTimeString(mUserSharedPrefManager.getBirthday());
    mBirthdayCalendar.setTimeZone(TimeZone.getTimeZone("GMT+0"));
    mBirthdayText.setText(CalendarUtil.getDateForCalendar(mBirthdayCalendar));
    mBirthdayText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Passes the shared calendar, so the picker opens on the date currently shown.
        BirthDatePickerFragment.getInstance(mBirthdayCalendar).show(getFragmentManager(),
            BirthDatePickerFragment.class.getSimpleName());
      }
    });
  }

  @Override
  public void onDateSet(DatePicker datePicker, int year, int month, int day) {
    // Changes the existing calendar in place and keeps its GMT+0 zone, so the next time the picker
    // opens it starts from the new date. month is zero-based, as DatePicker reports it.
    mBirthdayCalendar.set(year, month, day);
    mBirthdayText.setText(CalendarUtil.getDateForCalendar(mBirthdayCalendar));
  }

  private void initWeight() {

    // Drop the decimal part of the weight to avoid displaying the weight as a float (i.e. 120.0 lbs
    // vs 120 lbs).
    String weight = mUserSharedPrefManager.getWeight();
    // For example "120.0" splits into "120" and "0", and "120" is kept; a value with no dot comes
    // back whole.
    String intWeightString = weight.split("\\.")[0];
    setWeightText(intWeightString, mUserSharedPrefManager.getWeightUnit());

    mWeightText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Relies on the "number unit" text that setWeightText writes: the first token is the
        // number and the second is the displayed unit, which the picker uses to choose its unit
        // position.
        String[] weightStringArray = ((String) mWeightText.getText()).split(" ");
        final String weight = weightStringArray[0];
        final String weightUnit = weightStringArray[1];

        NumberAndUnitPickerFragment.newInstance(weight, weightUnit).show(getFragmentManager(),
            NumberAndUnitPickerFragment.class.getSimpleName());
      }
    });
  }

  @Override
  public void onValueEntered(String value, String valueUnit) {
    // Passing the value through Integer drops the leading zeros the digit pickers produce, so
    // "075" becomes "75". The unit decides which row is updated: weight if StringUtil.isWeightUnit
    // accepts it, height otherwise.
    String formattedValueString = String.valueOf(Integer.valueOf(value));
    if (StringUtil.isWeightUnit(this, valueUnit)) {
      setWeightText(formattedValueString, valueUnit);
    } else {
      setHeightText(formattedValueString, valueUnit);
    }
  }

  public void setWeightText(String weight, String weightUnit) {
    // The stored unit may be the pound_unit string, which is replaced by pounds_unit for display;
    // getWeightStringArray reverses this when it reads the text back.
    if (weightUnit.equals(getResources().getString(R.string.pound_unit))) {
      weightUnit = getResources().getString(R.string.pounds_unit);
    }
    mWeightText.setText(String.format("%s %s", weight, weightUnit));
  }

  private void initHeight() {
    // Height is shown as stored, without the decimal trimming that is applied to weight.
    setHeightText(mUserSharedPrefManager.getHeight(), mUserSharedPrefManager.getHeightUnit());

    mHeightText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Uses the same "number unit" parsing as the weight row, so setHeightText must keep that
        // format.
        String[] heightStringArray = ((String) mHeightText.getText()).split(" ");
        final String height = heightStringArray[0];
        final String heightUnit = heightStringArray[1];

        NumberAndUnitPickerFragment.newInstance(height, heightUnit).show(getFragmentManager(),
            NumberAndUnitPickerFragment.class.getSimpleName());
      }
    });
  }

  private void setHeightText(String height, String heightUnit) {
    mHeightText.setText(String.format("%s %s", height, heightUnit));
  }

  private void initGender() {
    // Item order matters here: index 0 is "M" and index 1 is "F", and the lower-cased selection is
    // what gets saved and compared.
    mGenderSpinner.setAdapter(new ArrayAdapter(this,
        android.R.layout.simple_spinner_dropdown_item, new String[] {"M", "F"}));

    // The spinner starts on "M", and only a user the application does not report as male is moved
    // to "F".
    if (!ZendetecApplication.isUserMale()) {
      mGenderSpinner.setSelection(1);
    }
  }

  private void initDominantSide() {
    mDominantSideSpinner.setAdapter(new ArrayAdapter(this,
        android.R.layout.simple_spinner_dropdown_item, new String[] {"R", "L"}));

    // Only a stored "l" selects "L"; any other value leaves "R" selected.
    if (mUserSharedPrefManager.getDominantHand().equals("l")) {
      mDominantSideSpinner.setSelection(1);
    }
  }

  /**
   * Sets the default rule for fields that need at least one character, so the error shows only
   * while the field is empty.
   */
  private TextWatcher getTextWatcher(final TextView errorText) {
    final int MIN_CHAR_REQUIREMENT = 1;
    return getTextWatcher(errorText, MIN_CHAR_REQUIREMENT);
  }

  /**
   * Returns a watcher that fades errorText in and out over 500 ms as the text length crosses
   * characterRequirement. With a requirement of 2, lengths 0 and 1 show the row, and a length of 2
   * or more hides it.
   */
  private TextWatcher getTextWatcher(final TextView errorText, final int characterRequirement) {
    return new TextWatcher() {
      // Set while the error row fades out: it still counts as shown, but is on its way to GONE.
      private boolean mIsFadingOut = false;

      @Override
      public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        // The error shows while the text is shorter than the requirement. The visibility checks
        // keep each keystroke from restarting the animation; a row still fading out fades back in.
        if ((errorText.getVisibility() == View.GONE || mIsFadingOut) && editable.length() <=
            characterRequirement - 1) {
          // A row caught mid fade-out keeps its current alpha, so it fades back in from there
          // instead of jumping to transparent.
          if (errorText.getVisibility() == View.GONE) {
            errorText.setAlpha(0f);
          }
          mIsFadingOut = false;
          errorText.setVisibility(View.VISIBLE);
          // The animator keeps its listener between animations, and calls it when this fade-in
          // cancels a running fade-out. Clearing it first stops that fade-out's GONE listener
          // from hiding the row.
          errorText.animate().setListener(null).alpha(1f).setDuration(500);
        } else if (errorText.getVisibility() == View.VISIBLE && editable.length() >=
            characterRequirement) {
          // Marks the row as leaving, so that text which becomes short again can reverse the fade
          // before the row reaches GONE.
          mIsFadingOut = true;
          errorText.animate().alpha(0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
              super.onAnimationEnd(animation);
              // The row stops counting as visible for hasErrorTextVisible only once this runs.
              mIsFadingOut = false;
              errorText.setVisibility(View.GONE);
            }
          });
        }
      }
    };
  }

  @Override
  public void onBackPressed() {

    // Check for changes. If any changes have occurred then show the alert dialog.
    boolean changed = false;
    // Both arrays come from the displayed text, with the weight unit converted back to its stored
    // form, so they can be compared directly with the preferences.
    String[] weightStringArray = getWeightStringArray();
    String[] heightStringArray = getHeightStringArray();

    Log.i("x", mEmailEditText.getText().toString()
    + " " + mUserSharedPrefManager.getEmail()
    + " " + getBirthdayString()
    + " " + mUserSharedPrefManager.getBirthday()
    + " " + weightStringArray[0]
    + " " + mUserSharedPrefManager.getWeight()
    + " " + weightStringArray[1]
    + " " + mUserSharedPrefManager.getWeightUnit()
    + " " + heightStringArray[0]
    + " " + mUserSharedPrefManager.getHeight()
    + " " + mGenderSpinner.getSelectedItem().toString().toLowerCase()
    + " " + mUserSharedPrefManager.getGender()
    + " " + mDominantSideSpinner.getSelectedItem().toString().toLowerCase()
    + " " + mUserSharedPrefManager.getDominantHand());

    // Weight and height are compared as floats within 0.1, because the displayed text can differ
    // from the stored text: a stored "120.0" shown as "120" does not count as a change. Spinner
    // selections are lower-cased first, the same form writeDataToSharedPrefs saves.
    if (!mEmailEditText.getText().toString().equals(mUserSharedPrefManager.getEmail())
      || !mFirstNameEditText.getText().toString().equals(mUserSharedPrefManager.getFirstName())
      || !mLastNameEditText.getText().toString().equals(mUserSharedPrefManager.getLastName())
      || !getBirthdayString().equals(mUserSharedPrefManager.getBirthday())
      || !(Math.abs(Float.parseFloat(weightStringArray[0]) - Float.parseFloat(mUserSharedPrefManager.getWeight())) < 0.1f)
      || !(weightStringArray[1].equals(mUserSharedPrefManager.getWeightUnit()))
      || !(Math.abs(Float.parseFloat(heightStringArray[0]) - Float.parseFloat(mUserSharedPrefManager.getHeight())) < 0.1f)
      || !(heightStringArray[1].equals(mUserSharedPrefManager.getHeightUnit()))
      || !mGenderSpinner.getSelectedItem().toString().toLowerCase().equals(mUserSharedPrefManager.getGender())
      || !mDominantSideSpinner.getSelectedItem().toString().toLowerCase().equals(mUserSharedPrefManager.getDominantHand())) {
      changed = true;
    }

    if (changed) {
      // The dialog's click action finishes without saving anything.
      AlertDialogUtil.showAlertDialog(this, R.string.discard_changes_text, new DialogInterface
          .OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          finish();
        }
      });
    } else {
      finish();
    }
  }

  /**
   * Checks visibility only, so a row still fading out counts as visible until its animation ends.
   */
  private boolean hasErrorTextVisible() {
    return mEmailErrorRow.getVisibility() == View.VISIBLE
        || mFirstNameErrorRow.getVisibility() == View.VISIBLE
        || mLastNameErrorRow.getVisibility() == View.VISIBLE;
  }

  private String[] getWeightStringArray() {
    String[] weightStringArray = mWeightText.getText().toString().split(" ");
    // Converts the display-only pounds_unit back to pound_unit, the inverse of setWeightText.
    // Index 1 must exist, so the text has to keep the "number unit" format.
    if (weightStringArray[1].equals(getString(R.string.pounds_unit))) {
      weightStringArray[1] = getString(R.string.pound_unit);
    }
    return weightStringArray;
  }

  private String[] getHeightStringArray() {
    return mHeightText.getText().toString().split(" ");
  }

  private String getBirthdayString() {
    // Reads the birthday back from the displayed text rather than from mBirthdayCalendar and
    // formats it for the server, so the saved value matches the date shown.
    return CalendarUtil.formatGregorianCalendarForJSON((GregorianCalendar) CalendarUtil
            .getCalendarObjectForEditProfileString(mBirthdayText.getText().toString()));
  }

  private void writeDataToSharedPrefs() {
    String[] weightStringArray = getWeightStringArray();
    String[] heightStringArray = getHeightStringArray();
    // Weight and height are saved from the displayed text, so a trimmed weight such as "120" is
    // written as shown.
    String serverBirthdayString = getBirthdayString();

    // Gender and dominant side are saved lower-cased, matching the comparisons in onBackPressed.
    mUserSharedPrefManager.writeEditProfileData(
      mEmailEditText.getText().toString(),
      mFirstNameEditText.getText().toString(),
      mLastNameEditText.getText().toString(),
      serverBirthdayString,
      weightStringArray[0],
      weightStringArray[1],
      heightStringArray[0],
      heightStringArray[1],
      mGenderSpinner.getSelectedItem().toString().toLowerCase(),
      mDominantSideSpinner.getSelectedItem().toString().toLowerCase());

    ZendetecApplication.setCommonFlags(this);
  }
}
