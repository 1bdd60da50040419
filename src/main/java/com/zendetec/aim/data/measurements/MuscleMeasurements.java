/*
 * Turns each cursor row of one muscle's measurements into a Measurement, in cursor order,
 * converting the stored MQ with NewMQ for the given muscle. Each date string is kept raw and only
 * parsed into time and month-day text the first time either is asked for.
 */
package com.zendetec.aim.data.measurements;

import android.database.Cursor;

import com.zendetec.aim.data.measurements.mq.NewMQ;
import com.zendetec.aim.util.CalendarUtil;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * A list of all Measurements in the Measurements table for a specific muscle
 *
 */
public class MuscleMeasurements extends ArrayList {

	public MuscleMeasurements(Cursor cursor, String muscleName) {

		// Columns are found by name once, so the query may order them freely but must include all
		// four.
		final int nAimMeasurementIDIndex = cursor.getColumnIndex("aim_measurement_id");
		final int nMQIndex = cursor.getColumnIndex("mq");
		final int nFatIndex = cursor.getColumnIndex("fat");
		final int nDateIndex = cursor.getColumnIndex("datetime");

		ensureCapacity(cursor.getCount());

		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {

			// A null ID becomes an empty string.
			String measurementID = cursor.isNull(nAimMeasurementIDIndex) ? "" : cursor.getString(nAimMeasurementIDIndex);

			float mq = NewMQ.getNewMQ(muscleName, cursor.getFloat(nMQIndex));

			float fat = cursor.getFloat(nFatIndex);

			Measurement measurement = new Measurement(measurementID, mq, fat, cursor.getString(nDateIndex));

			add(measurement);

			cursor.moveToNext();
		}

	}

	/**
	 * 
	 * A Measurement Basic POJO with getters
	 * 
	 */
	public class Measurement {

		private String mMeasurementID;

		private float mMQ;
		private float mFatPercentage;
		/**
		 * Null until doTimeConversions runs; it and mMonthDay are filled together.
		 */
		private String mTimeOfMeasurement = null;
		private String mMonthDay = null;

		private String origDate;

		public Measurement(String measurementID, float mq, float fatPercentage, String dateTime) {

			mMeasurementID = measurementID;
			mMQ = mq;
			mFatPercentage = fatPercentage;

			origDate = dateTime;
		}

		/**
		 * Parses origDate at most once; checking only mTimeOfMeasurement is enough because both
		 * fields are set in the same pass.
		 */
		private void doTimeConversions() {

			if (mTimeOfMeasurement == null) {
				Calendar calendar = CalendarUtil.getCalendarObjectFromServerDateTimeString(origDate);
				CalendarUtil.getDateForCalendar(calendar);
				mTimeOfMeasurement = CalendarUtil.getTimeForCalendar(calendar);
				mMonthDay = CalendarUtil.getMonthDay(calendar);

			}

		}

		public String getMeasurementID() {
			return mMeasurementID;
		}

		public float getMQ() {
			return mMQ;
		}

		public float getFatPercentage() {
			return mFatPercentage;
		}

		public String getTimeOfMeasurement() {

			doTimeConversions();
			return mTimeOfMeasurement;

		}

		public String getMonthDay() {

			doTimeConversions();
			return mMonthDay;
		}
	}

}
