/*
 * Stores muscle-man SVG strings in a SQLite table and reads them back into a MuscleManSVGStrings
 * object. Writing replaces every row with the given list, closes the database, then sends a local
 * broadcast. Reading collects the text column in query order and maps the first two rows to the MQ
 * pair and rows three and four to the fat-percentage pair. When the count is not four, it asks
 * MuscleManCreator to recolor from the latest measurements. Both methods are synchronized, so on
 * one instance a read and a write never interleave.
 */
package com.zendetec.aim.data.muscle_man;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;

import com.zendetec.aim.muscle_man.MuscleManCreator;

import java.util.ArrayList;

public class MuscleManStringDbManager {
    /**
     * The row count at which all four strings are present; any other count makes a read trigger
     * recoloring.
     */
    private static final int DEFAULT_SIZE_OF_MUSCLE_MAN_DB = 4;
    /**
     * Created on the first getInstance call and reused after that, keeping the Context passed that
     * first time.
     */
    private static MuscleManStringDbManager sInstance;

    private Context mContext;
    private MuscleManSVGStringSqLiteOpenHelper mMuscleManSQLiteOpenHelper;

    public static final String MUSCLE_MAN_STRINGS_WRITTEN_EVENT =
            "MUSCLE_MAN_STRINGS_WRITTEN_EVENT";

    public MuscleManStringDbManager(Context context) {
        mContext = context;
        mMuscleManSQLiteOpenHelper = new MuscleManSVGStringSqLiteOpenHelper(context);
    }

    public static synchronized MuscleManStringDbManager getInstance(Context context){
        if (sInstance == null) {
            sInstance = new MuscleManStringDbManager(context);
        }
        return sInstance;
    }

    /**
     * The Runnable is invoked directly with run(), so the delete, the inserts and the broadcast
     * all happen on the calling thread before this returns.
     */
    public synchronized void writeMuscleManStrings(final ArrayList<ContentValues> arrayListOfContentValues){
        new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase writeableDB = mMuscleManSQLiteOpenHelper.getWritableDatabase();

                // A null where clause deletes all rows, so afterwards the table holds only the
                // entries inserted below.
                writeableDB.delete(MuscleManSVGStringContract.MuscleManSVGStringEntry.TABLE_NAME,
                        null,
                        null);

                // getMuscleManStrings assigns each string by its position in the query result, so
                // list order decides which setter each string reaches.
                for(ContentValues value : arrayListOfContentValues){
                    writeableDB.insert(MuscleManSVGStringContract.MuscleManSVGStringEntry.TABLE_NAME,
                            null, value);
                }

                writeableDB.close();

                // Sent only after every insert and the close, so receivers are told once the full
                // set is in place.
                Intent musclesManStringsWrittenIntent = new Intent(MUSCLE_MAN_STRINGS_WRITTEN_EVENT);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(musclesManStringsWrittenIntent);
            }
        }.run();
    }

    /**
     * Each call opens, reads and closes the database. If fewer than two rows are found, all four
     * fields of the result stay null.
     */
    public synchronized MuscleManSVGStrings getMuscleManStrings(){
        ArrayList<String> mMuscleManStrings = new ArrayList<>();

        String[] projection = {
                MuscleManSVGStringContract.MuscleManSVGStringEntry._ID,
                MuscleManSVGStringContract.MuscleManSVGStringEntry.MUSCLE_MAN_SVG_STRING

        };

        SQLiteDatabase readableDB = mMuscleManSQLiteOpenHelper.getReadableDatabase();
        Cursor muscleManStringCursor = readableDB.query(MuscleManSVGStringContract.MuscleManSVGStringEntry.TABLE_NAME, projection,
                null,
                null,
                null,
                null,
                null);
        int muscleColumnIndex = muscleManStringCursor.getColumnIndex(
                MuscleManSVGStringContract.MuscleManSVGStringEntry.MUSCLE_MAN_SVG_STRING);
        // On an empty cursor moveToFirst leaves it after the last row, so the loop does not run
        // and the list stays empty.
        muscleManStringCursor.moveToFirst();
        while(!muscleManStringCursor.isAfterLast()){
            mMuscleManStrings.add(muscleManStringCursor.getString(muscleColumnIndex));
            muscleManStringCursor.moveToNext();
        }
        muscleManStringCursor.close();
        readableDB.close();

        MuscleManSVGStrings svgStrings = new MuscleManSVGStrings();

        // For example, with 3 rows the MQ pair comes from rows 0 and 1, the fat-percentage pair
        // stays null, and the else branch below runs.
        if(mMuscleManStrings.size() > 1){
            svgStrings.setFrontMQMuscleManSVGString(mMuscleManStrings.get(0));
            svgStrings.setBackMQMuscleManSVGString(mMuscleManStrings.get(1));
        }

        // If the db already has all four, then we can return the svgStrings object. Otherwise, the
        // db needs to be written a fresh set of strings
        if (mMuscleManStrings.size() == DEFAULT_SIZE_OF_MUSCLE_MAN_DB) {
            svgStrings.setFrontFatPercentageMuscleManSVGString(mMuscleManStrings.get(2));
            svgStrings.setBackFatPercentageMuscleManSVGString(mMuscleManStrings.get(3));
        } else {
            // The object returned below still reflects only the rows read before this call.
            MuscleManCreator mm = new MuscleManCreator(mContext);
            mm.colorMuscleManWithLatestDatabaseMeasurements();
        }

        return svgStrings;
    }
}
