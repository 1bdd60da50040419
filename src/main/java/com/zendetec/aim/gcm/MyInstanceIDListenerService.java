package com.zendetec.aim.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

    /*
     * Called when the GCM token is refreshed; starts RegistrationIntentService
     * to register again.
     */
    public class MyInstanceIDListenerService extends InstanceIDListenerService {

        private static final String TAG = "ZENDETEC";

        @Override
        public void onTokenRefresh() {
            // This callback does no registration itself. RegistrationIntentService registers again
            // with the refreshed token.
            Intent i = new Intent(this, RegistrationIntentService.class);
            startService(i);
        }
    }
