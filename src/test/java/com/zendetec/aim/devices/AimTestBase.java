/*
 * Base for tests that drive the app's screens against an Aim from stubs.devices. Before each test
 * it resets the singletons, signs Ann in through the user preferences and creates an Aim. Tests
 * then call paired or serve as they need, open screens with start or next, and wait with until.
 * Every screen opened through start goes into one list, so until can destroy those that finished
 * and the @After can close the rest. rows reads back what the app stored.
 */
package com.zendetec.aim.devices;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zendetec.aim.AppTestSupport;
import com.zendetec.aim.bluetooth.AimCipherGenerator;
import com.zendetec.aim.data.measurements.MeasurementSQLiteOpenHelper;
import com.zendetec.aim.data.measurements.quick_test.MeasurementsCoordinator;
import com.zendetec.aim.data.shared_prefs.BluetoothSharedPreferenceManager;
import com.zendetec.aim.data.shared_prefs.UserSharedPreferenceManager;
import com.zendetec.aim.ui.remote_control.RCMeasureMuscleAimActivity;
import com.zendetec.aim.ui.remote_control.RCResultsActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.BindException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.server.StandInServer;
import stubs.devices.Aim;

/**
 * Runs the app's screens against the AIM stand-in: a signed-in user (Ann, right-handed), the AIM
 * "AIM-AB12" in range, the main looper's clock moving with real time while a test waits.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AimTestBase {
    /** The server stand-in's firmware files, named <product>-<version>.<ext>. */
    @Rule public final TemporaryFolder firmware = new TemporaryFolder();
    protected Application app;
    protected UserSharedPreferenceManager user;
    protected Aim aim;
    protected StandInServer server;
    /**
     * Every controller from start, in opening order; entries stay in the list after their screen
     * is destroyed.
     */
    private final List<ActivityController<?>> mOpened = new ArrayList<>();

    @Before
    public void signInWithTheAimInRange() throws Exception {
        // Cleared first, so this test sees nothing kept by an earlier test's application.
        AppTestSupport.forgetAppSingletons();
        app = RuntimeEnvironment.getApplication();
        // The application registered this in the broadcast manager just cleared.
        new MeasurementsCoordinator(app);
        // With location granted, the pairing helper shows no permission dialog and the app can
        // scan at once.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        user = new UserSharedPreferenceManager(app);
        // A fixed id for tests that run without a server; serve replaces it with the id the server
        // assigns.
        user.writeUserID("5f2a9c71d0e4");
        user.writeName("Ann", "Lee");
        user.writeGender("f");
        user.writeDominantHand("r");
        user.writeUserSelectedDevice("aim");
        aim = new Aim("AB12");
    }

    /** Starts the server stand-in at the app's base URL, holding Ann; her id there becomes the app's. */
    protected String serve() throws Exception {
        // The port 8080 is fixed; a BindException is rethrown with a message that names the port.
        try {
            server = new StandInServer(8080, firmware.getRoot());
        } catch (BindException e) {
            throw new IllegalStateException("port 8080, the app's server, is taken: the server stand-in can't start", e);
        }
        server.start();
        String id = server.addUser(new JSONObject().put("first_name", "Ann").put("last_name", "Lee")
                .put("gender", "f").put("dominant_hand", "r"));
        user.writeUserID(id);
        return id;
    }

    @After
    public void closeScreensAndServer() throws Exception {
        // server is null in tests that never called serve.
        if (server != null) {
            server.stop();
        }
        for (ActivityController<?> controller : mOpened) {
            // until may already have destroyed finished screens, so those are skipped here rather
            // than destroyed twice.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        AppTestSupport.forgetAppSingletons();
    }

    /** The state pairing leaves: the AIM's address, PIN and cipher, and profile 0 on both sides. */
    protected void paired() {
        BluetoothSharedPreferenceManager bluetooth = new BluetoothSharedPreferenceManager(app);
        bluetooth.writeDeviceAddress(aim.address);
        // The cipher is computed from the same four characters that were given to the Aim and
        // written as the PIN.
        bluetooth.writeCipher(new AimCipherGenerator("AB12").computeCipher());
        user.writePin("AB12");
        user.writeProfileNumber(0);
        // Profile slot 0 on the Aim side gets a 32-byte array, matching the profile number 0
        // stored for the user.
        aim.profiles[0] = new byte[32];
    }

    protected <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(app, screen));
    }

    protected <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        // Recorded so that until and the @After can close the screen.
        mOpened.add(controller);
        return controller.get();
    }

    /** Waits for the app to start the screen, then brings it up. */
    protected <T extends Activity> T next(Class<T> screen) throws Exception {
        // The started screen is built with the exact intent the app used, so its extras arrive.
        return start(screen, started(screen));
    }

    protected Intent started(Class<? extends Activity> screen) throws Exception {
        // getNextStartedActivity gives null until a screen is started, which keeps until waiting,
        // and it takes that intent off the queue.
        Intent intent = until("start of " + screen.getSimpleName(), () -> shadowOf(app).getNextStartedActivity());
        // Fails if the next screen the app started is a different one.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The measuring screen the app opened, through to the results once the AIM has measured. */
    protected RCResultsActivity measured() throws Exception {
        // The measuring screen has to start first; only after it does the start of the results
        // screen count.
        next(RCMeasureMuscleAimActivity.class);
        return next(RCResultsActivity.class);
    }

    /** Runs the main looper until the condition gives a value (or true), closing the screens that finished. */
    protected <V> V until(String what, Callable<V> condition) throws Exception {
        return AppTestSupport.runMainLooperUntil(what, () -> {
            // As the system does, screens that finished go away.
            for (ActivityController<?> controller : mOpened) {
                // Runs before every condition check, so a screen that finishes while the test
                // waits goes through pause, stop and destroy.
                if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
                    controller.pause().stop().destroy();
                }
            }
            return condition.call();
        });
    }

    /** The user's stored measurements: "muscle side mq fat synced-to-server marked-on-aim", oldest first. */
    protected List<String> rows() {
        List<String> rows = new ArrayList<>();
        SQLiteDatabase db = new MeasurementSQLiteOpenHelper(app).getReadableDatabase();
        // Ordered by _id, so the rows come in insertion order.
        try (Cursor cursor = db.rawQuery("SELECT muscle_name, side, mq, fat, measurement_synced_to_server,"
                + " marked_sync_complete_on_aim FROM measurement ORDER BY _id", null)) {
            while (cursor.moveToNext()) {
                // Floats print in Java's float form, so 60 shows as 60.0 and 26.4 as 26.4.
                rows.add(cursor.getString(0) + " " + cursor.getString(1) + " " + cursor.getFloat(2) + " "
                        + cursor.getFloat(3) + " " + cursor.getInt(4) + " " + cursor.getInt(5));
            }
        }
        return rows;
    }
}
