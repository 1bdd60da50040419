/*
 * Checks the GCF bench screen against the stub AIM: retrieving info shows both firmware versions,
 * and the status command shows the AIM's profile and measurement counts.
 */
package com.zendetec.aim.ui.dummy;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.zendetec.aim.R;
import com.zendetec.aim.devices.AimTestBase;

import org.junit.Test;

public class GCFActivityTest extends AimTestBase {

    @Test
    public void showsTheAimsDeviceInfoAndItsAnswerToADebugCommand() throws Exception {
        GCFActivity bench = start(GCFActivity.class);
        TextView output = (TextView) bench.findViewById(R.id.debug_output);
        ((EditText) bench.findViewById(R.id.pin_edit_text)).setText("ab12");

        bench.findViewById(R.id.retrieve_info_button).performClick();
        until("the device info", () -> output.getText().toString().contains("dspic version: 3.0.0.0\n"));
        // Checked without waiting, so this line must be written no later than the dspic one.
        assertTrue(output.getText().toString().contains("bluetooth version: 2.0.0.0\n"));

        bench.findViewById(R.id.print_status).performClick();
        until("the status", () -> output.getText().toString().contains("debug 3: 0 profile(s), 0 measurement(s)\n"));
    }
}
