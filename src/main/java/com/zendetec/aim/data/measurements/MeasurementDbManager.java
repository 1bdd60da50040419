/*
 * Stores body-scan measurements in the SQLite table "measurement" and reads them back for screens,
 * graphs, syncing and CSV export. One shared instance owns a single open helper, and each method
 * gets the database from it; the insert, update and delete methods close the database when they
 * finish. Inserts announce themselves with a local broadcast of MEASUREMENTS_WRITTEN_ACTION. Two
 * flags then track each row: measurement_synced_to_server, matched by _id, and
 * marked_sync_complete_on_aim, matched by measurement_id. Reads return the newest row per muscle
 * and side, one muscle's history, the newest total-body row, or per-day graph data.
 */
package com.zendetec.aim.data.measurements;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.zendetec.aim.R;
import com.zendetec.aim.ZendetecApplication;
import com.zendetec.aim.data.measurements.graph.GraphMeasurements;
import com.zendetec.aim.data.measurements.mq.NewMQ;
import com.zendetec.aim.muscle_man.MuscleManCreator;
import com.zendetec.aim.ui.views.HomeScreenScanView;
import com.zendetec.aim.util.CalendarUtil;
import com.zendetec.aim.util.FloatUtil;
import com.zendetec.aim.util.ToastUtil;
import com.zendetec.aim.util.UserInfoUtil;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;

public class MeasurementDbManager {

    private final static String TAG = MeasurementDbManager.class.getSimpleName();

    /**
     * Built by the first getInstance call and set back to null by clearInstance.
     */
    private static MeasurementDbManager sInstance = null;
    private final Context mContext;
    private MeasurementSQLiteOpenHelper mMeasurementSQLiteOpenHelper;
    /**
     * Sent through LocalBroadcastManager after inserts: always by writeMeasurement, and by
     * writeMeasurements only when updateServer is true.
     */
    public final static String MEASUREMENTS_WRITTEN_ACTION = "MEASUREMENTS_WRITTEN_ACTION";

    /**
     * Singleton to get instance of MeasurementDbManager
     *
     * @param c context
     * @return measurement database manager instance
     */
    public synchronized static MeasurementDbManager getInstance( Context c ) {
        // Only the first call's context is used. Later calls ignore c and return the existing
        // manager until clearInstance resets it.
        if( sInstance == null ) {
            sInstance = new MeasurementDbManager(c);
        }
        return sInstance;

    }

    public synchronized static void clearInstance() {
        // The next getInstance call builds a new manager with a new open helper.
        sInstance = null;
    }

    public MeasurementDbManager( Context mContext ) {
        this.mContext = mContext;
        mMeasurementSQLiteOpenHelper = new MeasurementSQLiteOpenHelper( mContext );
    }

    /**
     * Inserts one row, then always broadcasts. The Runnable is run directly, not posted, so the
     * insert and the broadcast both finish on the caller's thread while the instance lock is held.
     */
    synchronized public void writeMeasurement( final ContentValues measurementContentValue ) {
        Runnable writeMeasurementsToDatabase = new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = mMeasurementSQLiteOpenHelper.getWritableDatabase();
                db.insert(
                        "measurement",
                        null,
                        measurementContentValue );
                db.close();
                Intent intent = new Intent( MEASUREMENTS_WRITTEN_ACTION );
                LocalBroadcastManager.getInstance( mContext ).sendBroadcast( intent );
            }
        };
        writeMeasurementsToDatabase.run();
    }

    /**
     * Inserts every row through one open database and closes it before anything else happens. The
     * broadcast is gated by updateServer, but the home-screen scan views and the muscle-man
     * colouring are refreshed on every call. They run after the inserts so they can read the new
     * rows. An empty list still triggers both refreshes.
     */
    synchronized public void writeMeasurements( final ArrayList<ContentValues> arrayListOfContentValues, final boolean updateServer ) {
        Runnable writeMeasurementsToDatabase = new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = mMeasurementSQLiteOpenHelper.getWritableDatabase();
                for( ContentValues contentValue : arrayListOfContentValues ) {
                    db.insert(
                            "measurement",
                            null,
                            contentValue );
                }
                db.close();

                if( updateServer ) {
                    Intent intent = new Intent( MEASUREMENTS_WRITTEN_ACTION );
                    LocalBroadcastManager.getInstance( mContext ).sendBroadcast( intent );
                }
                HomeScreenScanView.updateAll(mContext);
                MuscleManCreator muscleManCreator = new MuscleManCreator(mContext);
                muscleManCreator.colorMuscleManWithLatestDatabaseMeasurements();
            }
        };
        writeMeasurementsToDatabase.run();
    }

    /**
     * Flags only the given rows (their _id), those that were uploaded, so rows inserted after the
     * unsynced cursor was read stay unsynced.
     */
    synchronized public void markMeasurementsAsSyncedToServer( ArrayList<Integer> rowIDsSyncedToServer ) {

        ContentValues contentValues = new ContentValues();
        // The same single-column change is applied to every matched row.
        contentValues.put("measurement_synced_to_server", 1);

        SQLiteDatabase db = mMeasurementSQLiteOpenHelper.getWritableDatabase();
        for( int i = 0; i < rowIDsSyncedToServer.size(); i++ ) {
            // One update per id. An id with no matching row changes nothing, and an empty list
            // just opens and closes the database.
            db.update( "measurement", contentValues, "_id=?", new String[]{ String.valueOf( rowIDsSyncedToServer.get(i) ) });
        }
        db.close(); // avoid database locks
    }
    synchronized public void markMeasurementsAsSyncedToAim( ArrayList<Integer> measurementIDsSyncedToAim ) {
        SQLiteDatabase db = mMeasurementSQLiteOpenHelper.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("marked_sync_complete_on_aim", 1);

        // A null list is accepted here; the database is still opened and closed.
        if( measurementIDsSyncedToAim != null ) {
            for( int i = 0; i < measurementIDsSyncedToAim.size(); i++ ) {
                String whereClause = "measurement_id=?";
                String whereArg[] = new String[]{ String.valueOf( measurementIDsSyncedToAim.get(i) ) };
                // Matches on measurement_id, not _id, so every row carrying that id gets the flag.
                db.update( "measurement", contentValues, whereClause, whereArg);
            }
        }
        db.close(); // avoid database locks
    }

    /**
     * Returns an open cursor over all rows not yet flagged as synced to the server, and the caller
     * must close it. _id is among the columns so the caller can pass the uploaded rows to
     * markMeasurementsAsSyncedToServer.
     */
    synchronized public Cursor getCursorForUnSyncedMeasurements() throws JSONException {
        String[] columns = {
                "aim_measurement_id",
                "muscle_name",
                "side",
                "mq",
                "fat",
                "x125",
                "x150",
                "x1100",
                "x1200",
                "x225",
                "x250",
                "x2100",
                "x2200",
                "x325",
                "x350",
                "x3100",
                "x3200",
                "x425",
                "x450",
                "x4100",
                "x4200",
                "r125",
                "r150",
                "r1100",
                "r1200",
                "r225",
                "r250",
                "r2100",
                "r2200",
                "r325",
                "r350",
                "r3100",
                "r3200",
                "r425",
                "r450",
                "r4100",
                "r4200",
                "measurement_id",
                "datetime",
                "measurement_id",
                "_id"
        };
        String selection = "measurement_synced_to_server=0" ;

        SQLiteDatabase db = mMeasurementSQLiteOpenHelper.getReadableDatabase();
        return db.query(
                "measurement",
                columns,
                selection,
                null,
                null,
                null,
                null
        );
    }

    /**
     * Builds left values first, then right values. Each muscle's MQ is rescaled through NewMQ and
     * its fat rounded to one decimal before storing. Muscles with no rows for a side are never
     * set.
     */
    synchronized public LatestMeasurements getLatestMeasurements() {
        LatestMeasurements latestMeasurements = new LatestMeasurements();

        SQLiteDatabase db = mMeasurementSQLiteOpenHelper.getReadableDatabase();

        String leftSide = "l";
        // Cursor columns are 0 muscle_name, 1 mq, 2 fat, 3 side and 4 MaxDate. The loop below
        // relies on these indexes.
        Cursor latestMeasurementCursor = getLatestMeasurement( db, leftSide );

        latestMeasurementCursor.moveToFirst();
        while( !latestMeasurementCursor.isAfterLast() ) {

            String muscleName = latestMeasurementCursor.getString(0);
            float MQ = NewMQ.getNewMQ( muscleName, latestMeasurementCursor.getFloat(1) );
            float fat = FloatUtil.roundToOneDecimalPlace(latestMeasurementCursor.getFloat(2));
            // The left-side time is always parsed from the row's latest datetime.
            long time = CalendarUtil.getCalendarObjectForDbString( latestMeasurementCursor.getString(4) ).getTime().getTime();
            setMeasurement( latestMeasurements, muscleName, leftSide, MQ, fat, time );
            latestMeasurementCursor.moveToNext();
        }
        latestMeasurementCursor.close();

        String rightSide = "r";
        latestMeasurementCursor = getLatestMeasurement( db, rightSide );
        latestMeasurementCursor.moveToFirst();
        while( !latestMeasurementCursor.isAfterLast() ) {

            String muscleName = latestMeasurementCursor.getString(0);
            float MQ = NewMQ.getNewMQ( muscleName, latestMeasurementCursor.getFloat(1) );
            float fat = FloatUtil.roundToOneDecimalPlace(latestMeasurementCursor.getFloat(2));
            // Stays 0 when isUserDeviceAim is true; otherwise it is parsed the same way as the
            // left side.
            long time = 0;
            if( !UserInfoUtil.isUserDeviceAim( mContext ) ) {
                time = CalendarUtil.getCalendarObjectForDbString( latestMeasurementCursor.getString(4) ).getTime().getTime();
            }
            setMeasurement( latestMeasurements, muscleName, rightSide, MQ, fat, time );
            latestMeasurementCursor.moveToNext();
        }
        latestMeasurementCursor.close();

        return latestMeasurements;
    }

    /**
     * SQLite takes bare columns selected next to max() from the row that holds the maximum, so
     * each muscle gives one row with the mq and fat of its latest datetime on that side. For
     * example, biceps/l rows at 10:00 with mq 40 and at 12:00 with mq 45 collapse to one row with
     * mq 45 and MaxDate 12:00.
     */
    private  Cursor getLatestMeasurement( SQLiteDatabase db, String side ) {
        String query =
                "select muscle_name, mq, fat, side, max(datetime) as MaxDate\n" +
                        "from measurement\n" +
                        "where side = ?\n" +
                        "group by muscle_name";

        return db.rawQuery(query, new String[]{ String.valueOf( side ) });
    }

    /**
     * Writes the three values into the muscle's slot for that side; LatestMeasurements does the
     * storage.
     */
    private  void setMeasurement(
            LatestMeasurements latestMeasurements,
            String muscle,
            String side,
            float MQ, float fat,
            long time ) {

        latestMeasurements.setMQ(muscle, side, MQ );
        latestMeasurements.setFat(muscle, side, fat );
        latestMeasurements.setTime( muscle, side, time);

    }

    /**
     * Returns the stored mq unchanged, with no NewMQ rescaling and no fat rounding. If the
     * muscle has no row on that side, haveMeasurement stays false and mq, fat and time stay 0.
     */
    synchronized public RawMeasurementResult getLatestMeasurementRaw( String muscle, String side ) {

        RawMeasurementResult result = new RawMeasurementResult();

        SQLiteDatabase db = mMeasurementSQLiteOpenHelper.getReadableDatabase();

        Cursor latestMeasurementCursor = getLatestMeasurement( db, side );

        latestMeasurementCursor.moveToFirst();
        // Walks the per-muscle rows and stops at the first exact, case-sensitive name match.
        while( !latestMeasurementCursor.isAfterLast() ) {
            String muscleName = latestMeasurementCursor.getString(0);
            if( muscleName.equals( muscle ) ) {
                result.mq = latestMeasurementCursor.getFloat(1);
                result.fat = latestMeasurementCursor.getFloat(2);
                // Parses the date text with getCalendarObjectForRawString, not the DbString parser
                // that getLatestMeasurements uses.
                result.time = CalendarUtil.getCalendarObjectForRawString( latestMeasurementCursor.getString(4) ).getTime().getTime();
                result.haveMeasurement = true;
                break;
            }
            latestMeasurementCursor.moveToNext();
        }
        latestMeasurementCursor.close();
        return result;
    }

    /**
     * Reads every row's measurement_id and datetime into the map-backed result. When several rows
     * share an id, the last one read replaces the others, because addID puts into a map.
     */
    synchronized public MeasurementIDAndTimestamps getAllMeasurementIDsAndTimestamp() {

        String[] columns = { "measurement_id", "datetime" };

        SQLiteDatabase db = mMeasurementSQLiteOpenHelper.getReadableDatabase();
        Cursor cursor = db.query(
                "measurement",
                columns,
                null,
                null,
                null,
                null,
                null
        );

        int measurementIDIndex = cursor.getColumnIndex( "measurement_id" );
        int timestampIndex = cursor.getColumnIndex( "datetime" );
        MeasurementIDAndTimestamps measurementIDAndTimestamps = new MeasurementIDAndTimestamps();
        cursor.moveToFirst();
        while( !cursor.isAfterLast() ) {
            measurementIDAndTimestamps.addID( cursor.getInt(measurementIDIndex), cursor.getString(timestampIndex));
            cursor.moveToNext();
        }
        cursor.close();
        return measurementIDAndTimestamps;
    }

    /**
     * Returns one muscle's rows, newest first. For "total" the side filter is dropped and
     * isRightSide has no effect; for any other muscle, side must match "r" or "l". The cursor is
     * not closed here; it is handed to MuscleMeasurements.
     */
    synchronized public MuscleMeasurements getMeasurementsForMuscle( String muscleName, boolean isRightSide ) {

        SQLiteDatabase db = mMeasurementSQLiteOpenHelper.getReadableDatabase();

        String[] columns = { // list of columns to put in the result
                "aim_measurement_id",
                "mq",
                "fat",
                "datetime"
        };

        String orderBy = "datetime DESC"; // descending date ordering

        String side = isRightSide ? "r" : "l";
        String sideSelectionForDb = "";
        String[] selectionArgs = { muscleName };
        if( !muscleName.equals( "total" ) ) {
            sideSelectionForDb = " AND side=?";
            selectionArgs = new String[]{ muscleName, side };
        }
        String selection = "muscle_name=?" + sideSelectionForDb;

        Calendar cal = Calendar.getInstance();
        long currentTime = cal.getTimeInMillis();

        Cursor cursor = db.query(
                "measurement",
                columns,
                selection,
                selectionArgs,
                null,
                null,
                orderBy
        );

        return new MuscleMeasurements( cursor, muscleName );
    }

    /**
     * Reads only the newest total-body row, using datetime descending with a limit of 1. If there
     * is no such row, mq and fat are both returned as 0.
     */
    synchronized public LatestTotalBodyMeasurement getLatestTotalBodyMeasurement() {
        float totalBodyMQ = 0;
        float totalBodyFat = 0;

        String[] columns = { "mq", "fat", };

        String selection = "muscle_name='total'";
        String orderBy = "datetime DESC"; // descending date ordering

        SQLiteDatabase db = mMeasurementSQLiteOpenHelper.getReadableDatabase();
        Cursor cursor = db.query(
                "measurement",
                columns,
                selection,
                null,
                null,
                null,
                orderBy,
                "1" // 1 result
        );
        cursor.moveToFirst();

        int mqColumnIndex = cursor.getColumnIndex( "mq" );
        int fatColumnIndex = cursor.getColumnIndex( "fat" );
        // getCount() is checked because moveToFirst on an empty cursor leaves no row to read.
        if (cursor.getCount() > 0) {
            totalBodyMQ = cursor.getFloat( mqColumnIndex );
            totalBodyFat = cursor.getFloat( fatColumnIndex );
            cursor.close();

            return new LatestTotalBodyMeasurement( totalBodyMQ, totalBodyFat );

        } else {
            cursor.close();
            return new LatestTotalBodyMeasurement( totalBodyMQ, totalBodyFat );
        }
    }

    /**
     * Checks whether any row exists for this muscle and side. If one does, the result comes from
     * getGraphMeasurements. If none does, a short toast is shown and a GraphMeasurements is built
     * from the empty cursor before that cursor is closed.
     */
    synchronized public GraphMeasurements getEarliestMeasurements( final String muscle, String side ) {

        GraphMeasurements graphMeasurements;

        Calendar cal = Calendar.getInstance();
        long currentTime = cal.getTimeInMillis();

        // Converts each datetime to a local calendar day (YYYY-MM-DD) and sorts ascending, so the
        // first row is the earliest day and the last row the latest.
        String earliestQuery =
                "SELECT " +
                        "strftime('%Y-%m-%d', datetime(datetime, 'localtime')) as date " +
                        "FROM measurement " +
                        "WHERE " +
                        "muscle_name=?" +
                        " AND side=?" +
                        " ORDER BY date ASC;";

        SQLiteDatabase db = mMeasurementSQLiteOpenHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(earliestQuery, new String[]{ String.valueOf( muscle ), String.valueOf( side ) });

        // moveToFirst returns false only when no row matched.
        if( cursor.moveToFirst() ) {

            String earliestMeasurementDateTime = cursor.getString( 0 );

            cursor.moveToLast();
            String latestMeasurementDateTime = cursor.getString( 0 );

            cursor.moveToFirst();

            Calendar earliestMeasurementCalendarCursor = CalendarUtil.getCalendarObjectForDbString(earliestMeasurementDateTime);
            Calendar latestMeasurementCalendarCursor = CalendarUtil.getCalendarObjectForDbString(latestMeasurementDateTime);
            long difference = latestMeasurementCalendarCursor.getTime().getTime() - earliestMeasurementCalendarCursor.getTime().getTime();
            int numOfDays = (int) (difference / (1000 * 60 * 60 * 24));

            String endDateOfGraph;

            if( numOfDays < 2 ) {
                cal = CalendarUtil.getCalendarObjectForDbString(earliestMeasurementDateTime);
                cal.add( Calendar.DAY_OF_WEEK, 2 );
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy'-'MM'-'dd");
                endDateOfGraph = simpleDateFormat.format(cal.getTime());
            }
            else {
                cal = CalendarUtil.getCalendarObjectForDbString(latestMeasurementDateTime);
                cal.add( Calendar.DAY_OF_WEEK, 1 );
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy'-'MM'-'dd");
                endDateOfGraph = simpleDateFormat.format(cal.getTime());
            }

            cursor.close();

            graphMeasurements = getGraphMeasurements( muscle, side );
        }
        else {
            // Posted through a Handler on the main looper so the toast is shown on the UI thread,
            // whichever thread calls this. The post returns at once.
            new Handler( mContext.getMainLooper() ).post( new Runnable() {
                @Override
                public void run() {
                    ToastUtil.createShortToast( mContext, R.string.toast_no_earliest_measurement_found ).show();
                }
            } );
            graphMeasurements = new GraphMeasurements( cursor, muscle );
            cursor.close();
        }

        return graphMeasurements;

    }

    synchronized public GraphMeasurements getGraphMeasurementsFromToday(final String muscle, String side, final int numOfDaysBeforeToday) {

        String earliestLoadedMeasurementDateTime = CalendarUtil.getPastDate( numOfDaysBeforeToday );
        String latestLoadedMeasurementDateTime = CalendarUtil.getCurrentDateForGraph();

        return null;
    }


    /**
     * For "total" only the muscle filter applies. For other muscles the side is matched too, and
     * queryArgs puts side before muscle to follow the order of the placeholders in the clause.
     * Rows come oldest first, with datetime converted to a local YYYY-MM-DD day.
     * GraphMeasurements.dailyAverages reads the cursor before it is closed.
     */
    public GraphMeasurements getGraphMeasurements(String muscle, String side) {

        GraphMeasurements graphMeasurements;
        SQLiteDatabase db = mMeasurementSQLiteOpenHelper.getReadableDatabase();

        String calendarSideclause = "";
        String[] queryArgs = { muscle };
        if (!muscle.equals("total")) {
            calendarSideclause = " side = ? AND";
            queryArgs = new String[]{ String.valueOf( side ), muscle };
        }

        String query =
                "SELECT muscle_name, mq, fat, " +
                "strftime('%Y-%m-%d', datetime(datetime, 'localtime'))" +
                " FROM measurement WHERE" +
                calendarSideclause +
                " muscle_name = ?" +
                " ORDER BY datetime ASC;";

        Cursor cursor = db.rawQuery( query, queryArgs );

        graphMeasurements = GraphMeasurements.dailyAverages( cursor, muscle );

        Log.i("x","MeasurementDbManager.getGraphMeasurements 2 " + graphMeasurements.size());

        cursor.close();

        return graphMeasurements;

    }

    /**
     * Deletes every row whose aim_measurement_id equals the given id, on the caller's thread. No
     * broadcast is sent.
     */
    public void deleteMeasurement( final String measurementID ) {
        Runnable deleteMeasurementFromDatabase = new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = mMeasurementSQLiteOpenHelper.getWritableDatabase();
                String deleteClause = "aim_measurement_id = ?";
                String [] deleteClauseArgs = { measurementID };
                db.delete(
                        "measurement",
                        deleteClause,
                        deleteClauseArgs
                );
                db.close();
            }
        };
        deleteMeasurementFromDatabase.run();
    }

    /**
     * Deletes all rows but keeps the table and its schema.
     */
    public void dropMeasurementTable() {

        SQLiteDatabase db = mMeasurementSQLiteOpenHelper.getWritableDatabase();
        db.delete(
                "measurement",
                null,
                null
        );
        db.close();
    }

    /**
     * Writes Scans.csv to the app's external files directory, replacing any earlier file, with a
     * header and then one line per stored row, newest first.
     */
    public void createCSV() {
        // Export the 0-100 scaled MQ regardless of the current setting
        boolean savedScaleMQ = ZendetecApplication.scaleMQ;
        // The writer is closed on every path
        try( FileWriter csvWriter = new FileWriter(
                    mContext.getExternalFilesDir(null) + "/Scans.csv") )
        {
            csvWriter.append( "Time," );
            csvWriter.append( "Muscle," );
            csvWriter.append( "Side," );
            csvWriter.append( "MQ(0-100)," );
            csvWriter.append( "MQ(raw)," );
            csvWriter.append( "Fat %\n" );

            // The column order matters, because the loop below treats index 3 as mq and index 1 as
            // the muscle name.
            String getAllMeasurementsQuery =
                    "SELECT datetime, muscle_name, side, mq, fat FROM measurement ORDER BY datetime DESC;";

            SQLiteDatabase db = mMeasurementSQLiteOpenHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(getAllMeasurementsQuery, null);

            // Set only after the header is written; the finally block puts the saved value back.
            ZendetecApplication.scaleMQ = true;
            cursor.moveToFirst();
            while( !cursor.isAfterLast() ) {
                String writeLine = new String();
                for( int i = 0; i < cursor.getColumnCount(); i++ ) {
                    // The mq column becomes two fields: first the NewMQ-rescaled value for the
                    // muscle in column 1, then the raw stored value. This matches the header's
                    // MQ(0-100) and MQ(raw) columns, so each line has six fields against five
                    // query columns.
                    if( i == 3 ) {
                        writeLine += String.valueOf( NewMQ.getNewMQ( cursor.getString(1), cursor.getFloat(3) ) );
                        writeLine += ", ";
                        writeLine += String.valueOf( cursor.getFloat(3) );
                    }
                    else {
                        writeLine += cursor.getString(i);
                    }
                    // Fields are separated by ", ", and the last field ends the line with a
                    // newline.
                    if( i < cursor.getColumnCount() - 1 ) {
                        writeLine += ", ";
                    }
                    else {
                        writeLine += "\n";
                    }
                }
                csvWriter.append( writeLine );
                cursor.moveToNext();
            }
            csvWriter.flush();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Restores the caller's scaling setting, whether or not all rows were written.
            ZendetecApplication.scaleMQ = savedScaleMQ;
        }

    }

    /**
     * Logs the row and column counts, then the rows themselves, each row as its columns' string
     * values joined by spaces.
     */
    public void dumpCursor( Cursor cursor ) {

        cursor.moveToFirst();

        String TAG = "dumpCursor";
        Log.i(TAG,"rows="+cursor.getCount() + " columns="+cursor.getColumnCount() );

        // Only the last rows are logged
        int max = 16;
        int skip = 0;

        // Example: with 20 rows, skip becomes 4 and a "..." line is logged, so rows 5 through 20
        // are printed.
        if( cursor.getCount() > max ) {
            skip = cursor.getCount() - max;
            Log.i(TAG,"...");
        }

        cursor.moveToFirst();
        while( !cursor.isAfterLast() ) {
            if( skip > 0 ) {
                skip--;
            }
            else {
                String logString = new String();
                for( int i = 0; i < cursor.getColumnCount(); i++ ) {
                    logString += cursor.getString(i);
                    logString += " ";
                }
                Log.i( TAG, logString );
            }
            cursor.moveToNext();
        }

    }

    public void dump() {
        // Passes every column of every row to dumpCursor.
        Cursor cursor = mMeasurementSQLiteOpenHelper.getReadableDatabase().rawQuery("SELECT * FROM measurement;", null);
        dumpCursor( cursor );
    }

    /**
     * Result holder for getLatestMeasurementRaw. Because it is an inner class, each instance keeps
     * a reference to its manager.
     */
    public class RawMeasurementResult {
        public boolean haveMeasurement = false;
        public float mq;
        public float fat;
        public long time;
    }
}
