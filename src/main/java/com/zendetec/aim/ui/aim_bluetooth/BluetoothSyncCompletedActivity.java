/*
 * Shown after a successful sync. Continue picks the next screen from two inputs, whether a
 * firmware update is needed and whether the selected device is Chisel, which gives four
 * destinations. The next screen opens in a fresh task.
 */
package com.zendetec.aim.ui.aim_bluetooth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zendetec.aim.R;
import com.zendetec.aim.ZendetecApplication;
import com.zendetec.aim.ui.chisel_bluetooth.ChiselFirmwareUpdateActivity;
import com.zendetec.aim.ui.onboarding.OnboardingAimActivity;
import com.zendetec.aim.ui.onboarding.OnboardingChiselActivity;
import com.zendetec.aim.util.FontUtil;

public class BluetoothSyncCompletedActivity extends Activity {

    /**
     * Read once in onCreate from the launching intent; false when the extra is absent.
     */
    boolean mNeedsFirmwareUpdate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent must carry an extras bundle; the false default only covers a bundle
        // that lacks the key.
        mNeedsFirmwareUpdate = getIntent().getExtras().getBoolean("EXTRA_IS_FIRMWARE_NEEDED", false);
        setContentView(R.layout.activity_bluetooth_sync_completed);

        Button continueButton = (Button) findViewById(R.id.continue_button);
        continueButton.setTypeface(FontUtil.getLatoFont(this));
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                if (mNeedsFirmwareUpdate) {
                    if (ZendetecApplication.isSelectedDeviceChisel()) {
                        intent = new Intent(getApplicationContext(), ChiselFirmwareUpdateActivity.class);
                        // Both firmware-update screens get IS_ONBOARDING_EXTRA set to true; the
                        // onboarding screens get no extra.
                        intent.putExtra("IS_ONBOARDING_EXTRA", true);
                    } else {
                        intent = new Intent(getApplicationContext(), AimFirmwareUpdateActivity.class);
                        intent.putExtra("IS_ONBOARDING_EXTRA", true);
                    }
                } else {
                    if (ZendetecApplication.isSelectedDeviceChisel()) {
                        intent = new Intent(getApplicationContext(), OnboardingChiselActivity.class);
                    } else {
                        intent = new Intent(getApplicationContext(), OnboardingAimActivity.class);
                    }
                }
                // NEW_TASK with CLEAR_TASK empties the back stack, so Back from the next screen
                // cannot return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }
}
