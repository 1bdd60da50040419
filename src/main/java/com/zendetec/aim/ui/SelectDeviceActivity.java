/*
 * Shows two buttons that start the AIM or the Chisel pairing screen in a new task, then finishes
 * so back does not return here.
 */
package com.zendetec.aim.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zendetec.aim.R;
import com.zendetec.aim.ui.aim_bluetooth.AimPairingActivity;
import com.zendetec.aim.ui.chisel_bluetooth.ChiselPairingActivity;

/**
 * Lets a signed-in user pick the device to pair next, the AIM or the Chisel.
 */
public class SelectDeviceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_device);
        findViewById(R.id.aim_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pair(AimPairingActivity.class);
            }
        });
        findViewById(R.id.chisel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pair(ChiselPairingActivity.class);
            }
        });
    }

    /**
     * The pairing screen opens with no extras, unlike the launcher's Chisel pairing intent, which
     * marks the registration path.
     */
    private void pair(Class pairingActivity) {
        startActivity(new Intent(getApplicationContext(), pairingActivity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        finish();
    }
}
