/*
 * Signs a user in by email and password, then pulls that user's data down before handing over to
 * the launcher. Text watching keeps the login button hidden until the email passes EmailValidator
 * and the password has at least six characters, and it strips spaces from both fields. A
 * successful login starts a chain of requests: credential check, user info, goals, then latest
 * measurements, each started from the previous one's success callback while one shared progress
 * dialog stays up. The dialog is dismissed on an error or when the local broadcast registered in
 * onCreate arrives, which also starts LauncherActivity; the same dialog covers the forgot-password
 * lookup and reset request.
 */
package com.zendetec.aim.ui.registration;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zendetec.aim.R;
import com.zendetec.aim.data.measurements.JSONToDBWriter;
import com.zendetec.aim.data.shared_prefs.UserSharedPreferenceManager;
import com.zendetec.aim.net.volley.MeasurementAPIRequester;
import com.zendetec.aim.net.volley.UserAPIRequester;
import com.zendetec.aim.net.volley.UserAPISubmitter;
import com.zendetec.aim.ui.LauncherActivity;
import com.zendetec.aim.ZendetecApplication;
import com.zendetec.aim.util.FontUtil;
import com.zendetec.aim.util.ToastUtil;

import org.apache.commons.validator.routines.EmailValidator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignInActivity extends Activity implements View.OnClickListener,
    TextWatcher {

  private static final String TAG = SignInActivity.class.getName();

  private TextView mInvalidEmailTextView;
  private Button mLoginButton;
  private EditText mEmailView;
  private EditText mPasswordView;
  /**
   * Holds the most recently shown progress dialog; showSpinner replaces it on each call, and the
   * success, error and broadcast handlers all dismiss it through this field, so it has to be set
   * before any of them runs.
   */
  private ProgressDialog mDialogSpinner;
  /**
   * Created and registered in onCreate and unregistered in onDestroy, so it reacts only while this
   * activity exists.
   */
  private BroadcastReceiver mSignInCompletedReceiver;
  private RelativeLayout mRootContainer;
  private UserSharedPreferenceManager mUserSharedPrefManager;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_sign_in);

    // Init prefs manager
    mUserSharedPrefManager = new UserSharedPreferenceManager(
        getApplicationContext());

    // Init and setup email view
    mEmailView = (EditText) findViewById(R.id.email_address);
    mEmailView.setTypeface(FontUtil.getLatoFont(this));
    mEmailView.addTextChangedListener(this);
    // Focusing the email field clears the invalid-email state that validateEmail may have shown.
    mEmailView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          mInvalidEmailTextView.setVisibility(View.GONE);
          mEmailView.setBackgroundColor(getResources().getColor(
              R.color.dark_grey_background));
        }
      }
    });

    // Init and setup password view
    mPasswordView = (EditText) findViewById(R.id.password);
    mPasswordView.setTypeface(FontUtil.getLatoFont(this));
    mPasswordView.addTextChangedListener(this);
    mPasswordView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // This is so that if the user first touches the password view, instead
        // of the email view, we still validate the email
        validateEmail();
      }
    });
    final TextView showPasswordTextView = (TextView) findViewById(R.id.show_password);
    showPasswordTextView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        validateEmail();
        // Only the exact masked-password input type counts as hidden; any other value, including
        // the visible variation, switches back to masked.
        if (mPasswordView.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
          mPasswordView.setInputType(InputType.TYPE_CLASS_TEXT
              | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
          // Changing the input type can replace the field's typeface, so the Lato font is applied
          // again after each switch.
          mPasswordView.setTypeface(FontUtil
              .getLatoFont(getApplicationContext()));
          showPasswordTextView.setText(getResources().getString(
              R.string.registration_edit_text_password_hide));
        } else {
          mPasswordView.setInputType(InputType.TYPE_CLASS_TEXT
              | InputType.TYPE_TEXT_VARIATION_PASSWORD);
          mPasswordView.setTypeface(FontUtil
              .getLatoFont(getApplicationContext()));
          showPasswordTextView.setText(getResources().getString(
              R.string.registration_edit_text_password_show));
        }
      }
    });

    // Init and setup login button
    mLoginButton = (Button) findViewById(R.id.login_button);
    mLoginButton.setTypeface(FontUtil.getLatoFont(this));
    mLoginButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Checked before login so that no spinner is shown and no request is made without a
        // network.
        if (ZendetecApplication.isNetworkAvailable(getApplicationContext())) {
          login();
        } else {
          Toast noNetworkToast = ToastUtil.createShortToast(
              getApplicationContext(), R.string.toast_no_network);
          noNetworkToast.show();
        }
      }
    });

    mInvalidEmailTextView = (TextView) findViewById(R.id.email_address_invalid_text);
    mRootContainer = (RelativeLayout) findViewById(R.id.root_container);
    mRootContainer.setOnClickListener(this);

    TextView forgotPasswordTextview = (TextView) findViewById(R.id.forgot_password_link);
    forgotPasswordTextview.setPaintFlags(forgotPasswordTextview.getPaintFlags()
        | Paint.UNDERLINE_TEXT_FLAG);
    // Runs when the broadcast this activity listens for arrives; it closes the keyboard and
    // spinner and starts the launcher.
    mSignInCompletedReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        // Hide soft keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mRootContainer.getWindowToken(), 0);
        mDialogSpinner.dismiss();
        Intent launcherActivityIntent = new Intent(getApplicationContext(),
            LauncherActivity.class);
        // NEW_TASK with CLEAR_TASK removes this activity from the back stack, so Back does not
        // return to sign-in.
        launcherActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(launcherActivityIntent);
      }
    };
    initForgotPasswordLink();
    // Registered with the local broadcast manager, so only broadcasts sent through it inside this
    // app reach the receiver.
    LocalBroadcastManager.getInstance(this).registerReceiver(
        mSignInCompletedReceiver,
        new IntentFilter("MUSCLE_MAN_STRINGS_WRITTEN_EVENT"));
  }

  /**
   * Wires the forgot-password link to a two-step flow: ask the server whether the typed email
   * exists, and only if it does send the reset request from requestPasswordReset.
   */
  private void initForgotPasswordLink() {
    final Response.Listener<JSONObject> serverResponseListener = new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject jsonObject) {
        boolean emailExists = false;
        try {
          // Only an "email_exists" value of 1 counts; a missing or non-integer field throws, is
          // printed, and leaves emailExists false, so the user sees the does-not-exist toast.
          if (jsonObject.getInt("email_exists") == 1) {
            emailExists = true;
          } else {
            emailExists = false;
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
        if (emailExists) {
          // The spinner stays up on this path because requestPasswordReset's own listeners dismiss
          // it.
          requestPasswordReset();
        } else {
          ToastUtil.createShortToast(getApplicationContext(),
              R.string.forgot_password_email_does_not_exist).show();
          mDialogSpinner.dismiss();
        }
      }
    };
    final Response.ErrorListener serverErrorListener = new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError volleyError) {
        ToastUtil.createShortToast(getApplicationContext(),
            R.string.network_error).show();
        mDialogSpinner.dismiss();
      }
    };
    findViewById(R.id.forgot_password_link).setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // Only emptiness is checked here; the text is not run through EmailValidator before
            // the lookup.
            if (mEmailView.getText().length() > 0) {
              showSpinner();
              UserAPIRequester.getEmailExistence(getApplicationContext(),
                  mEmailView.getText().toString(), serverResponseListener,
                  serverErrorListener);
            } else {
              ToastUtil.createShortToast(getApplicationContext(),
                  R.string.forgot_password_email_not_entered).show();
            }
          }
        });
  }

  /**
   * Sends the reset for whatever the email field holds when the existence answer arrives, and
   * dismisses the spinner on either outcome.
   */
  private void requestPasswordReset() {
    final Response.Listener<JSONObject> serverResponseListener = new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject jsonObject) {
        ToastUtil.createShortToast(getApplicationContext(),
            R.string.forgot_password_email_sent).show();
        mDialogSpinner.dismiss();
      }
    };
    final Response.ErrorListener serverErrorListener = new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError volleyError) {
        ToastUtil.createShortToast(getApplicationContext(),
            R.string.network_error).show();
        mDialogSpinner.dismiss();
      }
    };
    UserAPISubmitter.resetUserPassword(getApplicationContext(), mEmailView
        .getText().toString(), serverResponseListener, serverErrorListener);
  }

  private void showSpinner() {
    // Shows a dialog with null title and message, then swaps in a layout with no background and
    // tints its spinner, so only a coloured spinner appears on screen.
    mDialogSpinner = ProgressDialog.show(SignInActivity.this, null, null);
    mDialogSpinner.getWindow().setBackgroundDrawable(
        new ColorDrawable(Color.TRANSPARENT));
    mDialogSpinner.setContentView(R.layout.progress_dialog_with_no_background);
    ((ProgressBar) (mDialogSpinner.findViewById(R.id.spinner)))
        .getIndeterminateDrawable().setColorFilter(
            getResources().getColor(R.color.zendetec_green),
            PorterDuff.Mode.MULTIPLY);
  }

  /**
   * Starts the sign-in chain; the spinner shown here is dismissed by whichever step fails, or by
   * the broadcast receiver once the chain completes.
   */
  private void login() {
    showSpinner();
    final Response.Listener<JSONObject> serverResponseListener = new Response.Listener<JSONObject>() {

      @Override
      public void onResponse(JSONObject response) {

        // A response holding exactly one key is treated as rejected credentials; any other size is
        // taken as success and must carry the user's "id" as a string.
        if (response.length() == 1) {
          mDialogSpinner.dismiss();
          Toast toast = Toast.makeText(getApplicationContext(),
              "Invalid credentials", Toast.LENGTH_SHORT);
          toast.show();
        } else {
          try {
            saveIDAndGetUserInfo((String) response.get("id"));
          } catch (JSONException e) {
            // After a JSON error here the spinner stays up and no later step runs.
            Log.e(TAG, "JSON EXCEPTION while trying to login");
          }
        }
      }
    };

    final Response.ErrorListener serverErrorListener = new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError volleyError) {
        mDialogSpinner.dismiss();
        Toast toast = Toast.makeText(getApplicationContext(), "Network error",
            Toast.LENGTH_SHORT);
        toast.show();
      }
    };

    UserAPIRequester.getEmailPasswordMatch(this, mEmailView.getText()
        .toString(), mPasswordView.getText().toString(),
        serverResponseListener, serverErrorListener);
  }

  /**
   * Stores the ID before asking for the user's details, so the ID is saved even if the info
   * request then fails.
   */
  private void saveIDAndGetUserInfo(final String userID) {
    mUserSharedPrefManager.writeUserID(userID);
    // Make server request to get user details to save locally
    final Response.Listener<JSONObject> serverResponseListener = new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject jsonObject) {
        // Write login details to shared prefs
        mUserSharedPrefManager.writeLoginJsonToPrefs(getApplicationContext(),
            jsonObject);
        // Goals are requested only after the login details have been written.
        getUserGoals(userID);
      }
    };

    final Response.ErrorListener serverErrorListener = new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError volleyError) {
        mDialogSpinner.dismiss();
        Toast toast = Toast.makeText(getApplicationContext(), "Network error",
            Toast.LENGTH_SHORT);
        toast.show();
      }
    };

    UserAPIRequester.getUserInfo(getApplicationContext(), userID,
        serverResponseListener, serverErrorListener);
  }

  /**
   * Saves the returned goals into settings, then moves on to the measurements step.
   */
  private void getUserGoals(String userID) {
    UserAPIRequester.getUserGoals(getApplicationContext(), userID,
        new Response.Listener<JSONObject>() {

          @Override
          public void onResponse(JSONObject response) {
            mUserSharedPrefManager.goalToSettings(response);
            fetchLatestMeasurementsAndWriteToDisk();
          }
        }, new Response.ErrorListener() {

          @Override
          public void onErrorResponse(VolleyError error) {
            mDialogSpinner.dismiss();
            Toast toast = Toast.makeText(getApplicationContext(),
                "Network error", Toast.LENGTH_SHORT);
            toast.show();
            // Attempt to move to the next stage
            fetchLatestMeasurementsAndWriteToDisk();
          }
        });
  }

  /**
   * The success path writes the measurements to the database and does not dismiss the spinner
   * itself; that is left to the broadcast receiver.
   */
  private void fetchLatestMeasurementsAndWriteToDisk() {
    final Response.Listener<JSONArray> serverResponseListener = new Response.Listener<JSONArray>() {
      @Override
      public void onResponse(JSONArray jsonArray) {
        JSONToDBWriter jsonToDBWriter = new JSONToDBWriter(
            getApplicationContext());
        jsonToDBWriter.writeMeasurementsJsonToDB(jsonArray);
      }
    };

    final Response.ErrorListener serverErrorListener = new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError volleyError) {
        mDialogSpinner.dismiss();
        Toast toast = Toast.makeText(getApplicationContext(), "Network error",
            Toast.LENGTH_SHORT);
        toast.show();
      }
    };

    MeasurementAPIRequester.getLatestMeasurements(getApplicationContext(),
        serverResponseListener, serverErrorListener);
  }

  @Override
  public void onClick(View view) {
    // Only the root container registers this activity as its click listener, so a tap on the empty
    // background validates the email.
    if (view.getId() == mRootContainer.getId()) {
      validateEmail();
    }
  }

  /**
   * With a valid email, focus moves to the password field. Otherwise the password field is made
   * unfocusable in touch mode and focus is parked on the root container, which is made focusable
   * just long enough to take it, so the email field loses focus and the error text shows until the
   * email field is focused again.
   */
  private void validateEmail() {
    if (isEmailValid()) {
      mPasswordView.setFocusableInTouchMode(true);
      mPasswordView.requestFocus();
    } else {
      mPasswordView.setFocusableInTouchMode(false);
      mRootContainer.setFocusableInTouchMode(true);
      mRootContainer.requestFocus();
      mRootContainer.setFocusableInTouchMode(false);
      mInvalidEmailTextView.setVisibility(View.VISIBLE);
    }
  }

  private boolean isEmailValid() {
    return EmailValidator.getInstance().isValid(mEmailView.getText().toString());
  }

  private boolean isPasswordValid() {
    // At least six characters: "abcde" fails, "abcdef" passes.
    return mPasswordView.getText().length() >= 6;
  }

  @Override
  public void beforeTextChanged(CharSequence charSequence, int i, int i2,
      int i3) {
    // Do nothing
  }

  @Override
  public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    // Do nothing
  }

  @Override
  public void afterTextChanged(Editable editable) {
    // Strip typed spaces; otherwise show the login button only when input is valid
    int firstSpaceIndex = editable.toString().indexOf(' ');
    // Deleting a character edits the Editable, which runs this watcher again, so spaces go one per
    // pass: "a b c" becomes "ab c", then "abc", and only the final pass with no space left updates
    // the button.
    if (firstSpaceIndex > -1) {
      editable.delete(firstSpaceIndex,
          firstSpaceIndex + 1);
    } else if (isEmailValid() && isPasswordValid()) {
      mLoginButton.setVisibility(View.VISIBLE);
    } else {
      mLoginButton.setVisibility(View.GONE);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The dialog exists only if showSpinner ran at least once; dismissing it here keeps it from
    // outliving the activity's window.
    if (mDialogSpinner != null) {
      mDialogSpinner.dismiss();
    }
    LocalBroadcastManager.getInstance(this).unregisterReceiver(
        mSignInCompletedReceiver);
  }

}
