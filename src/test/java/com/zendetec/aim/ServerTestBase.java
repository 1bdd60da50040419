/*
 * Base for tests that talk to an in-process server. Before each test it takes the Robolectric
 * application and starts the server on port 8080 with a fresh firmware folder. After each test it
 * stops the server and resets the app's singletons. Subclasses sign a user in with signedInUser
 * and wait for the app's asynchronous replies with waitFor.
 */
package com.zendetec.aim;

import android.app.Application;

import com.zendetec.aim.data.shared_prefs.UserSharedPreferenceManager;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/**
 * Runs the stand-in server in-process on the app's port (string base_production_url) for each
 * test, with a firmware folder of its own.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    /**
     * TemporaryFolder makes a new empty folder before each test and deletes it afterwards.
     */
    @Rule public final TemporaryFolder firmwareFolder = new TemporaryFolder();

    protected StandInServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new StandInServer(8080, firmwareFolder.getRoot());
        server.start();
    }

    @After
    public void stopServer() throws Exception {
        // Stopping the server frees port 8080 for the next test's server.
        server.stop();
        AppTestSupport.forgetAppSingletons();
    }

    /** Runs the main looper, where Volley and AsyncTask deliver, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        AppTestSupport.runMainLooperUntil("the app", condition);
    }

    /** A user held by the server, whose id the app has stored as after signing in. */
    protected String signedInUser() throws Exception {
        String id = seedUser();
        // Storing the id the server assigned makes the app's stored user match a user the server
        // holds.
        new UserSharedPreferenceManager(app).writeUserID(id);
        return id;
    }

    /** A user held by the server, with the profile the app keeps. */
    protected String seedUser() throws Exception {
        return server.addUser(new JSONObject()
                .put("email", "ann@example.com").put("password", "secret1")
                .put("first_name", "Ann").put("last_name", "Lee").put("gender", "f")
                .put("date_of_birth", "1990-04-02T00:00:00.000Z").put("dominant_hand", "r")
                .put("weight", "130").put("weight_unit", "lbs").put("height", "65").put("height_unit", "in"));
    }
}
