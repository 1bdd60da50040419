/*
 * Shows the measurement tips layout; it has no behaviour beyond inflating that view.
 */
package com.zendetec.aim.ui.remote_control;

import android.app.Activity;
import android.os.Bundle;

import com.zendetec.aim.R;

public class RCMeasureTipsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rc_measure_tips);
    }
}
