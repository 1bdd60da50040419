package com.zendetec.aim.ui.aim_bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zendetec.aim.R;
import com.zendetec.aim.devices.AimTestBase;
import com.zendetec.aim.devices.TestServer;

import org.junit.Test;

public class AimFirmwareUpdateActivityTest extends AimTestBase {
    /** Three blocks' worth of firmware. */
    public static final String FIRMWARE = new String(new char[100]).replace("\0", "dsPIC image, 25 bytes...\n");

    @Test
    public void downloadsTheNewerFirmwareAndSendsItToTheAimInBootloaderMode() throws Exception {
        server = new TestServer("GET /users/" + USER_ID + "/firmware", FIRMWARE);
        paired();
        AimFirmwareUpdateActivity screen = start(AimFirmwareUpdateActivity.class);

        screen.findViewById(R.id.big_green_button).performClick();

        until("the completed state", () -> screen.findViewById(R.id.checkmark_image).getVisibility() == View.VISIBLE);
        assertTrue(server.received("GET /users/" + USER_ID + "/firmware?access_token="));
        assertTrue(server.requests.get(0).contains("&version=3.0.0.0&product=aimc"));
        assertArrayEquals(FIRMWARE.getBytes(), aim.mainFirmware);
    }
}
