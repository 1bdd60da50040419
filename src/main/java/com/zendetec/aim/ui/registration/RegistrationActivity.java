/*
 * The question fragments call back the listener methods here. Each method stores its answer
 * through UserSharedPreferenceManager and swaps the next fragment into one container, so the order
 * of the questions lives in these methods. The last callback sets common flags and posts the
 * stored profile plus the password to UserAPISubmitter.createUser. On success the returned id and
 * the registered flag are saved before the task restarts.
 */
package com.zendetec.aim.ui.registration;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zendetec.aim.R;
import com.zendetec.aim.ZendetecApplication;
import com.zendetec.aim.data.shared_prefs.ConfigurationSharedPreferenceManager;
import com.zendetec.aim.data.shared_prefs.UserSharedPreferenceManager;
import com.zendetec.aim.net.volley.UserAPISubmitter;
import com.zendetec.aim.ui.LauncherActivity;
import com.zendetec.aim.util.ToastUtil;

import java.util.HashMap;

import org.apache.commons.validator.routines.EmailValidator;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates an account: name, e-mail and password first, then the registration questions one page
 * at a time. Each answer but the password is stored in the user preferences, and the account is
 * sent to the server after the last one; the launcher then takes over.
 */
public class RegistrationActivity extends Activity implements GenderSelectionFragment.OnGenderSelectedListener,
        BirthdayEntryFragment.OnBirthdayEnteredListener, HeightSelectionFragment.OnHeightSelectedListener,
        WeightEntryFragment.OnWeightEntryListener, DominantHandSelectionFragment.OnDominantHandSelectedListener {

    private UserSharedPreferenceManager mUserSharedPreferenceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        mUserSharedPreferenceManager = new UserSharedPreferenceManager(this);

        findViewById(R.id.account_continue_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = text(R.id.email_edit_text);
                String password = text(R.id.password_edit_text);
                // An invalid e-mail or a password under 6 characters after trimming shows the same
                // message and stops. For example, a 5-character password is refused even with a
                // valid address.
                if (!EmailValidator.getInstance().isValid(email) || password.length() < 6) {
                    findViewById(R.id.email_address_invalid_text).setVisibility(View.VISIBLE);
                    return;
                }
                mUserSharedPreferenceManager.writeName(text(R.id.first_name_edit_text), text(R.id.last_name_edit_text));
                mUserSharedPreferenceManager.writeCredentials(email, password);
                // The form is only hidden before the first question fragment is shown.
                findViewById(R.id.account_form).setVisibility(View.GONE);
                show(new GenderSelectionFragment());
            }
        });
    }

    /**
     * Returns the trimmed text of an EditText; the id must name an EditText or the cast fails.
     */
    private String text(int editTextID) {
        return ((EditText) findViewById(editTextID)).getText().toString().trim();
    }

    private void show(Fragment fragment) {
        // replace drops the previous question, and nothing is added to the back stack, so back
        // leaves the activity instead of returning to an earlier question.
        getFragmentManager().beginTransaction().replace(R.id.registration_root_container, fragment).commit();
    }

    @Override
    public void onGenderSelected(String gender) {
        mUserSharedPreferenceManager.writeGender(gender);
        show(new BirthdayEntryFragment());
    }

    @Override
    public void onBirthdayEntered(String birthdayInfo) {
        mUserSharedPreferenceManager.writeBirthday(birthdayInfo);
        show(new HeightSelectionFragment());
    }

    @Override
    public void onHeightSelected(String heightInInches, String heightUnit) {
        // Both values are stored as the fragment gives them.
        mUserSharedPreferenceManager.writeHeight(heightInInches, heightUnit);
        show(new WeightEntryFragment());
    }

    @Override
    public void onWeightEntered(String weight, String weightAbbreviation) {
        mUserSharedPreferenceManager.writeWeight(weight, weightAbbreviation);
        show(new DominantHandSelectionFragment());
    }

    @Override
    public void onDominantHandSelected(String hand) {
        mUserSharedPreferenceManager.writeDominantHand(hand);
        // Common flags are set before the request is sent, whether or not it later succeeds.
        ZendetecApplication.setCommonFlags(this);
        createAccount();
    }

    private void createAccount() {
        // The password is read from its field, which stays in the hidden account form
        HashMap<String, String> account = mUserSharedPreferenceManager.getUserProfileMap();
        // Added to the profile map under the name of the password preference key.
        account.put(getString(R.string.user_preference_password), text(R.id.password_edit_text));
        UserAPISubmitter.createUser(getApplicationContext(), account, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject user) {
                try {
                    // The server's id is stored first. A response without a string id shows a
                    // network error and leaves the user unregistered.
                    mUserSharedPreferenceManager.writeUserID(user.getString("id"));
                } catch (JSONException e) {
                    ToastUtil.createShortToast(getApplicationContext(), R.string.network_error).show();
                    return;
                }
                // The user ID and this flag are exactly what LauncherActivity checks, so the
                // launcher now moves on to pairing.
                new ConfigurationSharedPreferenceManager(getApplicationContext()).writeIfUserIsRegistered(true);
                Intent launcherIntent = new Intent(getApplicationContext(), LauncherActivity.class);
                // NEW_TASK together with CLEAR_TASK drops the registration screens, so the
                // launcher starts in a fresh task.
                launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(launcherIntent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On failure the user stays on the last question with a toast, and nothing from
                // the server is stored.
                ToastUtil.createShortToast(getApplicationContext(), R.string.network_error).show();
            }
        });
    }
}
