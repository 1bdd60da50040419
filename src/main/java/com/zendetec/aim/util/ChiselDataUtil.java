/*
 * Builds one ContentValues row for a measurement. The row holds a random UUID, measurement_id -1,
 * a server-format timestamp for the current time, and the muscle, side, mq and fat values. It also
 * sets two fixed flag values and copies 32 readings from the impedances array into named keys.
 */
package com.zendetec.aim.util;

import android.content.ContentValues;

import java.util.UUID;

public class ChiselDataUtil {
    /**
     * The array is read in four blocks of eight. In block n, the first four entries go to xn25,
     * xn50, xn100 and xn200, and the next four to rn25 through rn200, e.g. impedances[12] becomes
     * r225. Fewer than 32 entries throws ArrayIndexOutOfBoundsException.
     */
    public static ContentValues getChiselMeasurement(float[] impedances, String muscle, String side, float mq, float fatPercentage) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("aim_measurement_id", UUID.randomUUID().toString());
        contentValues.put("measurement_id", -1);
        // The current time is taken as fractional minutes from the fixed start date and turned
        // back into a SERVER_DATE_TIME_FORMAT string.
        contentValues.put("datetime", CalendarUtil.getStringDateForServerFromCHZLUnits(CalendarUtil.getTimeInCHZLUnits()));
        contentValues.put("muscle_name", muscle);
        contentValues.put("side", side);
        contentValues.put("mq", mq);
        contentValues.put("fat", fatPercentage);
        contentValues.put("marked_sync_complete_on_aim", 1);
        contentValues.put("measurement_synced_to_server", 0);
        contentValues.put("r125", impedances[4]);
        contentValues.put("r150", impedances[5]);
        contentValues.put("r1100", impedances[6]);
        contentValues.put("r1200", impedances[7]);
        contentValues.put("r225", impedances[12]);
        contentValues.put("r250", impedances[13]);
        contentValues.put("r2100", impedances[14]);
        contentValues.put("r2200", impedances[15]);
        contentValues.put("r325", impedances[20]);
        contentValues.put("r350", impedances[21]);
        contentValues.put("r3100", impedances[22]);
        contentValues.put("r3200", impedances[23]);
        contentValues.put("r425", impedances[28]);
        contentValues.put("r450", impedances[29]);
        contentValues.put("r4100", impedances[30]);
        contentValues.put("r4200", impedances[31]);
        contentValues.put("x125", impedances[0]);
        contentValues.put("x150", impedances[1]);
        contentValues.put("x1100", impedances[2]);
        contentValues.put("x1200", impedances[3]);
        contentValues.put("x225", impedances[8]);
        contentValues.put("x250", impedances[9]);
        contentValues.put("x2100", impedances[10]);
        contentValues.put("x2200", impedances[11]);
        contentValues.put("x325", impedances[16]);
        contentValues.put("x350", impedances[17]);
        contentValues.put("x3100", impedances[18]);
        contentValues.put("x3200", impedances[19]);
        contentValues.put("x425", impedances[24]);
        contentValues.put("x450", impedances[25]);
        contentValues.put("x4100", impedances[26]);
        contentValues.put("x4200", impedances[27]);

        return contentValues;
    }
}
