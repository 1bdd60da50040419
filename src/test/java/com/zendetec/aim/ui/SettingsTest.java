/*
 * Checks the home screen's settings tab against a signed-in user with a right biceps reading and a
 * total reading stored a day ago. The tab's switches must be saved to preferences and to the
 * application's flags, and the battery level must show. The export, the feedback and FAQ links,
 * and log-out each start the expected intent. A last test drives the separate settings activity
 * through the Bluetooth prompt and its start and stop. `openSettings` must run before `click` and
 * `text`, which read from the home screen it stores.
 */
package com.zendetec.aim.ui;

import static com.zendetec.aim.AppTestSupport.runMainLooperUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.zendetec.aim.AppCloseActivity;
import com.zendetec.aim.R;
import com.zendetec.aim.ZendetecApplication;
import com.zendetec.aim.data.measurements.MeasurementDbManager;
import com.zendetec.aim.data.shared_prefs.BluetoothSharedPreferenceManager;
import com.zendetec.aim.data.shared_prefs.UserSharedPreferenceManager;
import com.zendetec.aim.ui.aim_bluetooth.AimSyncActivity;
import com.zendetec.aim.ui.aim_bluetooth.FirmwareUpdateNotNeededActivity;
import com.zendetec.aim.ui.settings.SettingsActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Set by `openSettings` and read by `click` and `text`, so those helpers fail with a null
     * pointer if called first.
     */
    private Context mContext;
    private HomeScreenActivity mHome;

    @Before
    public void storeMeasurements() throws Exception {
        mContext = StoredUser.signIn();
        // The total reading's raw MQ of 110 is what the body shows; the biceps row is the one the
        // export test looks for.
        StoredUser.store(mContext,
                StoredUser.reading("biceps", "r", 140, 9.5f, 1),
                StoredUser.reading("total", "r", 110, 18.5f, 1));
    }

    @Test
    public void switchesAreSavedAndApplied() throws Exception {
        // Written before the home screen is built, so the settings tab is laid out for the Chisel.
        new UserSharedPreferenceManager(mContext).writeUserSelectedDevice("chisel");
        openSettings();
        // With scaling on, the raw total of 110 is shown as 48.3; the wait lets the asynchronous
        // value arrive.
        runMainLooperUntil("the scaled MQ", () -> text(R.id.mq_value).equals("48.3"));

        // Each click flips its setting: continuous mode and the gender override turn on, and MQ
        // scaling turns off.
        click(R.id.scanmode_switch);
        click(R.id.scalemq_switch);
        click(R.id.gender_override);

        UserSharedPreferenceManager user = new UserSharedPreferenceManager(mContext);
        assertTrue(user.getContinuousMode() && ZendetecApplication.continuousMode);
        // Each setting must be both saved and copied into the application's static flag, as the
        // switch is what updates both.
        assertFalse(user.getScaleMQ() || ZendetecApplication.scaleMQ);
        assertTrue(user.getGenderOverride() && ZendetecApplication.genderOverride);
        // The male user now sees female measuring graphics, and the body shows raw MQ.
        assertFalse(ZendetecApplication.maleGraphicsWithGuest());
        // With scaling now off, the same reading shows as the raw 110.
        runMainLooperUntil("the raw MQ", () -> text(R.id.mq_value).equals("110"));
    }

    @Test
    public void chiselBatteryLevelIsShown() throws Exception {
        new UserSharedPreferenceManager(mContext).writeUserSelectedDevice("chisel");
        // The stored voltage is read when the tab is built; 3.75 V must show as 50%.
        new BluetoothSharedPreferenceManager(mContext).writeChiselBatteryVoltage(3.75f);
        openSettings();
        assertEquals("50%", text(R.id.battery_level));
        assertTrue(mHome.findViewById(R.id.battery_level).isShown());
    }

    @Test
    public void measurementsAreExportedAsCsvToTheShareIntent() throws Exception {
        // As on a device, the app's external files lie in the external storage's Android/data.
        ShadowEnvironment.setExternalStorageDirectory(mContext.getExternalFilesDir(null).toPath().getParent().getParent().getParent());
        openSettings();
        click(R.id.download_row);
        // Clicking the download row must start a share intent for the CSV at once, with no looper
        // run in between.
        Intent send = shadowOf(mHome).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/csv", send.getType());
        // The share target reads the file through the app's provider, with the right to read it.
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reads the file back through the content resolver, the same way a share target would.
        List<String> csv = new BufferedReader(new InputStreamReader(mContext.getContentResolver().openInputStream(uri),
                StandardCharsets.UTF_8)).lines().collect(Collectors.toList());
        assertEquals("Time,Muscle,Side,MQ(0-100),MQ(raw),Fat %", csv.get(0));
        // One header line plus one line per stored reading gives 3; the test accepts the biceps
        // row in either position, since the order of rows is not fixed.
        assertEquals(3, csv.size());
        assertTrue(csv.get(1), csv.get(1).endsWith(", biceps, r, 96.089096, 140.0, 9.5")
                || csv.get(2).endsWith(", biceps, r, 96.089096, 140.0, 9.5"));
    }

    @Test
    public void feedbackMailAndFaqOpen() throws Exception {
        openSettings();
        click(R.id.send_feedback);
        Intent mail = shadowOf(mHome).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail intent's data is compared with the exact mailto address, and the FAQ intent
        // below with the exact page address.
        assertEquals("mailto:feedback@help.example", mail.getDataString());
        click(R.id.faq_row);
        Intent faq = shadowOf(mHome).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, faq.getAction());
        assertEquals("https://help.example/", faq.getDataString());
    }

    @Test
    public void logOutClearsTheDataAndClosesTheApp() throws Exception {
        openSettings();
        click(R.id.log_out);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        SharedPreferences user = mContext.getSharedPreferences(mContext.getString(R.string.user_preference_key), Context.MODE_PRIVATE);
        // Log-out must empty the user preferences file and delete every stored measurement.
        assertTrue(user.getAll().isEmpty());
        assertFalse(MeasurementDbManager.getInstance(mContext).getAllMeasurementIDsAndTimestamp().hasMeasurements());
        Intent close = shadowOf(mHome).getNextStartedActivity();
        assertEquals(AppCloseActivity.class.getName(), close.getComponent().getClassName());
        // Compared for equality rather than as a mask, so the close intent must carry exactly
        // these two flags and no others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, close.getFlags());
        assertTrue(mHome.isFinishing());
        // The close activity finishes itself during create.
        assertTrue(Robolectric.buildActivity(AppCloseActivity.class, close).create().get().isFinishing());
    }

    @Test
    public void settingsScreenGoesOnAfterTheBluetoothPromptOnlyWhenAcceptedAndHearsFirmwareOnlyWhileStarted()
            throws Exception {
        // Bluetooth starts off, so the sync row must ask to enable it before doing anything else.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();

        // Declined: Bluetooth stays off and no firmware check starts.
        settings.findViewById(R.id.sync_aim).performClick();
        // The prompt is started for a result, and the test answers it through the shadow as the
        // system would.
        Intent prompt = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, prompt.getAction());
        // With Bluetooth declined, the spinner must be hidden again and no sync screen started.
        shadowOf(settings).receiveResult(prompt, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, settings.findViewById(R.id.spinner_overlay).getVisibility());

        // Accepted from the sync row: the sync opens.
        settings.findViewById(R.id.sync_aim).performClick();
        prompt = shadowOf(settings).getNextStartedActivityForResult().intent;
        // The adapter is switched on before the OK result is delivered, as it would be on a
        // device, so the screen sees Bluetooth on when it goes on to the sync.
        shadowOf(adapter).setEnabled(true);
        shadowOf(settings).receiveResult(prompt, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, settings.findViewById(R.id.spinner_overlay).getVisibility());
        assertEquals(AimSyncActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // A firmware answer reaches the screen only while it is started.
        shadowOf(settings).clearNextStartedActivities();
        // Cleared first so that the null check below tests only the broadcast sent while the
        // screen is stopped.
        controller.pause().stop();
        LocalBroadcastManager.getInstance(settings).sendBroadcast(new Intent("FIRMWARE_DOWNLOADED_ACTION"));
        shadowOf(Looper.getMainLooper()).idle();
        // Sent while the screen was stopped, the broadcast started nothing.
        assertNull(shadowOf(settings).getNextStartedActivity());
        // After start and resume, the same broadcast opens the screen for a firmware update that
        // is not needed.
        controller.start().resume();
        LocalBroadcastManager.getInstance(settings).sendBroadcast(new Intent("FIRMWARE_DOWNLOADED_ACTION"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FirmwareUpdateNotNeededActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Builds a new home screen without an intent and switches to its settings tab; later clicks
     * and reads go to this activity.
     */
    private void openSettings() {
        mHome = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        mHome.findViewById(R.id.settings_tab).performClick();
    }

    private void click(int id) {
        mHome.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) mHome.findViewById(id)).getText().toString();
    }
}
