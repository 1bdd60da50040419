/*
 * Keeps the signed-in user's profile, device firmware versions, location, goal schedule and app
 * flags in one private SharedPreferences file whose name comes from a string resource. Most keys
 * also come from string resources, and writeLoginJsonToPrefs reads a login JSON response using
 * those same strings as field names, so a server field and its stored key must match. Flags about
 * mandatory updates and info dialogs live in one int bitmask: writeFeatureReleaseBit only ORs bits
 * in and the shouldShow methods test them. Writes that also change app-wide state call the
 * application class's setCommonFlags after the values are applied, so it reads the new values.
 */
package com.zendetec.aim.data.shared_prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.Address;
import android.util.Log;

import com.zendetec.aim.R;
import com.zendetec.aim.ZendetecApplication;
import com.zendetec.aim.analytics.Analytics;
import com.zendetec.aim.bluetooth.AimCipherGenerator;
import com.zendetec.aim.bluetooth.AimDeviceInfo;
import com.zendetec.aim.bluetooth.ChiselDeviceInfo;
import com.zendetec.aim.data.server_writers.AndroidInfoWriter;
import com.zendetec.aim.util.ByteUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every getter returns a default instead of null when a key is absent, mostly "" for strings.
 */
public class UserSharedPreferenceManager extends BaseSharedPreferenceManager {
    private static final String TAG = UserSharedPreferenceManager.class.getSimpleName();

    /**
     * Preference key names, loaded once in the constructor; the JSON login parser reuses several
     * of them as field names.
     */
    private String mUserIDKey;
    private String mFirstNameKey;
    private String mLastNameKey;
    private String mEmailKey;
    private String mDobKey;
    private String mWeightKey;
    private String mWeightUnitKey;
    private String mHeightKey;
    private String mHeightUnitKey;
    private String mGenderKey;
    private String mDominantSideKey;
    private String mPasswordKey;
    private String mProfileNumber;
    private String mPin;
    private String mDSPicVersion;
    private String mSecondaryDSPicVersion;
    private String mBTModuleVersion;
    private String mLatestSource;
    private String mLatestSourceDesc;
    private String mCountryKey;
    private String mStateKey;
    private String mCityKey;
    private String mOnboardingKey;
    private String mLatestZendetecDeviceKey;
    private String mNeedsSecondMDU;
    private String mContinuousKey;
    private String mScaleMQKey;
    private String mGenderOverrideKey;
    private String mCountdownKey;

    public static final String MALE = "m";
    public static final String FEMALE = "f";
    public static final String DOMINANT_HAND_RIGHT = "r";
    public static final String DOMINANT_HAND_LEFT = "l";

    //Feature release bit marking that the mandatory data update was handled
    public static int MANDATORY_DATA_UPDATE_RELEASE_BIT = 4;

    //Feature release bit marking that the mandatory firmware update was handled
    public static int MANDATORY_FIRMWARE_UPDATE_RELEASE_BIT = 8;

    //Feature release bit marking that the release changes info was shown
    public static int INFO_DIALOG_RELEASE_BIT = 16;


    public UserSharedPreferenceManager(Context context) {
        super(context);

        Resources res = context.getResources();
        mUserIDKey = res.getString(R.string.user_preference_id);
        mFirstNameKey = res.getString(R.string.user_preference_first_name);
        mLastNameKey = res.getString(R.string.user_preference_last_name);
        mEmailKey = res.getString(R.string.user_preference_email);
        mDobKey = res.getString(R.string.user_preference_date_of_birth);
        mWeightKey = res.getString(R.string.user_preference_weight);
        mWeightUnitKey = res.getString(R.string.user_preference_weight_unit);
        mHeightKey = res.getString(R.string.user_preference_height);
        mHeightUnitKey = res.getString(R.string.user_preference_height_unit);
        mGenderKey = res.getString(R.string.user_preference_gender);
        mDominantSideKey = res.getString(R.string.user_preference_dominant_hand);
        mPasswordKey = res.getString(R.string.user_preference_password);
        mProfileNumber = res.getString(R.string.user_preference_profile_number);
        mPin = res.getString(R.string.user_preference_pin);
        mDSPicVersion = res.getString(R.string.user_preference_main_dspic_version);
        mSecondaryDSPicVersion = res.getString(R.string.user_preference_secondary_dspic_version);
        mBTModuleVersion = res.getString(R.string.user_preference_btmodule_version);
        mLatestSource = res.getString(R.string.user_preference_latest_source);
        mLatestSourceDesc = res.getString(R.string.user_preference_latest_source_desc);
        mCountryKey = res.getString(R.string.user_preference_country);
        mStateKey = res.getString(R.string.user_preference_state);
        mCityKey = res.getString(R.string.user_preference_city);

        // These keys are literal strings rather than resources, so login JSON must carry the
        // onboarding and device-type fields under exactly these names.
        mOnboardingKey = "finished_onboarding";

        mLatestZendetecDeviceKey = "latest_zendetec_device_type";

        mNeedsSecondMDU = "mdu_hack";

        mContinuousKey = "continuous_mode";

        mScaleMQKey = "scale_mq";

        mGenderOverrideKey = "gender_override";

        mCountdownKey = "countdown";
    }

    public void writeName(String firstName, String lastName) {
        writeDataToSharedPrefs(mFirstNameKey, firstName);
        writeDataToSharedPrefs(mLastNameKey, lastName);
    }

    public String getFirstName() {
        return getSharedPreference().getString(mFirstNameKey, "");
    }

    public String getLastName() {
        return getSharedPreference().getString(mLastNameKey, "");
    }

    public void writeBirthday(String birthday) {
        writeDataToSharedPrefs(mDobKey, birthday);
    }

    public String getBirthday() {
        return getSharedPreference().getString(mDobKey, "");
    }

    public void writeWeight(String weight, String weightUnit) {
        writeDataToSharedPrefs(mWeightKey, weight);
        writeDataToSharedPrefs(mWeightUnitKey, weightUnit);
    }

    public String getWeight() {
        return getSharedPreference().getString(mWeightKey, "");
    }

    public String getWeightUnit() {
        return getSharedPreference().getString(mWeightUnitKey, "");
    }

    public void writeGender(String gender) {
        writeDataToSharedPrefs(mGenderKey, gender);
    }

    public String getGender() {
        return getSharedPreference().getString(mGenderKey, "");
    }

    public void writeHeight(String height, String heightUnit) {
        writeDataToSharedPrefs(mHeightKey, height);
        writeDataToSharedPrefs(mHeightUnitKey, heightUnit);
    }

    public String getHeight() {
        return getSharedPreference().getString(mHeightKey, "");
    }

    public String getHeightUnit() {
        return getSharedPreference().getString(mHeightUnitKey, "");
    }

    public void writeDominantHand(String hand) {
        writeDataToSharedPrefs(mDominantSideKey, hand);
    }

    public String getDominantHand() {
        return getSharedPreference().getString(mDominantSideKey, "");
    }

    // The password isn't kept on the phone: it goes to the server with a new account only
    public void writeCredentials(String email, String password) {
        // Only the email is stored; the password argument is not written to any key here.
        writeDataToSharedPrefs(mEmailKey, email);
    }

    public String getEmail() {
        return getSharedPreference().getString(mEmailKey, "");
    }

    public String getPassword() {
        return getSharedPreference().getString(mPasswordKey, "");
    }

    public void writeUserID(String id) {
        writeDataToSharedPrefs(mUserIDKey, id);
        // Passes the same id to Analytics, so the analytics user id follows the stored one.
        Analytics.setUserId(id);
    }

    public String getUserID() {
        return getSharedPreference().getString(mUserIDKey, "");
    }

    public void writeProfileNumber(int profileNumber) {
        writeDataToSharedPrefs(mProfileNumber, profileNumber);
    }

    public int getProfileNumber() {
        // Returns 0 when no profile number has been written, the same value login stores when the
        // response has a pin but no profile.
        return getSharedPreference().getInt(mProfileNumber, 0);
    }

    public void writePin(String pin) {
        writeDataToSharedPrefs(mPin,pin);
    }

    public String getPin() {
        return getSharedPreference().getString(mPin, "");
    }

    public void writeAimDeviceInfo(AimDeviceInfo aimDeviceInfo) {
        // One editor for all three keys, so the versions are applied together rather than one at a
        // time.
        SharedPreferences.Editor editor = getSharedPreference().edit();
        editor.putString(mDSPicVersion, ByteUtil.intArrayToVersionString(aimDeviceInfo.getDspicVersion()));
        // The bootloader version goes under the secondary dsPIC key, which is the key
        // getBootloaderVersion reads.
        editor.putString(mSecondaryDSPicVersion, ByteUtil.intArrayToVersionString(aimDeviceInfo.getBootloaderVersion()));
        editor.putString(mBTModuleVersion, ByteUtil.intArrayToVersionString(aimDeviceInfo.getBluetoothVersion()));
        editor.apply();
    }

    public void writeChiselDeviceInfo(ChiselDeviceInfo chiselDeviceInfo) {
        SharedPreferences.Editor editor = getSharedPreference().edit();

        editor.putString(mDSPicVersion, chiselDeviceInfo.getFirmwareVersion());
        // The revision number is stored as a string under the secondary key, so for this device
        // getBootloaderVersion returns the revision.
        editor.putString(mSecondaryDSPicVersion, String.valueOf(chiselDeviceInfo.getRevisionNumber()));

        editor.apply();
    }

    public String getDSPicVersion() {
        return getSharedPreference().getString(mDSPicVersion, "");
    }

    public String getBootloaderVersion() {
        return getSharedPreference().getString(mSecondaryDSPicVersion, "");
    }

    public String getBTModuleVersion() {
        return getSharedPreference().getString(mBTModuleVersion, "");
    }

    public void writeLatestSource() {
        // Stores the fixed value "a"; getUserProfileMap replaces this entry in its returned map
        // with the value from AndroidInfoWriter.
        writeDataToSharedPrefs(mLatestSource, "a");
    }

    public void writeLocation(Address location) {
        // Country, admin area and locality are applied together in one editor, so a reader never
        // sees a mix of old and new location parts.
        SharedPreferences.Editor editor = getSharedPreference().edit();
        editor.putString(mCountryKey, location.getCountryName());
        editor.putString(mStateKey, location.getAdminArea());
        editor.putString(mCityKey, location.getLocality());
        editor.apply();
    }

    public String getCountry() {
        return getSharedPreference().getString(mCountryKey, "");
    }

    public String getState() {
        return getSharedPreference().getString(mStateKey, "");
    }

    public String getCity() {
        return getSharedPreference().getString(mCityKey, "");
    }

    public void writeFinishedOnboarding(boolean finishedOnboarding) {
        writeDataToSharedPrefs(mOnboardingKey, finishedOnboarding);
    }

    public boolean getFinishedOnboarding() {
        return getSharedPreference().getBoolean(mOnboardingKey, false);
    }

    public void writeContinuousMode(boolean continuousMode) {
        writeDataToSharedPrefs(mContinuousKey, continuousMode);
    }

    public boolean getContinuousMode() {
        // Falls back to the current static flag on the application class when the user has never
        // set this option.
        return getSharedPreference().getBoolean(mContinuousKey, ZendetecApplication.continuousMode);
    }

    public void writeScaleMQ(boolean scaleMQ) {
        writeDataToSharedPrefs(mScaleMQKey, scaleMQ);
    }

    public boolean getScaleMQ() {
        return getSharedPreference().getBoolean(mScaleMQKey, ZendetecApplication.scaleMQ);
    }

    public void writeGenderOverride(boolean genderOverride) {
        writeDataToSharedPrefs(mGenderOverrideKey, genderOverride);
    }

    public boolean getGenderOverride() {
        return getSharedPreference().getBoolean(mGenderOverrideKey, ZendetecApplication.genderOverride);
    }

    public void writeUserSelectedDevice(String device) {
        writeDataToSharedPrefs(mLatestZendetecDeviceKey, device);
        // Called after the write so the application class's shared flags are recomputed from the
        // newly selected device.
        ZendetecApplication.setCommonFlags(mContext);
    }

    public String getUserSelectedDevice() {
        // Defaults to "aim" when no device type has been stored.
        return getSharedPreference().getString(mLatestZendetecDeviceKey, "aim");
    }

    /**
     * Turns a goal JSON into four string preferences; when the entries array is empty or any read
     * throws, all four are set to "-1" instead.
     */
    public void goalToSettings(JSONObject json) {
        boolean gotIt = false;
        SharedPreferences.Editor editor = getSharedPreference().edit();
        try {
            if (json.getJSONArray("entries").length() > 0) {
                // We've got it
                editor.putString("goalPlan", Integer.toString(json.getInt("plan")));

                int days = 0;
                // Builds a bitmask with one bit per listed day; entries with day 1 and day 3 give
                // 2 | 8 = 10.
                for (int i = 0; i < json.getJSONArray("entries").length(); i++) {
                    int day = ((JSONObject) json.getJSONArray("entries").get(i)).getInt("day");
                    days |= 1 << day;
                }
                editor.putString("goalDays", String.valueOf(days));

                // Get the time and timezone from the first entry
                JSONObject row = (JSONObject) json.getJSONArray("entries").get(0);
                // Time and timezone come from the first entry only, so later entries contribute
                // only their day bits.
                editor.putString("goalTime", Integer.toString(row.getInt("time")));
                editor.putString("goalTimezone", Integer.toString(row.getInt("timezone")));

                gotIt = true;
            }
        } catch (Exception e) {
            Log.i("UserSharedPref...", "writeGoal " + e.toString());
        }

        // Reached on an exception after goalPlan was already put, so the "-1" values overwrite any
        // partial puts in the same editor before apply.
        if (!gotIt) {
            editor.putString("goalPlan", "-1");
            editor.putString("goalTime", "-1");
            editor.putString("goalDays", "-1");
            editor.putString("goalTimezone", "-1");
        }

        editor.apply();
    }

    public void writeGoal(int plan) {
        SharedPreferences.Editor editor = getSharedPreference().edit();
        editor.putString("goalPlan", Integer.toString(plan));
        editor.apply();
    }

    public int readGoalPlan() {
        // Goal values are stored as strings, so they are parsed here; an unset plan gives -1.
        return Integer.parseInt(getSharedPreference().getString("goalPlan", "-1"));
    }

    public void writeCountdown(long countdown) {
        SharedPreferences.Editor editor = getSharedPreference().edit();
        editor.putString(mCountdownKey, Long.toString(countdown));
        editor.apply();
    }

    public long readCountdown() {
        // Stored as a string and parsed back; -1 means no countdown was written.
        return Long.parseLong(getSharedPreference().getString(mCountdownKey, "-1"));
    }

    /**
     * Copies the login response into preferences; all editor puts reach storage only at the single
     * apply near the end.
     */
    public void writeLoginJsonToPrefs(Context context, JSONObject jsonObject) {

        SharedPreferences.Editor editor = getSharedPreference().edit();

        // A missing field makes get throw JSONException, which skips apply, so none of the
        // editor's values are saved; writes done through other managers or writeFeatureReleaseBit
        // before that point are kept.
        try {
            editor.putString(mFirstNameKey, (String) jsonObject.get(mFirstNameKey));
            editor.putString(mLastNameKey, (String) jsonObject.get(mLastNameKey));
            editor.putString(mEmailKey, (String) jsonObject.get(mEmailKey));
            editor.putString(mDobKey, (String) jsonObject.get(mDobKey));
            editor.putString(mDominantSideKey, (String) jsonObject.get(mDominantSideKey));
            // Weight and height go through String.valueOf, so a numeric JSON value is stored as
            // its text; for example 70 becomes "70".
            editor.putString(mWeightKey, String.valueOf(jsonObject.get(mWeightKey)));
            editor.putString(mWeightUnitKey, (String) jsonObject.get(mWeightUnitKey));
            editor.putString(mHeightKey, String.valueOf(jsonObject.get(mHeightKey)));
            editor.putString(mHeightUnitKey, (String) jsonObject.get(mHeightUnitKey));
            editor.putString(mGenderKey, (String) jsonObject.get(mGenderKey));

            /*
            Checking if value of key exists or not because if not equal to
            String, returns ClassCastException
             */
            if (!jsonObject.isNull(mDSPicVersion)) {
                // The firmware versions are replaced only when the main version is a non-empty
                // string; an empty string keeps the versions already stored.
                String vers = (String) jsonObject.get(mDSPicVersion);
                if (vers.length() > 0) {
                    editor.putString(mDSPicVersion, vers);
                    editor.putString(mSecondaryDSPicVersion, (String) jsonObject.get(mSecondaryDSPicVersion));
                    editor.putString(mBTModuleVersion, (String) jsonObject.get(mBTModuleVersion));
                }
            }

            // Create the shared preference manager
            ConfigurationSharedPreferenceManager configSharedPrefManager = new ConfigurationSharedPreferenceManager(mContext);

            // A pin in the response means a paired device; its absence clears the paired flag but
            // leaves any previously stored pin and profile number untouched.
            if (!jsonObject.isNull("pin")) {
                // Save the pin
                String pin = (String) jsonObject.get("pin");
                editor.putString(mPin, pin);

                // Save the device address
                String deviceAddress = String.valueOf(jsonObject.get("peripheral_uuid"));
                // Only an address of exactly 17 characters leads to a cipher being computed from
                // the pin and stored with the address.
                if (deviceAddress.length() == 17) {
                    // Save the cipher
                    AimCipherGenerator aimCipherGenerator = new AimCipherGenerator(pin);
                    BluetoothSharedPreferenceManager bTSharedPrefManager = new BluetoothSharedPreferenceManager(context);
                    bTSharedPrefManager.writeCipherAndAddress(aimCipherGenerator.computeCipher(), deviceAddress);
                }

                if (!jsonObject.isNull("profile")) {
                    // The profile arrives as a string and is stored as an int; a non-numeric
                    // string makes Integer.valueOf throw NumberFormatException.
                    editor.putInt(mProfileNumber, Integer.valueOf((String) jsonObject.get("profile")));
                } else {
                    editor.putInt(mProfileNumber, 0);
                }

                // Pin exists, so set configuration to true
                configSharedPrefManager.writeIsBluetoothDevicePaired(true);
            } else {
                // Pin doesn't exist, so set configuration to false
                configSharedPrefManager.writeIsBluetoothDevicePaired(false);
            }

            // This flag can only be set to true here; a false value leaves the stored
            // configuration flag as it was.
            boolean hasFinishedInitialFirmwareUpdate = (Boolean) jsonObject.get("finished_mandatory_firmware_upgrade");
            if (hasFinishedInitialFirmwareUpdate) {
                configSharedPrefManager.writeIfIsInitialFirmwareUpdateDone(true);
            }

            // Write location data if it exists
            if (!jsonObject.isNull(mCountryKey)) {
                // Presence of country decides for all three location fields, so state and city
                // must also be present when country is.
                editor.putString(mCountryKey, (String) jsonObject.get(mCountryKey));
                editor.putString(mStateKey, (String) jsonObject.get(mStateKey));
                editor.putString(mCityKey, (String) jsonObject.get(mCityKey));
            }

            // Write the boolean if the user onboarded
            editor.putBoolean(mOnboardingKey, (Boolean) jsonObject.get(mOnboardingKey));

            // Write the latest chosen device if it is returned
            if (!jsonObject.isNull(mLatestZendetecDeviceKey)) {
                // Lower-cased before storing and comparing, so "Chisel" from the server matches
                // the "chisel" check below.
                String deviceType = ((String) jsonObject.get(mLatestZendetecDeviceKey)).toLowerCase();
                editor.putString(mLatestZendetecDeviceKey, deviceType);

                // For chisel, mark the mandatory data and firmware update bits as set
                if (deviceType.equals("chisel")) {
                    // For this device the data and firmware update bits are ORed in directly: 4 |
                    // 8 = 12, so with 16 already stored the result is 28, and the response's
                    // release value is not read.
                    writeFeatureReleaseBit(MANDATORY_DATA_UPDATE_RELEASE_BIT | MANDATORY_FIRMWARE_UPDATE_RELEASE_BIT);
                } else {
                    // Write new release bit
                    writeFeatureReleaseBit((Integer) jsonObject.get(mContext.getString(R.string.user_preference_feature_release)));
                }
            } else {
                // No device type returned, so write the release bit from the response
                writeFeatureReleaseBit((Integer) jsonObject.get(mContext.getString(R.string.user_preference_feature_release)));
            }

            // Login clears the second-MDU flag, so after login the data update dialog depends only
            // on the release bit.
            editor.putBoolean(mNeedsSecondMDU, false);

            editor.apply();


            // Runs after apply because apply updates the in-memory preferences at once, so
            // setCommonFlags sees the values just written.
            ZendetecApplication.setCommonFlags(mContext);


        } catch (JSONException e) {
            Log.e(TAG, "JSON Exception when writing user data to shared prefs");
        }
    }

    /*
    Adds the given bits to the stored feature release bits
     */
    public void writeFeatureReleaseBit(int newReleaseFeature) {
        // Bits are only ever added here, never cleared; writing 8 over a stored 20 gives 28.
        int existingBit = getFeatureReleaseBit();

        // Use a bitwise OR to add the new bits to the existing value
        int newBit = newReleaseFeature | existingBit;

        // Write the new bit
        writeDataToSharedPrefs(mContext.getString(R.string.user_preference_feature_release), newBit);
    }

    public int getFeatureReleaseBit() {
        int releaseBit;
        try {
            // A stored value of another type throws ClassCastException and is read as 0; the next
            // writeFeatureReleaseBit then stores an int under the key.
            releaseBit = getSharedPreference().getInt(mContext.getString(R.string.user_preference_feature_release), 0);
        } catch (ClassCastException e) {
            // Stored value isn't an int, so set to zero
            releaseBit = 0;
        }

        return releaseBit;
    }

    /*
   Checks if the mandatory data update bit is set, if it is return false unless a second mandatory data update is needed
    */
    public boolean shouldShowMandatoryDataUpdateDialog() {
        // If the bit isn't set, we should show the dialog
        return (getFeatureReleaseBit() & MANDATORY_DATA_UPDATE_RELEASE_BIT) == 0 || getNeedSecondMDU();
    }

    /*
   Checks if the mandatory firmware update bit is set, if it is return false
    */
    public boolean shouldShowMandatoryFirmwareUpdateDialog() {
        // If the bit isn't set, we should show the dialog
        return (getFeatureReleaseBit() & MANDATORY_FIRMWARE_UPDATE_RELEASE_BIT) == 0;
    }


    /*
    Checks whether to show the Changes to Zendetec Dialog to a user
     */
    public boolean shouldShowChangesDialog() {
        // If the bit isn't set, we should show the dialog
        return (getFeatureReleaseBit() & INFO_DIALOG_RELEASE_BIT) == 0;
    }

    public void writeNeedSecondMDUShown() {
        // Clearing this flag leaves only the data update release bit to decide whether the dialog
        // shows.
        writeDataToSharedPrefs(mNeedsSecondMDU, false);
    }

    public boolean getNeedSecondMDU() {
        // Defaults to true, so the flag counts as needed until login or writeNeedSecondMDUShown
        // stores false.
        return getSharedPreference().getBoolean(mNeedsSecondMDU, true);
    }

    /*
    Writes edited user profile data in one go
     */
    public void writeEditProfileData(String email, String firstName,
                                     String lastName, String dayOfBirth,
                                     String weight, String weightUnit,
                                     String height, String heightUnit,
                                     String gender, String dominantSide) {
        // All ten profile fields go through one editor and one apply, so they are saved together.
        SharedPreferences.Editor userSharedPrefEditor = getEditor();
        userSharedPrefEditor.putString(mEmailKey, email);
        userSharedPrefEditor.putString(mFirstNameKey, firstName);
        userSharedPrefEditor.putString(mLastNameKey, lastName);
        userSharedPrefEditor.putString(mDobKey, dayOfBirth);
        userSharedPrefEditor.putString(mWeightKey, weight);
        userSharedPrefEditor.putString(mWeightUnitKey, weightUnit);
        userSharedPrefEditor.putString(mHeightKey, height);
        userSharedPrefEditor.putString(mHeightUnitKey, heightUnit);
        userSharedPrefEditor.putString(mGenderKey, gender);
        userSharedPrefEditor.putString(mDominantSideKey, dominantSide);
        userSharedPrefEditor.apply();
    }

    public HashMap<String, String> getUserProfileMap() {

        // Starts from every stored entry and removes identifiers, pin, profile number, location,
        // firmware versions and the second-MDU flag; other keys, such as goal values and app
        // flags, stay in the result.
        HashMap<String, String> userSharedPrefMap = (HashMap) getSharedPreference().getAll();
        userSharedPrefMap.remove(mUserIDKey);
        userSharedPrefMap.remove(mPasswordKey);
        userSharedPrefMap.remove(mPin);
        userSharedPrefMap.remove(mProfileNumber);
        userSharedPrefMap.remove(mCountryKey);
        userSharedPrefMap.remove(mStateKey);
        userSharedPrefMap.remove(mCityKey);
        userSharedPrefMap.remove(mDSPicVersion);
        userSharedPrefMap.remove(mSecondaryDSPicVersion);
        userSharedPrefMap.remove(mBTModuleVersion);
        userSharedPrefMap.remove(mNeedsSecondMDU);

        // The source entries are replaced in the returned map only; the stored latest source value
        // is not changed.
        userSharedPrefMap.put(mLatestSource, AndroidInfoWriter.getSource());
        userSharedPrefMap.put(mLatestSourceDesc, AndroidInfoWriter.getSourceDesc());

        return userSharedPrefMap;
    }

    @Override
    protected SharedPreferences getSharedPreference() {
        // Opens the file by its resource name on each call in private mode, so every getter here
        // reads the same store.
        return mContext.getSharedPreferences(mContext.getResources().getString(R.string.user_preference_key), Context.MODE_PRIVATE);
    }
}
