package com.zendetec.aim.ui.muscle_detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.zendetec.aim.R;
import com.zendetec.aim.data.measurements.MeasurementDbManager;
import com.zendetec.aim.devices.ChiselTestBase;
import com.zendetec.aim.ui.remote_control.RCMeasureMuscleChiselActivity;
import com.zendetec.aim.ui.remote_control.RCResultsActivity;

import org.junit.Test;

public class MuscleDetailChiselTest extends ChiselTestBase {

    @Test
    public void measureNowPowersTheChiselUpAndStoresItsReadingForTheMuscle() throws Exception {
        chiselPaired();
        chisel.reading(SKIN);
        MuscleDetailActivity detail = start(MuscleDetailActivity.class, new Intent(app, MuscleDetailActivity.class)
                .putExtra(MuscleDetailActivity.EXTRA_MUSCLE, "biceps").putExtra(MuscleDetailActivity.EXTRA_SIDE, "l"));

        detail.findViewById(R.id.measure_now_button).performClick();

        next(RCMeasureMuscleChiselActivity.class);
        RCResultsActivity results = next(RCResultsActivity.class);
        assertEquals("Left Biceps", ((TextView) results.findViewById(R.id.muscle_name)).getText().toString());
        assertTrue(chisel.poweredUp);
        MeasurementDbManager.RawMeasurementResult stored = MeasurementDbManager.getInstance(app).getLatestMeasurementRaw("biceps", "l");
        // 65 * 0.60 + 55 + 15 (see ChiselTestBase.SKIN)
        assertEquals(109, stored.mq, 0.01);
        assertEquals(26.4, stored.fat, 0.01);
    }
}
