/*
 * Drives the AIM's Bluetooth-module firmware update against the stub AIM from AimTestBase. Each
 * test writes an image to the app's private file nrf51.bin and lets the screen or the connector
 * send it. It then checks the screen's state and what the stub received. The helpers share the
 * base class's app and aim fields, so a replacement aim must be assigned before the screen that
 * should talk to it is started, as the bad-answer case does.
 */
package com.zendetec.aim.ui.aim_bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zendetec.aim.R;
import com.zendetec.aim.bluetooth.connectors.AimBluetoothConnector;
import com.zendetec.aim.devices.AimTestBase;

import org.junit.Test;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import stubs.devices.Aim;

public class AIMCBluetoothUpdateActivityTest extends AimTestBase {

    @Test
    public void sendsTheDownloadedBluetoothFirmwareToTheAimSegmentBySegment() throws Exception {
        paired();
        // two segments of 1000 bytes, then the last 6 bytes and the 4 of the checksum
        byte[] image = image(2006);
        AIMCBluetoothUpdateActivity screen = start(AIMCBluetoothUpdateActivity.class);

        screen.findViewById(R.id.big_green_button).performClick();

        // until keeps polling until the checkmark shows, so the assertions below run only after
        // the screen reached its completed state.
        until("the completed state", () -> screen.findViewById(R.id.checkmark_image).getVisibility() == View.VISIBLE);
        // The app writes its frame header over the image's first 16 bytes.
        assertEquals(image.length, aim.bluetoothFirmware.length);
        // With the lengths checked first, this range covers every byte after the header: 1990 of
        // the 2006 bytes.
        assertArrayEquals(Arrays.copyOfRange(image, 16, image.length), Arrays.copyOfRange(aim.bluetoothFirmware, 16, image.length));
        // The short last segment goes out as it is, with nothing after it.
        assertEquals(10, shadowOf(link()).getLatestWrittenBytes().length);
    }

    @Test
    public void showsTheErrorWhenTheFileIsMissingOrUnreadableOrTheAimsAnswerIsBad() throws Exception {
        paired();
        // No nrf51.bin exists yet in this test, so the click fails before any frame reaches the
        // AIM.
        AIMCBluetoothUpdateActivity missing = start(AIMCBluetoothUpdateActivity.class);
        missing.findViewById(R.id.big_green_button).performClick();
        failed(missing);
        assertTrue(aim.frames.isEmpty());

        image(2500);
        // Closing the stream before handing it over makes every read fail, while the file itself
        // exists and holds 2500 bytes.
        FileInputStream unreadable = app.openFileInput("nrf51.bin");
        unreadable.close();
        AIMCBluetoothUpdateActivity unread = start(AIMCBluetoothUpdateActivity.class);
        new AimBluetoothConnector(unread).sendNRF51Update(unreadable);
        failed(unread);
        until("the link closed", () -> shadowOf(link()).isClosed());
        assertTrue(aim.frames.isEmpty());

        // The new stub replaces the base class's aim before the third screen starts, so only that
        // screen meets the corrupted answers.
        aim = new Aim("AB12") {
            @Override
            protected void send(long delayMs, byte[] frame) {
                // each answer arrives with a bad checksum
                frame[frame.length - 1]++;
                super.send(delayMs, frame);
            }
        };
        AIMCBluetoothUpdateActivity badAnswer = start(AIMCBluetoothUpdateActivity.class);
        badAnswer.findViewById(R.id.big_green_button).performClick();
        failed(badAnswer);
        assertNull(aim.bluetoothFirmware);
    }

    /**
     * Fills size bytes with i * 7 cut to a byte, so values vary and wrap (i = 37 gives 259, stored
     * as 3), and overwrites nrf51.bin with them. The array is returned for comparing against what
     * the AIM got.
     */
    private byte[] image(int size) throws Exception {
        byte[] image = new byte[size];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) (i * 7);
        }
        try (FileOutputStream file = app.openFileOutput("nrf51.bin", Context.MODE_PRIVATE)) {
            file.write(image);
        }
        return image;
    }

    /** The app's latest link to the AIM. */
    private BluetoothGatt link() {
        // Takes the last link opened to the stub's address; with none opened yet, get(-1) throws.
        List<BluetoothGatt> links = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(aim.address)).getBluetoothGatts();
        return links.get(links.size() - 1);
    }

    private void failed(AIMCBluetoothUpdateActivity screen) throws Exception {
        TextView header = (TextView) screen.findViewById(R.id.header_text);
        // The header showing the firmware-update error text is what marks the error state.
        until("the error state", () -> header.getText().toString().equals(screen.getString(R.string.firmware_update_header_error_text)));
    }
}
