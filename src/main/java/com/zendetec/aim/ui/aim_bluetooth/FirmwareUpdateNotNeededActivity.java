/*
 * Shows a screen saying the firmware is up to date. Its Continue button finishes it and returns to
 * whichever screen started it, such as the home screen after a firmware check.
 */
package com.zendetec.aim.ui.aim_bluetooth;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.zendetec.aim.R;

/**
 * Tells the user that the device's firmware is up to date; Continue goes back.
 */
public class FirmwareUpdateNotNeededActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firmware_update_not_needed);
        findViewById(R.id.continue_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only finishes; nothing is stored.
                finish();
            }
        });
    }
}
