/*
 * Defines the on-device SQLite schema for measurements: one measurement table holding identifiers,
 * muscle and side, fat and related readings, progress values, a timestamp and two sync flags, plus
 * three lookup indexes. Android's SQLiteOpenHelper calls onCreate for a new database and onUpgrade
 * when the stored version is below DATABASE_VERSION. Both paths end in createIndexes.
 */
package com.zendetec.aim.data.measurements;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MeasurementSQLiteOpenHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "Measurements.db";

	/**
	 * Raising this number makes the helper call onUpgrade on existing databases. Any new version
	 * needs its own step there, since only the change from 1 to 2 is handled.
	 */
	private static final int DATABASE_VERSION = 2;

	private static final String DATE_IDX = "date_idx";
	private static final String MUSCLE_IDX = "muscle_idx";
	private static final String SIDE_IDX = "side_idx";

	public MeasurementSQLiteOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Creates indexes on datetime, muscle_name and side. The statements carry no IF NOT EXISTS, so
	 * on a database that already has the indexes the first statement throws. The catch logs this
	 * and moves on, and any statement after a failing one is skipped.
	 */
	private void createIndexes(SQLiteDatabase db) {
		try {
			db.execSQL("CREATE INDEX " + DATE_IDX +
					" ON " + "measurement" +
					"(" + "datetime" + ")");

			db.execSQL("CREATE INDEX " + MUSCLE_IDX +
					" ON " + "measurement" +
					"(" + "muscle_name" + ")");

			db.execSQL("CREATE INDEX " + SIDE_IDX +
					" ON " + "measurement" +
					"(" + "side" + ")");

			Log.i("x", "MeasurementSQLiteOpenHelper created indexes");
		} catch(Exception e) {
			Log.i("x", "MeasurementSQLiteOpenHelper indexes exist e=" + e);
		}

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + "measurement" + " (" 
				+ "_id" + " INTEGER PRIMARY KEY,"
				+ "measurement_id" + " INTEGER,"
				+ "aim_measurement_id" + " TEXT,"
				+ "muscle_name" + " TEXT," 
				+ "side" + " TEXT,"
				+ "mq" + " REAL," 
				+ "fat" + " REAL,"
				+ "expired" + " TEXT," 
				+ "mq_progress" + " INTEGER,"
				+ "fat_progress" + " INTEGER,"
				+ "datetime" + " TEXT,"
				+ "x125" + " REAL,"
				+ "x150" + " REAL,"
				+ "x1100" + " REAL,"
				+ "x1200" + " REAL,"
				+ "x225" + " REAL,"
				+ "x250" + " REAL,"
				+ "x2100" + " REAL,"
				+ "x2200" + " REAL,"
				+ "x325" + " REAL,"
				+ "x350" + " REAL,"
				+ "x3100" + " REAL,"
				+ "x3200" + " REAL,"
				+ "x425" + " REAL,"
				+ "x450" + " REAL,"
				+ "x4100" + " REAL,"
				+ "x4200" + " REAL,"
				+ "r125" + " REAL,"
				+ "r150" + " REAL,"
				+ "r1100" + " REAL,"
				+ "r1200" + " REAL,"
				+ "r225" + " REAL,"
				+ "r250" + " REAL,"
				+ "r2100" + " REAL,"
				+ "r2200" + " REAL,"
				+ "r325" + " REAL,"
				+ "r350" + " REAL,"
				+ "r3100" + " REAL,"
				+ "r3200" + " REAL,"
				+ "r425" + " REAL,"
				+ "r450" + " REAL,"
				+ "r4100" + " REAL,"
				+ "r4200" + " REAL,"
				+ "marked_sync_complete_on_aim" + " INTEGER,"
				+ "measurement_synced_to_server" + " INTEGER"
				+ ")");

		// Runs after the table exists, because each index refers to its columns.
		createIndexes(db);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		final String ALTER_V1_TO_V2 = "ALTER TABLE " + "measurement" +
				" ADD COLUMN " + "aim_measurement_id" + " TEXT";

		// Only the exact step from 1 to 2 adds aim_measurement_id; any other version pair changes
		// no columns.
		if (oldVersion == 1 && newVersion == 2) {
			db.execSQL(ALTER_V1_TO_V2);
		}

		// Runs on every upgrade so that a database lacking the indexes gets them. Where they
		// already exist, the exception is caught inside.
		createIndexes(db);

	}

}
