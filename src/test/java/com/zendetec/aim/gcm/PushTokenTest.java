/*
 * Checks that a refreshed push token ends up on the server for the signed-in user. The test calls
 * onTokenRefresh on the listener service, takes the service start it queued, and runs
 * RegistrationIntentService with that intent. It then polls the server until a token is stored and
 * compares it with the token the instance ID gives for the same sender and scope.
 */
package com.zendetec.aim.gcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.iid.InstanceID;
import com.zendetec.aim.ServerTestBase;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushTokenTest extends ServerTestBase {

    @Test
    public void aRefreshedTokenReachesTheServer() throws Exception {
        String id = signedInUser();
        Robolectric.buildService(MyInstanceIDListenerService.class).create().get().onTokenRefresh();
        List<Intent> started = shadowOf(app).getAllStartedServices();
        // The last recorded start is the one onTokenRefresh just asked for, so earlier starts do
        // not matter here.
        Intent registration = started.get(started.size() - 1);
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());

        Robolectric.buildService(RegistrationIntentService.class, registration).create().startCommand(0, 1);
        waitFor(() -> !server.pushTokens(id).isEmpty());
        // The sender and scope RegistrationIntentService asks the token for.
        assertEquals(List.of(InstanceID.getInstance(app).getToken("zendetec-aim", "GCM")), server.pushTokens(id));
    }
}
