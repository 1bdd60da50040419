/*
 * Reads every unsynced measurement row through MeasurementDbManager's cursor and turns it into the
 * upload payload for the server. It also returns the local ids needed to match those rows
 * afterwards. A single method walks the cursor once, building one JSON object per row. In the same
 * pass it fills two id lists whose positions line up with the array entries. The caller gets all
 * three in an Object array and has to cast each slot back to its type.
 */
package com.zendetec.aim.data.measurements;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeasurementJSONCreator {

	/**
	 * Context handed to MeasurementDbManager.getInstance on each call and held for the life of
	 * this object.
	 */
	private Context mContext;
	
	/**
	 * Key and value added to every measurement object, so the server receives the same source tag
	 * on each entry.
	 */
	private static final String JSON_SOURCE_KEY = "source";
	private static final String JSON_SOURCE_ANDROID_VALUE = "a";
	
	public MeasurementJSONCreator(Context c) {
		mContext = c;
	}
	
	/**
	 * Builds the server payload for all unsynced measurements.
	 * 
	 * @return an array holding the JSON object with the "measurements" array at index 0,
	 *         the list of the local measurement ids at index 1 and the list of the rows' _id at
	 *         index 2, or null when nothing is unsynced
	 * @throws JSONException 
	 */
	public synchronized Object[] getJsonForServerUnsyncedMeasurements() throws JSONException {
		ArrayList<Integer> measurementIDsToSync = new ArrayList<Integer>();
		ArrayList<Integer> rowIDsToSync = new ArrayList<Integer>();
		// Slots are filled only when the cursor has rows. The empty case returns null instead, so
		// callers must check for null before indexing.
		Object[] toReturn = new Object[3];
		
		MeasurementDbManager dbManager = MeasurementDbManager.getInstance(mContext); 
		Cursor cursor = dbManager.getCursorForUnSyncedMeasurements();
		// An empty cursor is closed at once and gives null rather than an empty payload, so
		// nothing is built when every row is already synced.
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		} else {
			
			JSONArray jsonArray = new JSONArray();
			
			cursor.moveToFirst();
			// Walks every row once in cursor order. For two unsynced rows, the array, the
			// measurement id list and the row id list each end with two entries, and entry i of
			// each describes the same row.
			while (cursor.isAfterLast() == false) {
				JSONObject jsonObject = new JSONObject();
				// Text columns go in as strings and the numeric columns as floats. Every key
				// matches the table's column name except hardware_id.
				jsonObject.put("aim_measurement_id", cursor.getString(cursor.getColumnIndex("aim_measurement_id")));
				jsonObject.put("muscle_name", cursor.getString(cursor.getColumnIndex("muscle_name")));
				jsonObject.put("side", cursor.getString(cursor.getColumnIndex("side")));
				jsonObject.put("mq", cursor.getFloat(cursor.getColumnIndex("mq")));
				jsonObject.put("fat", cursor.getFloat(cursor.getColumnIndex("fat")));
				jsonObject.put("x125", cursor.getFloat(cursor.getColumnIndex("x125")));
				jsonObject.put("x150", cursor.getFloat(cursor.getColumnIndex("x150")));
				jsonObject.put("x1100", cursor.getFloat(cursor.getColumnIndex("x1100")));
				jsonObject.put("x1200", cursor.getFloat(cursor.getColumnIndex("x1200")));
				jsonObject.put("x225", cursor.getFloat(cursor.getColumnIndex("x225")));
				jsonObject.put("x250", cursor.getFloat(cursor.getColumnIndex("x250")));
				jsonObject.put("x2100", cursor.getFloat(cursor.getColumnIndex("x2100")));
				jsonObject.put("x2200", cursor.getFloat(cursor.getColumnIndex("x2200")));
				jsonObject.put("x325", cursor.getFloat(cursor.getColumnIndex("x325")));
				jsonObject.put("x350", cursor.getFloat(cursor.getColumnIndex("x350")));
				jsonObject.put("x3100", cursor.getFloat(cursor.getColumnIndex("x3100")));
				jsonObject.put("x3200", cursor.getFloat(cursor.getColumnIndex("x3200")));
				jsonObject.put("x425", cursor.getFloat(cursor.getColumnIndex("x425")));
				jsonObject.put("x450", cursor.getFloat(cursor.getColumnIndex("x450")));
				jsonObject.put("x4100", cursor.getFloat(cursor.getColumnIndex("x4100")));
				jsonObject.put("x4200", cursor.getFloat(cursor.getColumnIndex("x4200")));
				jsonObject.put("r125", cursor.getFloat(cursor.getColumnIndex("r125")));
				jsonObject.put("r150", cursor.getFloat(cursor.getColumnIndex("r150")));
				jsonObject.put("r1100", cursor.getFloat(cursor.getColumnIndex("r1100")));
				jsonObject.put("r1200", cursor.getFloat(cursor.getColumnIndex("r1200")));
				jsonObject.put("r225", cursor.getFloat(cursor.getColumnIndex("r225")));
				jsonObject.put("r250", cursor.getFloat(cursor.getColumnIndex("r250")));
				jsonObject.put("r2100", cursor.getFloat(cursor.getColumnIndex("r2100")));
				jsonObject.put("r2200", cursor.getFloat(cursor.getColumnIndex("r2200")));
				jsonObject.put("r325", cursor.getFloat(cursor.getColumnIndex("r325")));
				jsonObject.put("r350", cursor.getFloat(cursor.getColumnIndex("r350")));
				jsonObject.put("r3100", cursor.getFloat(cursor.getColumnIndex("r3100")));
				jsonObject.put("r3200", cursor.getFloat(cursor.getColumnIndex("r3200")));
				jsonObject.put("r425", cursor.getFloat(cursor.getColumnIndex("r425")));
				jsonObject.put("r450", cursor.getFloat(cursor.getColumnIndex("r450")));
				jsonObject.put("r4100", cursor.getFloat(cursor.getColumnIndex("r4100")));
				jsonObject.put("r4200", cursor.getFloat(cursor.getColumnIndex("r4200")));
				jsonObject.put("datetime", cursor.getString(cursor.getColumnIndex("datetime")));
				// The server's hardware_id field carries the row's measurement_id column as a
				// string, the same value that is collected as an int for index 1.
				jsonObject.put("hardware_id", cursor.getString(cursor.getColumnIndex("measurement_id")));
				jsonObject.put(JSON_SOURCE_KEY, JSON_SOURCE_ANDROID_VALUE);
				jsonArray.put(jsonObject);
				
				// Both ids are gathered here so the caller can match the sent objects back to
				// table rows, either by measurement id or by _id.
				measurementIDsToSync.add(cursor.getInt(cursor.getColumnIndex("measurement_id")));
				rowIDsToSync.add(cursor.getInt(cursor.getColumnIndex("_id")));
				
				cursor.moveToNext();
			}
			// Closed only after the loop, since every getter above needs the cursor open.
			cursor.close();
			
			// Wraps the array under the single key measurements, giving a payload of the form
			// {"measurements":[{...},{...}]}.
			JSONObject measurements = new JSONObject();
			measurements.put("measurements", jsonArray);
			
			toReturn[0] = measurements;
			toReturn[1] = measurementIDsToSync;
			toReturn[2] = rowIDsToSync;
		}

		return toReturn;
	}
}
