/*
 * Round-trips the paired device's details through the server. The test stores a PIN, a profile
 * number, device info bytes and a device address in preferences, uploads them with
 * UserAPISubmitter and checks the stored user record. It then clears the local preferences,
 * fetches the user again and passes the answer to writeLoginJsonToPrefs to see the pairing
 * restored. Both requests are asynchronous: their success listeners write into mAnswer, and
 * waitFor polls it.
 */
package com.zendetec.aim.net.volley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zendetec.aim.R;
import com.zendetec.aim.ServerTestBase;
import com.zendetec.aim.bluetooth.AimDeviceInfo;
import com.zendetec.aim.data.shared_prefs.BluetoothSharedPreferenceManager;
import com.zendetec.aim.data.shared_prefs.ConfigurationSharedPreferenceManager;
import com.zendetec.aim.data.shared_prefs.UserSharedPreferenceManager;

import org.json.JSONObject;
import org.junit.Test;

public class DeviceInfoTest extends ServerTestBase {

    /**
     * One-slot holder for the latest success answer; the failure listeners fail the test instead,
     * so null here means the request is still in flight.
     */
    private final JSONObject[] mAnswer = new JSONObject[1];

    @Test
    public void thePairedDeviceReachesTheServerAndComesBackOnTheNextSignIn() throws Exception {
        String id = signedInUser();
        UserSharedPreferenceManager user = new UserSharedPreferenceManager(app);
        user.writePin("1234");
        user.writeProfileNumber(2);
        // Every byte except the one set on the next line stays zero.
        byte[] deviceInfo = new byte[50];
        deviceInfo[8] = 3; // main firmware 3.0.0.0
        user.writeAimDeviceInfo(new AimDeviceInfo(deviceInfo));
        new BluetoothSharedPreferenceManager(app).writeDeviceAddress("00:11:22:33:44:55");

        UserAPISubmitter.updateFirmwareDeviceInfo(app, answer -> mAnswer[0] = answer, error -> fail(error.toString()));
        waitFor(() -> mAnswer[0] != null);
        JSONObject stored = server.user(id);
        assertEquals("1234", stored.getString("pin"));
        assertEquals("00:11:22:33:44:55", stored.getString("peripheral_uuid"));
        assertEquals("3.0.0.0", stored.getString("main_dspic_version"));

        // A sign-in on a fresh install reads the pairing back.
        app.getSharedPreferences(app.getString(R.string.user_preference_key), 0).edit().clear().commit();
        app.getSharedPreferences(app.getString(R.string.bluetooth_preference_key), 0).edit().clear().commit();
        // Reset so that the wait below is for the second request's answer, not for the upload's.
        mAnswer[0] = null;
        UserAPIRequester.getUserInfo(app, id, answer -> mAnswer[0] = answer, error -> fail(error.toString()));
        waitFor(() -> mAnswer[0] != null);
        // The fetched JSON goes through the same path as a sign-in, which refills the cleared
        // preferences and sets the configuration flags checked next.
        user.writeLoginJsonToPrefs(app, mAnswer[0]);
        ConfigurationSharedPreferenceManager configuration = new ConfigurationSharedPreferenceManager(app);
        assertEquals("1234", user.getPin());
        assertEquals(2, user.getProfileNumber());
        assertEquals("00:11:22:33:44:55", new BluetoothSharedPreferenceManager(app).getDeviceAddress());
        assertTrue(configuration.getIfBluetoothDeviceIsPaired());
        assertTrue(configuration.getIfInitialFirmwareUpdateIsDone());
    }
}
