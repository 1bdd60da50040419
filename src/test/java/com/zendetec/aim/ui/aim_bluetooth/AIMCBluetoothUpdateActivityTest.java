package com.zendetec.aim.ui.aim_bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;

import com.zendetec.aim.R;
import com.zendetec.aim.devices.AimTestBase;

import org.junit.Test;

import java.io.FileOutputStream;
import java.util.Arrays;

public class AIMCBluetoothUpdateActivityTest extends AimTestBase {

    @Test
    public void sendsTheDownloadedBluetoothFirmwareToTheAimSegmentBySegment() throws Exception {
        paired();
        byte[] image = new byte[2500];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) (i * 7);
        }
        try (FileOutputStream file = app.openFileOutput("nrf51.bin", Context.MODE_PRIVATE)) {
            file.write(image);
        }
        AIMCBluetoothUpdateActivity screen = start(AIMCBluetoothUpdateActivity.class);

        screen.findViewById(R.id.big_green_button).performClick();

        until("the completed state", () -> screen.findViewById(R.id.checkmark_image).getVisibility() == View.VISIBLE);
        // The app writes its frame header over the image's first 16 bytes.
        assertEquals(image.length, aim.bluetoothFirmware.length);
        assertArrayEquals(Arrays.copyOfRange(image, 16, image.length), Arrays.copyOfRange(aim.bluetoothFirmware, 16, image.length));
    }
}
