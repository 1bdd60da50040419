/*
 * Tests the muscle detail screen's measure button with a paired Chisel. The press leads through
 * the measuring screen to the results screen, the Chisel is powered up, and the reading is stored
 * for the muscle and side. The second test stores an earlier reading and queues two readings. A
 * first value far from the stored one is then taken again, and the two values are averaged.
 */
package com.zendetec.aim.ui.muscle_detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.widget.TextView;

import com.zendetec.aim.R;
import com.zendetec.aim.data.measurements.MeasurementDbManager;
import com.zendetec.aim.devices.ChiselTestBase;
import com.zendetec.aim.ui.remote_control.RCMeasureMuscleChiselActivity;
import com.zendetec.aim.ui.remote_control.RCResultsActivity;
import com.zendetec.aim.util.ChiselDataUtil;

import org.junit.After;
import org.junit.Test;

import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

import stubs.devices.BleDevice;

public class MuscleDetailChiselTest extends ChiselTestBase {

    /**
     * Captured when the test object is built, so that restoreZone can put back the JVM-wide
     * default zone that the first test replaces. Without it, the New York zone would carry into
     * later tests run in the same JVM.
     */
    private final TimeZone mZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(mZone);
    }

    @Test
    public void measureNowPowersTheChiselUpAndStoresItsReadingForTheMuscle() throws Exception {
        // A phone outside UTC: the stored time is read back as the instant it was taken.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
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
        assertEquals(System.currentTimeMillis(), stored.time, 60000);
    }

    @Test
    public void aReadingFarFromOneMinutesOldIsTakenAgainAndAveraged() throws Exception {
        chiselPaired();
        // A stored reading of 100 for the same muscle and side is what the new reading is compared
        // with.
        MeasurementDbManager.getInstance(app).writeMeasurement(ChiselDataUtil.getChiselMeasurement(SKIN, "biceps", "l", 100, 26.4f));
        chisel.reading(SKIN);
        float[] slidOn = SKIN.clone();
        slidOn[2] = 22;
        // Queued after SKIN, so the first measurement uses SKIN and the retake uses this reading
        // with index 2 changed. The comment below puts the retake at 110.89.
        chisel.reading(slidOn);
        MuscleDetailActivity detail = start(MuscleDetailActivity.class, new Intent(app, MuscleDetailActivity.class)
                .putExtra(MuscleDetailActivity.EXTRA_MUSCLE, "biceps").putExtra(MuscleDetailActivity.EXTRA_SIDE, "l"));

        detail.findViewById(R.id.measure_now_button).performClick();

        next(RCMeasureMuscleChiselActivity.class);
        ContentValues measured = next(RCResultsActivity.class).getIntent().getParcelableExtra("EXTRA_MEASUREMENT");
        // 109 is 9 from the stored 100: lift and measure again, 68.154 * 0.60 + 70 = 110.89, nearer 109 than 100
        assertEquals((109 + 110.89) / 2, measured.getAsFloat("mq"), 0.01);
        // Exactly two frames with 0x01 at index 9 must have been written, matching the reading
        // taken and then taken again. The second frame must carry bit 0x08 in data byte 11.
        List<byte[]> measures = chisel.frames.stream().filter(frame -> frame[9] == 0x01).collect(Collectors.toList());
        assertEquals(2, measures.size());
        assertEquals(0x08, BleDevice.data(measures.get(1))[11] & 0x08);
    }
}
