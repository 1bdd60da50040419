/*
 * Follows a user who had the Chisel selected through the device choice to AIM pairing. It checks
 * the profile the AIM hands out, the switched device selection and the Bluetooth-module version
 * stored.
 */
package com.zendetec.aim.ui.aim_bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.EditText;

import com.zendetec.aim.R;
import com.zendetec.aim.ZendetecApplication;
import com.zendetec.aim.devices.AimTestBase;
import com.zendetec.aim.ui.SelectDeviceActivity;

import org.junit.Test;

public class AimPairingActivityTest extends AimTestBase {

    @Test
    public void aChiselUserSwitchesToTheAimAndGetsTheNextFreeProfile() throws Exception {
        serve();
        user.writeUserSelectedDevice("chisel");
        // Profile 0 is taken by a 32-byte entry, so the next free profile is 1.
        aim.profiles[0] = new byte[32];
        SelectDeviceActivity select = start(SelectDeviceActivity.class);

        select.findViewById(R.id.aim_button).performClick();
        AimPairingActivity pairing = next(AimPairingActivity.class);
        // A click before the pair button has a listener would do nothing, and the listener arrives
        // some time after the screen starts.
        until("the pair button", () -> pairing.findViewById(R.id.pair_button).hasOnClickListeners());
        ((EditText) pairing.findViewById(R.id.pin_entry_edit_text)).setText("AB12");
        pairing.findViewById(R.id.pair_button).performClick();

        until("the completed state", () -> pairing.findViewById(R.id.completed_text).getVisibility() == View.VISIBLE);
        assertEquals(1, user.getProfileNumber());
        assertEquals("aim", user.getUserSelectedDevice());
        assertFalse(ZendetecApplication.isSelectedDeviceChisel());
        assertEquals("2.0.0.0", user.getBTModuleVersion());
        until("the link closed", () -> !aim.isConnected());
    }
}
