/*
 * Checks the AIM measurement sync: the screen asks the stub AIM for the user's measurements,
 * stores them locally and uploads them. Only after an OK upload does it mark them synced on the
 * AIM. rows() lists local rows as muscle, side, mq, fat and two trailing flags, which read 1 1
 * after a good upload and 0 0 otherwise.
 */
package com.zendetec.aim.ui.aim_bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zendetec.aim.R;
import com.zendetec.aim.devices.AimTestBase;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

import stubs.devices.Aim;

public class AimSyncActivityTest extends AimTestBase {

    @Test
    public void storesTheAimsNewMeasurementsSendsThemAndMarksThemSyncedOnTheAim() throws Exception {
        String id = serve();
        paired();
        Aim.Measurement biceps = aim.stored(0, "biceps", "r", 72, 15.5f);
        Aim.Measurement quads = aim.stored(0, "quads", "l", 81, 12.2f);
        // Stored under profile 1, not the paired user's profile 0, so it must be neither fetched
        // nor marked.
        Aim.Measurement someoneElses = aim.stored(1, "abs", "r", 60, 20);

        AimSyncActivity screen = start(AimSyncActivity.class);

        TextView body = (TextView) screen.findViewById(R.id.body_text);
        until("the sync to complete", () -> body.getText().toString().equals(screen.getString(R.string.sync_completed)));
        assertEquals(Arrays.asList("biceps r 72.0 15.5 1 1", "quads l 81.0 12.2 1 1"), rows());
        // Index 1 is quads, so the upload keeps the order in which the measurements were read.
        assertEquals("quads", server.measurements(id).getJSONObject(1).getString("muscle"));
        assertTrue(biceps.synced && quads.synced);
        assertFalse(someoneElses.synced);
    }

    @Test
    public void asksTheAimForTheMeasurementsOfAUserWhoseIdIsShorterThanTen() throws Exception {
        paired();
        user.writeUserID("a1b2c3");
        start(AimSyncActivity.class);

        // until returns the first frame the stub received once one exists; null means keep
        // waiting.
        byte[] request = until("the request", () -> aim.frames.isEmpty() ? null : aim.frames.get(0));
        assertEquals(0x05, request[9]);
        // The AIM takes ten bytes of user id; the rest is 0xFF.
        assertEquals("a1b2c3", new String(request, 16, 6));
        // Six id bytes at 16 to 21 plus four 0xFF bytes, which read as -1 when signed, fill the
        // ten-byte field from 16 to 25.
        assertArrayEquals(new byte[]{-1, -1, -1, -1}, Arrays.copyOfRange(request, 22, 26));
    }

    @Test
    public void anUploadThatFailsOrIsNotOKShowsTheErrorAndLeavesTheMeasurementUnsynced() throws Exception {
        paired();
        Aim.Measurement biceps = aim.stored(0, "biceps", "r", 72, 15.5f);

        // No server: the upload fails.
        AimSyncActivity screen = start(AimSyncActivity.class);
        TextView body = (TextView) screen.findViewById(R.id.body_text);
        until("the sync to fail", () -> body.getText().toString().equals(screen.getString(R.string.aim_not_found)));
        assertEquals(Arrays.asList("biceps r 72.0 15.5 0 0"), rows());

        // A server that answers without "OK".
        HttpServer notOK = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        notOK.createContext("/", exchange -> {
            byte[] reply = "{\"message\":\"Not saved\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(201, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        notOK.start();
        try {
            screen.findViewById(R.id.retry_button).performClick();
            // The retry shows the syncing text at once, before the upload has answered.
            assertEquals(screen.getString(R.string.syncing), body.getText().toString());
            until("the sync to fail again", () -> body.getText().toString().equals(screen.getString(R.string.aim_not_found)));
            // Time for an acknowledgement from the AIM, which must not be asked for.
            long end = System.currentTimeMillis() + 1000;
            until("a second", () -> System.currentTimeMillis() > end);
        } finally {
            // Stopped in finally so that port 8080 is freed even when a check above fails.
            notOK.stop(0);
        }
        assertEquals(screen.getString(R.string.aim_not_found), body.getText().toString());
        assertEquals(Arrays.asList("biceps r 72.0 15.5 0 0"), rows());
        assertFalse(biceps.synced);
    }
}
