/*
 * Checks the AIM's main firmware update end to end: a served image is downloaded, kept in the
 * app's files and written to the stub AIM, whose mainFirmware field holds what it received. One
 * test deletes the downloaded copy as soon as the download is announced. Another feeds
 * FirmwareUpdateBlockedGCFCreator a stream that fails partway, so that a partial image must be
 * rejected.
 */
package com.zendetec.aim.ui.aim_bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.zendetec.aim.R;
import com.zendetec.aim.bluetooth.FirmwareUpdateBlockedGCFCreator;
import com.zendetec.aim.devices.AimTestBase;

import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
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

    @Test
    public void showsTheErrorWhenTheDownloadedFirmwareIsGoneBeforeItIsSent() throws Exception {
        Files.write(firmware.newFile("aimc-3.1.0.0.bin").toPath(), FIRMWARE.getBytes());
        serve();
        paired();
        // as if the app's files were cleared between the check and the update
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                app.deleteFile("dspicFirmwareUpdate.bin");
            }
        }, new IntentFilter("FIRMWARE_DOWNLOADED_ACTION"));
        AimFirmwareUpdateActivity screen = start(AimFirmwareUpdateActivity.class);

        screen.findViewById(R.id.big_green_button).performClick();

        until("the error state", () -> screen.findViewById(R.id.error_buttons).getVisibility() == View.VISIBLE);
        assertNull(aim.mainFirmware);
    }

    @Test
    public void firmwareWhoseReadingFailsPartwayIsNotMadeIntoBlocks() {
        InputStream failing = new InputStream() {
            private int mRead;

            @Override
            public int read() throws IOException {
                // The 1500th call throws, well short of the 2500 bytes; until then each call
                // returns the next character, so read never reports end of stream.
                if (mRead == 1500) {
                    throw new IOException("read error");
                }
                return FIRMWARE.charAt(mRead++);
            }
        };
        // The test passes only if the constructor lets the IOException through instead of building
        // blocks from the 1500 bytes read.
        try {
            new FirmwareUpdateBlockedGCFCreator(app, failing);
            fail("the first 1500 bytes were taken for the whole image");
        } catch (IOException expected) {
        }
    }
}
