/*
 * Covers first-time AIM pairing from the PIN screen. A matching PIN leads to the completed screen
 * and stores the device address, PIN, profile number and main firmware version. An empty or unseen
 * PIN leaves everything untouched and sends nothing to the AIM.
 */
package com.zendetec.aim.ui.aim_bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.zendetec.aim.R;
import com.zendetec.aim.data.shared_prefs.BluetoothSharedPreferenceManager;
import com.zendetec.aim.devices.AimTestBase;

import org.junit.Test;

public class AimInitialPairingActivityTest extends AimTestBase {

    @Test
    public void pairsTheAimWhosePinIsEnteredAndAddsTheUsersProfile() throws Exception {
        String id = serve();
        // a version part of 200 is sent as the byte 0xC8
        aim.mainVersion = new int[]{3, 200, 0, 0};
        AimInitialPairingActivity screen = start(AimInitialPairingActivity.class);

        ((EditText) screen.findViewById(R.id.pin_entry_edit_text)).setText("ab12");
        screen.findViewById(R.id.bluetooth_sync_button).performClick();

        BluetoothSyncCompletedActivity completed = next(BluetoothSyncCompletedActivity.class);
        // The default of true means this passes only when the screen put false in the extra.
        assertFalse(completed.getIntent().getBooleanExtra("EXTRA_IS_FIRMWARE_NEEDED", true));
        assertEquals(aim.address, new BluetoothSharedPreferenceManager(app).getDeviceAddress());
        assertEquals("AB12", user.getPin());
        // The AIM gave the new profile number 0 and holds the user's name in it.
        assertEquals(0, user.getProfileNumber());
        // The name sits at bytes 2 to 4 of the profile the AIM stored.
        assertEquals("Ann", new String(aim.profiles[0], 2, 3));
        // Reading 0xC8 as an unsigned byte gives 200; read as a signed byte it would be -56.
        assertEquals("3.200.0.0", user.getDSPicVersion());
        until("the server told of the device", () -> "AB12".equals(server.user(id).optString("pin")));
        // After the profile the app aborts remote control, and the AIM's answer ends the link.
        until("the link closed", () -> !aim.isConnected());
    }

    @Test
    public void refusesAnEmptyPinAndOneNoAimNearbyShows() throws Exception {
        AimInitialPairingActivity screen = start(AimInitialPairingActivity.class);
        TextView error = (TextView) screen.findViewById(R.id.sync_error_text);

        // With the PIN field still empty, the click is refused as invalid.
        screen.findViewById(R.id.bluetooth_sync_button).performClick();
        assertEquals(screen.getString(R.string.bluetooth_invalid_pin), error.getText().toString());

        ((EditText) screen.findViewById(R.id.pin_entry_edit_text)).setText("CD34");
        // CD34 is not the stub's AB12, so no AIM with that PIN was seen in the scan.
        screen.findViewById(R.id.bluetooth_sync_button).performClick();
        assertEquals(screen.getString(R.string.bluetooth_not_scanned_pin), error.getText().toString());
        assertTrue(screen.findViewById(R.id.bluetooth_sync_button).isClickable());
        assertTrue(aim.frames.isEmpty());
        assertEquals("", user.getPin());
    }
}
