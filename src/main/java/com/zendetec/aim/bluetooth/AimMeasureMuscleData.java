/*
 * Parses a measurement buffer from the Aim device into one database row for each 108-byte record.
 * Either constructor checks that the requested records fit in the buffer and then parses at once,
 * so the object is fully built when it returns. Each record goes through
 * setValuesFromRawDataMeasurements, which overwrites the per-record fields and then appends a
 * ContentValues row built from them. After construction the row list holds every record, while the
 * getters reflect only the last record parsed.
 */
package com.zendetec.aim.bluetooth;

import android.content.ContentValues;

import com.zendetec.aim.util.ByteUtil;
import com.zendetec.aim.util.CalendarUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

public class AimMeasureMuscleData {

    public static final String[] mMuscleStringArray = {"biceps", "triceps", "shoulders", "chest", "abs", "forearms", "quads", "hamstrings", "calves", "upper_back", "lower_back", "glutes"};
    /**
     * Each record holds the ID (2 bytes), the timestamp (4), the muscle/side byte, one skipped
     * byte, 16 six-byte resistance/reactance pairs, fat (2) and MQ (2): 2+4+1+1+96+2+2 = 108.
     */
    private final int RAW_DATA_MEASUREMENT_SIZE = 108;
    private byte[] mData;
    private int mMeasurementCount;
    private int mStartPoint;
    /**
     * Grows by one row for each parsed record, in buffer order, and is never cleared.
     */
    private ArrayList<ContentValues> mContentValuesForDB = new ArrayList<>();
    private String mMuscle;
    private String mSide;
    private ArrayList<Float> mResistanceAndReactanceValues;
    private String mTimestamp;
    private int mMeasurementID;
    private byte[] mMeasurementIDBytes;
    private float mFatPercentage;
    private float mMQ;

    public AimMeasureMuscleData(byte[] measureMuscle, int startPoint, int measurementCount) {
        // Long arithmetic keeps a large count from overflowing into a passing check. For example,
        // start 8 and count 2 need at least 8 + 2*108 = 224 bytes.
        if (startPoint < 0 || measurementCount < 0
                || (long) startPoint + (long) measurementCount * RAW_DATA_MEASUREMENT_SIZE > measureMuscle.length) {
            throw new IllegalArgumentException("Measurement count " + measurementCount
                    + " does not fit in data of length " + measureMuscle.length);
        }
        mStartPoint = startPoint;
        mMeasurementCount = measurementCount;
        mData = measureMuscle;

        parseBytes();
    }

    /**
     * The first two bytes give the record count as a little-endian value, and records start at
     * offset 8; bytes 2 to 7 are not read here.
     */
    public AimMeasureMuscleData(byte[] measureMuscle) {
        this(measureMuscle, 8,
                ByteUtil.littleEndianByteArrayToInt(Arrays.copyOfRange(measureMuscle, 0, 2)));
    }

    private void parseBytes() {
        // Record i spans [start + i*108, start + (i+1)*108), and the constructor check guarantees
        // every slice lies inside mData.
        for (int i = 0; i < mMeasurementCount; i++) {
            setValuesFromRawDataMeasurements(Arrays.copyOfRange(mData, mStartPoint + i * RAW_DATA_MEASUREMENT_SIZE, mStartPoint + (i + 1) * RAW_DATA_MEASUREMENT_SIZE));
        }
    }

    private void setValuesFromRawDataMeasurements(byte[] rawDataMeasurements) {
        // A fresh list for each record, so a row never picks up values left from the previous
        // record.
        mResistanceAndReactanceValues = new ArrayList<Float>();

        mMeasurementIDBytes = Arrays.copyOfRange(rawDataMeasurements, 0, 2);
        mMeasurementID = ByteUtil.littleEndianByteArrayToInt(mMeasurementIDBytes);

        long timeStampLong = ByteUtil.littleEndianByteArrayToInt(Arrays.copyOfRange(rawDataMeasurements, 2, 6));
        mTimestamp = CalendarUtil.getStringDateForServerFromAimUnits(timeStampLong);

        // Byte 7 of the record is never read.
        setMuscleAndSide(rawDataMeasurements[6]);

        int i = 8;
        // With a 108-byte record, i runs 8, 14, ..., 98, giving 16 pairs (32 values), and ends at
        // 104.
        for (i = 8; i < rawDataMeasurements.length - 4; i+=6) { // read the resistance and reactance pairs, 6 bytes each, up to the last 4 bytes
            // Bytes i and i+1 of each group are skipped. Byte i+3 is the whole part and byte i+2
            // the fraction in 256ths, so 0x80 at i+2 and 0x05 at i+3 give 5 + 128/256 = 5.5.
            // Reactance reads i+4 and i+5 the same way.
            float resistance = (rawDataMeasurements[i + 3] & 0xff) + ((rawDataMeasurements[i + 2] & 0xff) / 256f);
            float reactance = (rawDataMeasurements[i + 5] & 0xff) + ((rawDataMeasurements[i + 4] & 0xff) / 256f);
            mResistanceAndReactanceValues.add(resistance);
            mResistanceAndReactanceValues.add(reactance);
        } // i now points past the last pair
        // With i = 104, fat comes from bytes 104-105 and MQ from 106-107, the last four bytes of
        // the record.
        mFatPercentage = ByteUtil.littleEndianByteArrayToInt(Arrays.copyOfRange(rawDataMeasurements, i, i + 2));
        // For example, a raw value of 253 becomes 25.3.
        mFatPercentage = mFatPercentage/10; //divide by 10 to get correct value
        mMQ = ByteUtil.littleEndianByteArrayToInt(Arrays.copyOfRange(rawDataMeasurements, i + 2, i + 4));

        // The row is built only after every field of this record is set, because
        // createContentValues reads the fields rather than taking arguments.
        mContentValuesForDB.add(createContentValues());
    }

    /**
     * The sign bit gives the side and the low 7 bits give the muscle index. 0x83 is negative, so
     * the side is "l", and 0x83 & 0x7f = 3 selects "chest"; 0x7F gives side "r" and "total".
     */
    private void setMuscleAndSide(byte muscleAndSideByte) {
        // positive numbers are for right, negative numbers are for left
        mSide = (muscleAndSideByte >= 0) ? "r" : "l";

        // a muscle value of 127 denotes the total measurement
        int muscle = muscleAndSideByte & 0x7f; //lop off the sign bit so the index is positive, between 0 to 127
        // Indices 12 to 126 have no name, and the exception propagates out of the constructor,
        // rejecting the whole buffer.
        if (muscle != 127 && muscle >= mMuscleStringArray.length) {
            throw new IllegalArgumentException("Unknown muscle index: " + muscle);
        }
        mMuscle = (muscle != 127) ? mMuscleStringArray[muscle] : "total";
    }

    private ContentValues createContentValues() {
        ContentValues contentValues = new ContentValues();
        // A new random UUID for each row, so parsing the same bytes twice gives rows with distinct
        // keys.
        contentValues.put("aim_measurement_id", UUID.randomUUID().toString());
        contentValues.put("measurement_id", mMeasurementID);
        contentValues.put("datetime", mTimestamp);
        contentValues.put("muscle_name", mMuscle);
        contentValues.put("side", mSide);
        contentValues.put("mq", mMQ);
        contentValues.put("fat", mFatPercentage);
        // Both sync flags start at 0 for every newly parsed row.
        contentValues.put("marked_sync_complete_on_aim", 0);
        contentValues.put("measurement_synced_to_server", 0);

        // The 32 values go into the columns in the order they were read from the record: each r
        // column gets a pair's resistance, and the matching x column gets its reactance.
        contentValues.put("r125", mResistanceAndReactanceValues.get(0));
        contentValues.put("x125", mResistanceAndReactanceValues.get(1));
        contentValues.put("r225", mResistanceAndReactanceValues.get(2));
        contentValues.put("x225", mResistanceAndReactanceValues.get(3));
        contentValues.put("r325", mResistanceAndReactanceValues.get(4));
        contentValues.put("x325", mResistanceAndReactanceValues.get(5));
        contentValues.put("r425", mResistanceAndReactanceValues.get(6));
        contentValues.put("x425", mResistanceAndReactanceValues.get(7));
        contentValues.put("r150", mResistanceAndReactanceValues.get(8));
        contentValues.put("x150", mResistanceAndReactanceValues.get(9));
        contentValues.put("r250", mResistanceAndReactanceValues.get(10));
        contentValues.put("x250", mResistanceAndReactanceValues.get(11));
        contentValues.put("r350", mResistanceAndReactanceValues.get(12));
        contentValues.put("x350", mResistanceAndReactanceValues.get(13));
        contentValues.put("r450", mResistanceAndReactanceValues.get(14));
        contentValues.put("x450", mResistanceAndReactanceValues.get(15));
        contentValues.put("r1100", mResistanceAndReactanceValues.get(16));
        contentValues.put("x1100", mResistanceAndReactanceValues.get(17));
        contentValues.put("r2100", mResistanceAndReactanceValues.get(18));
        contentValues.put("x2100", mResistanceAndReactanceValues.get(19));
        contentValues.put("r3100", mResistanceAndReactanceValues.get(20));
        contentValues.put("x3100", mResistanceAndReactanceValues.get(21));
        contentValues.put("r4100", mResistanceAndReactanceValues.get(22));
        contentValues.put("x4100", mResistanceAndReactanceValues.get(23));
        contentValues.put("r1200", mResistanceAndReactanceValues.get(24));
        contentValues.put("x1200", mResistanceAndReactanceValues.get(25));
        contentValues.put("r2200", mResistanceAndReactanceValues.get(26));
        contentValues.put("x2200", mResistanceAndReactanceValues.get(27));
        contentValues.put("r3200", mResistanceAndReactanceValues.get(28));
        contentValues.put("x3200", mResistanceAndReactanceValues.get(29));
        contentValues.put("r4200", mResistanceAndReactanceValues.get(30));
        contentValues.put("x4200", mResistanceAndReactanceValues.get(31));
        return contentValues;
    }

    /**
     * Returns the internal list itself, so changes made by callers affect this object.
     */
    public ArrayList<ContentValues> getContentValuesList() {
        return mContentValuesForDB;
    }

    public static String[] getMuscleStringArray() {
        return mMuscleStringArray;
    }

    /**
     * This getter and the ones below reflect only the last record parsed; with a count of 0 they
     * return defaults (0 or null).
     */
    public float getMQ() {
        return mMQ;
    }

    public float getFatPercentage() {
        return mFatPercentage;
    }

    /**
     * String.valueOf turns a null muscle (no records parsed) into the text "null".
     */
    public String getMuscleName() {
        return String.valueOf(mMuscle);
    }

    public String getSide() {
        return mSide;
    }

    public byte[] getMeasurementIDBytes() {
        return mMeasurementIDBytes;
    }
}
