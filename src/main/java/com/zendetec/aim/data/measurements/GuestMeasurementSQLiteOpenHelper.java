/*
 * Creates and opens the SQLite file GuestMeasurements.db, which holds guest measurements in one
 * table, guest_measurement, whose column names all come from MeasurementContract.MeasurementEntry.
 * SQLiteOpenHelper calls onCreate once, the first time a readable or writable database is
 * requested and the file does not yet exist. The table is then built from a single concatenated
 * CREATE TABLE string. The one-argument constructor fixes the name and version 1, while the
 * four-argument one lets a caller choose them.
 */
package com.zendetec.aim.data.measurements;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zendetec.aim.data.measurements.MeasurementContract.MeasurementEntry;

public class GuestMeasurementSQLiteOpenHelper extends SQLiteOpenHelper{

    // If you change the database schema, you must increment the database version and migrate the database
    private static final int DATABASE_VERSION = 1;
    // Database Name
    public static final String DATABASE_NAME = "GuestMeasurements.db";

    public GuestMeasurementSQLiteOpenHelper(Context context) {
        // Passing a null cursor factory makes SQLiteOpenHelper use its default cursors.
        this(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public GuestMeasurementSQLiteOpenHelper(Context context,
                                            String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }


    /*
     * Create the guest measurement table
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column but the last ends with a comma and the last closes the parenthesis, so a
        // column appended at the end needs a comma added to the line before it.
        String createQuery = "CREATE TABLE "+ MeasurementEntry.GUEST_TABLE_NAME+" ("+
                MeasurementEntry._ID + " INTEGER PRIMARY KEY,"+
                MeasurementEntry.MEASUREMENT_ID + " INTEGER,"+
                MeasurementEntry.AIM_MEASUREMENT_ID_FOR_SERVER+ " TEXT,"+
                MeasurementEntry.MUSCLE_NAME + " TEXT,"+
                MeasurementEntry.SIDE + " TEXT,"+
                MeasurementEntry.MQ + " REAL,"+
                MeasurementEntry.FAT + " REAL,"+
                MeasurementEntry.EXPIRED + " TEXT,"+
                MeasurementEntry.MQ_PROGRESS + " INTEGER,"+
                MeasurementEntry.FAT_PROGRESS + " INTEGER,"+
                MeasurementEntry.DATE_TIME + " TEXT,"+
            MeasurementEntry.X125 + " REAL,"+
            MeasurementEntry.X150 + " REAL,"+
            MeasurementEntry.X1100 + " REAL,"+
            MeasurementEntry.X1200 + " REAL,"+
            MeasurementEntry.X225 + " REAL,"+
            MeasurementEntry.X250 + " REAL,"+
            MeasurementEntry.X2100 + " REAL,"+
            MeasurementEntry.X2200 + " REAL,"+
            MeasurementEntry.X325 + " REAL,"+
            MeasurementEntry.X350 + " REAL,"+
            MeasurementEntry.X3100 + " REAL,"+
            MeasurementEntry.X3200 + " REAL,"+
            MeasurementEntry.X425 + " REAL,"+
            MeasurementEntry.X450 + " REAL,"+
            MeasurementEntry.X4100 + " REAL,"+
            MeasurementEntry.X4200 + " REAL,"+
            MeasurementEntry.R125 + " REAL,"+
            MeasurementEntry.R150 + " REAL,"+
            MeasurementEntry.R1100 + " REAL,"+
            MeasurementEntry.R1200 + " REAL,"+
            MeasurementEntry.R225 + " REAL,"+
            MeasurementEntry.R250 + " REAL,"+
            MeasurementEntry.R2100 + " REAL,"+
            MeasurementEntry.R2200 + " REAL,"+
            MeasurementEntry.R325 + " REAL,"+
            MeasurementEntry.R350 + " REAL,"+
            MeasurementEntry.R3100 + " REAL,"+
            MeasurementEntry.R3200 + " REAL,"+
            MeasurementEntry.R425 + " REAL,"+
            MeasurementEntry.R450 + " REAL,"+
            MeasurementEntry.R4100 + " REAL,"+
            MeasurementEntry.R4200 + " REAL," +
            MeasurementEntry.MARKED_SYNC_COMPLETE_ON_AIM + " INTEGER," +
            MeasurementEntry.MEASUREMENT_SYNCED_TO_SERVER + " INTEGER)";
        db.execSQL(createQuery);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
