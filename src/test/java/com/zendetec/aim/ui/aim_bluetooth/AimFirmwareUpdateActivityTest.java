package com.zendetec.aim.ui.aim_bluetooth;

import static org.junit.Assert.assertArrayEquals;

import android.view.View;

import com.zendetec.aim.R;
import com.zendetec.aim.devices.AimTestBase;

import org.junit.Test;

import java.nio.file.Files;

public class AimFirmwareUpdateActivityTest extends AimTestBase {
    /** Three blocks' worth of firmware. */
    public static final String FIRMWARE = new String(new char[100]).replace("\0", "dsPIC image, 25 bytes...\n");

    @Test
    public void downloadsTheNewerFirmwareAndSendsItToTheAimInBootloaderMode() throws Exception {
        Files.write(firmware.newFile("aimc-3.1.0.0.bin").toPath(), FIRMWARE.getBytes());
        serve();
        paired();
        AimFirmwareUpdateActivity screen = start(AimFirmwareUpdateActivity.class);

        screen.findViewById(R.id.big_green_button).performClick();

        until("the completed state", () -> screen.findViewById(R.id.checkmark_image).getVisibility() == View.VISIBLE);
        assertArrayEquals(FIRMWARE.getBytes(), aim.mainFirmware);
    }
}
