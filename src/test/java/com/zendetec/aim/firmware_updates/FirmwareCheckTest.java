/*
 * Tests that the firmware checks download a newer file from the server, save it in the app's files
 * folder and broadcast whether an update is needed. Each test puts a firmware file named
 * product-version.bin in the server's folder and listens for the check's local broadcast. It then
 * starts a check with the device's current version and waits until the broadcast sets
 * mReportedNeeded.
 */
package com.zendetec.aim.firmware_updates;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.zendetec.aim.ServerTestBase;
import com.zendetec.aim.bluetooth.AimDeviceInfo;
import com.zendetec.aim.data.shared_prefs.UserSharedPreferenceManager;
import com.zendetec.aim.net.ChiselFirmwareApiRequester;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

public class FirmwareCheckTest extends ServerTestBase {

    /**
     * 300 bytes of (byte)(i * 7), which wraps past 127: i = 37 gives 259, stored as 3.
     */
    private final byte[] mFirmware = new byte[300];
    /**
     * Null until a broadcast arrives, so waitFor can tell a missing report from a false one.
     */
    private Boolean mReportedNeeded;

    @Before
    public void signIn() throws Exception {
        // The download is made for this user, so the server has to hold them.
        signedInUser();
        for (int i = 0; i < mFirmware.length; i++) {
            mFirmware[i] = (byte) (i * 7);
        }
    }

    private void listen(String action, final String neededExtra) {
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the extra reads as false.
                mReportedNeeded = intent.getBooleanExtra(neededExtra, false);
            }
        }, new IntentFilter(action));
    }

    private byte[] saved(String name) throws Exception {
        return Files.readAllBytes(new File(app.getFilesDir(), name).toPath());
    }

    @Test
    public void aNewerAimFileIsSavedAndReportedAsNeeded() throws Exception {
        // With no Bluetooth module version stored the device counts as an AIMC.
        Files.write(new File(firmwareFolder.getRoot(), "aimc-1.2.0.bin").toPath(), mFirmware);
        listen(FirmwareUpdateManager.FIRMWARE_DOWNLOADED_ACTION, FirmwareUpdateManager.EXTRA_IS_FIRMWARE_NEEDED);

        // 1.1.3 is older than the server's 1.2.0, so an update is needed.
        new FirmwareUpdateManager(app).checkIfNewFirmwareAvailable("1.1.3");
        waitFor(() -> mReportedNeeded != null);
        assertEquals(true, mReportedNeeded);
        assertArrayEquals(mFirmware, saved("dspicFirmwareUpdate.bin"));

        // A download the server fails (a user it doesn't know) leaves no file to update with.
        new UserSharedPreferenceManager(app).writeUserID("0000000099");
        // Reset so that the wait below ends only on the second check's broadcast.
        mReportedNeeded = null;
        new FirmwareUpdateManager(app).checkIfNewFirmwareAvailable("1.1.3");
        waitFor(() -> mReportedNeeded != null);
        assertEquals(false, mReportedNeeded);
        // The failed check must leave no file behind, including the one the first check saved.
        assertFalse(new File(app.getFilesDir(), "dspicFirmwareUpdate.bin").exists());
    }

    @Test
    public void anUpToDateBluetoothModuleIsReportedAsNotNeeded() throws Exception {
        Files.write(new File(firmwareFolder.getRoot(), "btota-2.0.0.bin").toPath(), mFirmware);
        listen(FirmwareUpdateManager.FIRMWARE_DOWNLOADED_ACTION, FirmwareUpdateManager.EXTRA_IS_FIRMWARE_NEEDED);
        byte[] deviceInfo = new byte[50];
        deviceInfo[40] = 2; // Bluetooth module 2.0.0.0

        FirmwareUpdateManager manager = new FirmwareUpdateManager(app);
        manager.checkIfNewBTFirmwareAvailable(new AimDeviceInfo(deviceInfo));
        waitFor(() -> mReportedNeeded != null);
        // The server's btota-2.0.0 is not newer than the module's version, so no update is needed.
        assertEquals(false, mReportedNeeded);

        // The same manager's main firmware check reads the main firmware file.
        Files.write(new File(firmwareFolder.getRoot(), "aimc-1.2.0.bin").toPath(), mFirmware);
        mReportedNeeded = null;
        manager.checkIfNewFirmwareAvailable("1.1.3");
        waitFor(() -> mReportedNeeded != null);
        assertEquals(true, mReportedNeeded);
    }

    @Test
    public void aNewerChiselFileIsSavedAndReportedAsNeeded() throws Exception {
        Files.write(new File(firmwareFolder.getRoot(), "chzl-1.0.0.5.bin").toPath(), mFirmware);
        listen(ChiselFirmwareApiRequester.FIRMWARE_UPDATE_CHECK_ACTION, ChiselFirmwareApiRequester.FIRMWARE_UPDATE_NEEDED_EXTRA);

        ChiselFirmwareApiRequester.checkIfFirmwareUpdateIsNeeded(app, "1.0.0.4");
        waitFor(() -> mReportedNeeded != null);
        assertEquals(true, mReportedNeeded);
        // The Chisel file is saved under its own name, not the AIM's.
        assertArrayEquals(mFirmware, saved("nrf51.bin"));
    }
}
