/*
 * Builds one week's list of daily rows for the monthly history, formatting MQ and fat as strings
 * and labelling the week from its first point.
 */
package com.zendetec.aim.data.measurements.graph;

import com.zendetec.aim.util.FloatUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;

/**
 * Weekly History POJO composed of a list of daily measurements
 */
public class WeeklyMeasurements {

	private ArrayList<DailyMeasurement> mDailyMeasurements;

	private String mWeekRangeString;

	public WeeklyMeasurements() {

		mDailyMeasurements = new ArrayList<DailyMeasurement>();
		mWeekRangeString = "";
	}

	/**
	 * The first point added sets the week label. MQ is shown to one decimal, e.g. 65.37 gives
	 * "65.4". Fat is rounded to one place.
	 */
	public void addDailyMeasurement(Calendar cal, float mq, float fatPercentage) {
		// Read before computeWeekRangeString, which moves cal in place; cal is the graph point's
		// own calendar.
		String dayOfWeek = getAbbreviatedDayOfWeekString(cal.get(Calendar.DAY_OF_WEEK));

		if (mWeekRangeString.isEmpty()) {
			mWeekRangeString = computeWeekRangeString(cal);
		}

		DailyMeasurement dailyMeasurement = new DailyMeasurement(dayOfWeek, new Formatter().format("%.01f", mq)
				.toString(), String.valueOf(FloatUtil.roundToOneDecimalPlace(fatPercentage)));
		mDailyMeasurements.add(dailyMeasurement);
	}

	private String computeWeekRangeString(Calendar cal) {

		SimpleDateFormat f = new SimpleDateFormat("MMM dd");
		// Which Monday this picks depends on the calendar's first day of week; adding 6 days then
		// gives the Sunday ending that Monday-based week.
		cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		String monday = f.format(cal.getTime());
		cal.add(Calendar.DAY_OF_WEEK, 6);
		String sunday = f.format(cal.getTime());

		return monday + " - " + sunday;
	}

	public ArrayList<DailyMeasurement> getDailyMeasurementsArrayList() {
		return mDailyMeasurements;
	}

	public String getWeekRangeString() {
		return mWeekRangeString;
	}

	private String getAbbreviatedDayOfWeekString(int dayOfWeek) {
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the index is the value minus 1.
		String[] daysStrings = { "Su", "M", "T", "W", "Th", "F", "S" };
		return daysStrings[dayOfWeek - 1];
	}

}
