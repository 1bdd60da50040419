/*
 * Covers pairing a Chisel in pairing mode, reached in two ways: from the AIM PIN screen by a
 * registering user, and from the device choice by a switching user. A third test refuses the found
 * Chisel when no other is near. The screen's scan runs on the main looper's clock, so waitFor
 * advances that clock alongside real time while the stub answers. heard records local broadcasts
 * from the moment it is called, and findTheChisel brings each test to the point where the Chisel
 * is shown and its info has been read.
 */
package com.zendetec.aim.ui.chisel_bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.zendetec.aim.R;
import com.zendetec.aim.data.shared_prefs.BluetoothSharedPreferenceManager;
import com.zendetec.aim.devices.ChiselTestBase;
import com.zendetec.aim.ui.SelectDeviceActivity;
import com.zendetec.aim.ui.aim_bluetooth.AimInitialPairingActivity;
import com.zendetec.aim.ui.aim_bluetooth.BluetoothSyncCompletedActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.devices.Chisel;

public class ChiselPairingActivityTest extends ChiselTestBase {

    /** Runs the main looper, its clock in step with real time, for this long. */
    private void waitFor(long ms) throws Exception {
        // Each 10 ms of sleep is matched by 10 ms of looper time, so 10000 ms takes at least 1000
        // rounds and delayed app work fires about when it would on a phone.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** The local broadcasts with this action from now on. */
    private List<Intent> heard(String action) {
        // A CopyOnWriteArrayList lets until read the list while the receiver adds to it;
        // broadcasts sent before this call are not captured.
        final List<Intent> heard = new CopyOnWriteArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter(action));
        return heard;
    }

    /** Continue, the phone's 10 s scan, and the Chisel in pairing mode found and its info read. */
    private void findTheChisel(ChiselPairingActivity screen) throws Exception {
        screen.findViewById(R.id.continue_button).performClick();
        waitFor(10000);
        until("the Chisel found", () -> screen.findViewById(R.id.yes_no_button_container).getVisibility() == View.VISIBLE);
        // Waits for a frame to the stub whose byte 9 is 0x06, then gives the answer 200 ms of
        // looper time.
        until("the info asked", () -> chisel.frames.stream().anyMatch(frame -> frame[9] == 0x06));
        waitFor(200);
    }

    @Test
    public void registeringUserPairsTheChiselInPairingModeAfterTheFirmwareCheck() throws Exception {
        user.writeUserSelectedDevice("aim");
        serve();
        start(AimInitialPairingActivity.class).findViewById(R.id.have_chisel_text).performClick();
        ChiselPairingActivity screen = next(ChiselPairingActivity.class);
        // Listening starts before the Chisel is found, so the check's broadcast cannot be missed.
        List<Intent> checked = heard("FIRMWARE_UPDATE_CHECK_ACTION");

        findTheChisel(screen);
        until("the firmware check", () -> !checked.isEmpty());
        // The app keeps the server's answer, here that the Chisel is up to date.
        assertTrue(new File(app.getFilesDir(), "nrf51.bin").exists());
        screen.findViewById(R.id.yes_button).performClick();

        BluetoothSyncCompletedActivity completed = next(BluetoothSyncCompletedActivity.class);
        assertFalse(completed.getIntent().getBooleanExtra("EXTRA_IS_FIRMWARE_NEEDED", true));
        until("the Chisel paired", () -> !chisel.pairingMode);
        // The Chisel keeps the first six characters of the phone's adapter address as bytes, for
        // example 00:11: from 00:11:22:33:44:55.
        byte[] phone = BluetoothAdapter.getDefaultAdapter().getAddress().substring(0, 6).getBytes();
        assertArrayEquals(phone, chisel.pairedTo);
        BluetoothSharedPreferenceManager bluetooth = new BluetoothSharedPreferenceManager(app);
        assertEquals(chisel.address, bluetooth.getDeviceAddress());
        assertArrayEquals(Chisel.SYNC, bluetooth.getCipher());
        assertEquals("FFFF", user.getPin());
        assertEquals("chisel", user.getUserSelectedDevice());
    }

    @Test
    public void switchingUserPairsTheChiselAndTellsTheAppAndTheServer() throws Exception {
        String id = serve();
        List<Intent> switched = heard("DEVICE_SWITCHED_ACTION");
        start(SelectDeviceActivity.class).findViewById(R.id.chisel_button).performClick();
        ChiselPairingActivity screen = next(ChiselPairingActivity.class);

        findTheChisel(screen);
        screen.findViewById(R.id.yes_button).performClick();

        // The switching path finishes the screen as soon as yes is pressed, while the pairing and
        // the server update complete later, hence the waits below.
        assertTrue(screen.isFinishing());
        // Exactly one switch broadcast is expected, so a repeated announcement fails the test.
        until("the switch told", () -> switched.size() == 1);
        until("the Chisel paired", () -> !chisel.pairingMode);
        assertEquals(chisel.address, new BluetoothSharedPreferenceManager(app).getDeviceAddress());
        until("the server told of the device", () -> "FFFF".equals(server.user(id).optString("pin")));
    }

    @Test
    public void askingForTheNextChiselWhenNoOtherIsInRangeShowsNoneFound() throws Exception {
        ChiselPairingActivity screen = start(ChiselPairingActivity.class);
        findTheChisel(screen);

        // Refusing this Chisel and scanning again finds no other, since the stub is the only
        // device near.
        screen.findViewById(R.id.no_button).performClick();
        screen.findViewById(R.id.continue_button).performClick();

        until("none found", () -> screen.getString(R.string.chisel_not_found).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.continue_button).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.yes_no_button_container).getVisibility());
        // The refused Chisel stays in pairing mode and is left disconnected.
        assertTrue(chisel.pairingMode);
        assertFalse(chisel.isConnected());
    }
}
