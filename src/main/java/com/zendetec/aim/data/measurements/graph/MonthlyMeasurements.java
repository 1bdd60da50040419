/*
 * Groups graph points into weekly lists for the monthly history, in the order the points arrive.
 */
package com.zendetec.aim.data.measurements.graph;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;

/**
 * Monthly History POJO composed of a list of weekly measurements lists
 */
public class MonthlyMeasurements {

	ArrayList<WeeklyMeasurements> mMonthlyMeasurements;

	/**
	 * Points come newest first from getMonthlyMeasurements. A point whose week number was already
	 * seen joins the last group, so same-week points must be adjacent; week numbers carry no year,
	 * so the same week a year apart also joins the last group.
	 */
	public MonthlyMeasurements(ArrayList<GraphMeasurements.GraphPoint> monthlyGraphMeasurements) {

		mMonthlyMeasurements = new ArrayList<WeeklyMeasurements>();

		HashSet<Integer> addedWeeks = new HashSet<Integer>();

		for (GraphMeasurements.GraphPoint gp : monthlyGraphMeasurements) {

			Calendar cal = gp.getDateCalendar();
			int week = cal.get(Calendar.WEEK_OF_YEAR);
			float mq = gp.getMQ();
			float fp = gp.getFatPercentage();

			if (addedWeeks.contains(week)) {
				mMonthlyMeasurements.get(mMonthlyMeasurements.size() - 1).addDailyMeasurement(cal, mq, fp);
			} else {
				WeeklyMeasurements wm = new WeeklyMeasurements();

				wm.addDailyMeasurement(cal, mq, fp);

				mMonthlyMeasurements.add(wm);

				addedWeeks.add(week);
			}

		}

	}

	public ArrayList<WeeklyMeasurements> getWeeklyMeasurementArrayList() {
		return mMonthlyMeasurements;
	}

}
