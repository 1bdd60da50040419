/*
 * Runs the Chisel's mandatory firmware update from the sync-completed screen. The served image is
 * sent to the stub Chisel, and the screen ends at 100% with a checkmark. Both the app and the
 * server record that the first update is done, and continue then leads to Chisel onboarding.
 */
package com.zendetec.aim.ui.chisel_bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zendetec.aim.R;
import com.zendetec.aim.data.shared_prefs.ConfigurationSharedPreferenceManager;
import com.zendetec.aim.devices.ChiselTestBase;
import com.zendetec.aim.ui.aim_bluetooth.BluetoothSyncCompletedActivity;
import com.zendetec.aim.ui.onboarding.OnboardingChiselActivity;

import org.junit.Test;

import java.nio.file.Files;

public class ChiselFirmwareUpdateActivityTest extends ChiselTestBase {

    @Test
    public void sendsTheDownloadedFirmwareToTheChiselThenReadsItsInfoAgain() throws Exception {
        chiselPaired();
        // 13 characters of header text plus 1000 digits make a 1013-byte file.
        String file = "CHZL fw v1.3 " + "0123456789".repeat(100);
        // Newer than the Chisel's 1.2.0.0: the server sends it only for that version and product.
        Files.write(firmware.newFile("chzl-1.3.0.0.bin").toPath(), file.getBytes());
        String id = serve();
        // Starting with EXTRA_IS_FIRMWARE_NEEDED true makes this screen's continue button lead to
        // the update screen.
        start(BluetoothSyncCompletedActivity.class, new Intent(app, BluetoothSyncCompletedActivity.class)
                .putExtra("EXTRA_IS_FIRMWARE_NEEDED", true)).findViewById(R.id.continue_button).performClick();
        ChiselFirmwareUpdateActivity update = next(ChiselFirmwareUpdateActivity.class);

        update.findViewById(R.id.continue_button).performClick();

        // The continue button becoming visible is what marks the end of the update here.
        until("the update done", () -> update.findViewById(R.id.continue_button).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, update.findViewById(R.id.checkmark_image).getVisibility());
        assertEquals("100%", ((TextView) update.findViewById(R.id.progress_text)).getText().toString());
        // The Chisel got the file after its 10-byte header, with the fragment size (80) at 4..5.
        assertEquals(file.length() - 10, chisel.firmwareImage.length);
        assertEquals(80, chisel.firmwareImage[4]);
        assertEquals(file.substring(16), new String(chisel.firmwareImage, 6, chisel.firmwareImage.length - 6));
        assertEquals("1.2.0.0", user.getDSPicVersion());
        assertTrue(new ConfigurationSharedPreferenceManager(app).getIfInitialFirmwareUpdateIsDone());
        until("the server told", () -> server.user(id).getBoolean("finished_mandatory_firmware_upgrade"));

        update.findViewById(R.id.continue_button).performClick();
        next(OnboardingChiselActivity.class);
    }
}
