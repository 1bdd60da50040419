/*
 * Creates the single-table Muscleman.db database at version 1 the first time it is opened, using
 * the table and column names from the contract class.
 */
package com.zendetec.aim.data.muscle_man;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MuscleManSVGStringSqLiteOpenHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "Muscleman.db";

    /**
     * Builds the schema: an INTEGER PRIMARY KEY _ID, which SQLite fills in itself when an inserted
     * row leaves it out, and one TEXT column holding an SVG string.
     */
    private static final String CREATE_TABLE =
            "CREATE TABLE " + MuscleManSVGStringContract.MuscleManSVGStringEntry.TABLE_NAME +
            " (" + MuscleManSVGStringContract.MuscleManSVGStringEntry._ID + " INTEGER PRIMARY KEY," +
            MuscleManSVGStringContract.MuscleManSVGStringEntry.MUSCLE_MAN_SVG_STRING + " TEXT)";

    public MuscleManSVGStringSqLiteOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * SQLiteOpenHelper calls this only when the database file does not exist yet, so the table is
     * created once per install.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
