/*
 * Extends the AIM base for the Chisel. After the AIM setup, it switches the user to the Chisel
 * with continuous mode off and creates a Chisel at a fixed address; chiselPaired writes the state
 * that pairing leaves. After each test, it waits until the app's Chisel connector is gone or no
 * longer busy.
 */
package com.zendetec.aim.devices;

import android.bluetooth.BluetoothAdapter;

import com.zendetec.aim.ZendetecApplication;
import com.zendetec.aim.bluetooth.chisel.CHZLConnector;
import com.zendetec.aim.data.shared_prefs.BluetoothSharedPreferenceManager;

import org.junit.After;
import org.junit.Before;

import java.lang.reflect.Field;

import stubs.devices.Chisel;

/**
 * Runs the app's screens against the Chisel stand-in: Ann (see AimTestBase) with the Chisel as her
 * device and one Chisel in range. The app's Chisel commands wait in real time on their own threads.
 */
public abstract class ChiselTestBase extends AimTestBase {
    /**
     * A skin contact. The app reads the phases 20° and 8° and the resistances 40, 40, 40 and 29 Ω:
     * MQ = sqrt(5*20^2 + 5*8^2 + (800/40)^2 + (960/40)^2 + (800/40)^2 + (667/29)^2) * M + N + 15 for
     * a woman = 65 M + N + 15, with the muscle's M and N; fat = 40 * 0.71 - 2 = 26.4 %.
     */
    protected static final float[] SKIN = {
            5, 10, 20, 15, 40, 40, 40, 29,
            6, 8, 12, 14, 60, 55, 50, 45,
            7, 9, 11, 13, 70, 65, 60, 55,
            8, 10, 12, 14, 80, 75, 70, 65};
    protected Chisel chisel;

    @Before
    public void chiselInRange() {
        user.writeContinuousMode(false);
        user.writeUserSelectedDevice("chisel");
        ZendetecApplication.setCommonFlags(app);
        chisel = new Chisel("C4:4F:33:0A:1E:55");
    }

    /** The app's Chisel commands block a thread that later tests share: each test lets them end. */
    @After
    public void chiselCommandsDone() throws Exception {
        // sInstance is private, so reflection reads it; a null instance needs no wait.
        Field instance = CHZLConnector.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        // JUnit runs this before AimTestBase's @After, so the screens and server are still up
        // while the commands finish, and until keeps closing screens that finish.
        until("the Chisel commands done", () -> instance.get(null) == null || !((CHZLConnector) instance.get(null)).isBusy);
    }

    /** The state pairing leaves: the Chisel's address and sync code, and the Chisel paired to this phone. */
    protected void chiselPaired() {
        BluetoothSharedPreferenceManager bluetooth = new BluetoothSharedPreferenceManager(app);
        bluetooth.writeDeviceAddress(chisel.address);
        bluetooth.writeCipher(Chisel.SYNC);
        user.writePin("FFFF");
        // Profile -1, where the AIM pairing in paired writes 0.
        user.writeProfileNumber(-1);
        chisel.pairingMode = false;
        // The first six characters of this phone's adapter address, which in the usual colon form
        // are two byte pairs and two colons, stored as bytes.
        chisel.pairedTo = BluetoothAdapter.getDefaultAdapter().getAddress().substring(0, 6).getBytes();
    }
}
