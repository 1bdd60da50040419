/*
 * Names the SQLite tables and columns for measurements. GuestMeasurementSQLiteOpenHelper builds
 * the guest table from these columns, and JSONToDBWriter and LatestMeasurements use the same names
 * to fill or read ContentValues. Implementing BaseColumns adds the _ID column name, which the
 * guest table uses as its primary key.
 */
package com.zendetec.aim.data.measurements;

import android.provider.BaseColumns;

/**
 * Contract class defining the measurement tables and their columns
 */
public class MeasurementContract {

    /**
     * Defines values for the measurement table in the database
     */
    public static abstract class MeasurementEntry implements BaseColumns {

        /**
         * TABLE_NAME and GUEST_TABLE_NAME name two tables; the guest helper creates only the guest
         * one, using these column constants.
         */
        public static final String TABLE_NAME = "measurement";
        public static final String MEASUREMENT_ID = "measurement_id";
        public static final String DATE_TIME = "datetime";
        public static final String EXPIRED = "expired";
        public static final String MQ_PROGRESS = "mq_progress";
        public static final String FAT_PROGRESS = "fat_progress";
        public static final String MUSCLE_NAME = "muscle_name";
        public static final String SIDE = "side";
        public static final String MQ = "mq";
        public static final String FAT = "fat";

        /**
         * The 32 X and R constants each hold their own name in lower case, and the guest table
         * declares all of them REAL.
         */
        public static final String X125 = "x125";
        public static final String X150 = "x150";
        public static final String X1100 = "x1100";
        public static final String X1200 = "x1200";
        public static final String X225 = "x225";
        public static final String X250 = "x250";
        public static final String X2100 = "x2100";
        public static final String X2200 = "x2200";
        public static final String X325 = "x325";
        public static final String X350 = "x350";
        public static final String X3100 = "x3100";
        public static final String X3200 = "x3200";
        public static final String X425 = "x425";
        public static final String X450 = "x450";
        public static final String X4100 = "x4100";
        public static final String X4200 = "x4200";
        public static final String R125 = "r125";
        public static final String R150 = "r150";
        public static final String R1100 = "r1100";
        public static final String R1200 = "r1200";
        public static final String R225 = "r225";
        public static final String R250 = "r250";
        public static final String R2100 = "r2100";
        public static final String R2200 = "r2200";
        public static final String R325 = "r325";
        public static final String R350 = "r350";
        public static final String R3100 = "r3100";
        public static final String R3200 = "r3200";
        public static final String R425 = "r425";
        public static final String R450 = "r450";
        public static final String R4100 = "r4100";
        public static final String R4200 = "r4200";

        /**
         * Its value equals the aim_measurement_id JSON key that JSONToDBWriter reads, so the value
         * is stored under the same name as in the JSON.
         */
        public static final String AIM_MEASUREMENT_ID_FOR_SERVER = "aim_measurement_id";
        /**
         * Both sync flags are INTEGER columns, and JSONToDBWriter writes 1 to each for the rows it
         * loads.
         */
        public static final String MARKED_SYNC_COMPLETE_ON_AIM = "marked_sync_complete_on_aim";
        public static final String MEASUREMENT_SYNCED_TO_SERVER = "measurement_synced_to_server";

        public static final String GUEST_TABLE_NAME = "guest_measurement";

    }
}
