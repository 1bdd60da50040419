/*
 * Holds one day's row of the weekly history as display strings, which WeeklyMeasurements formats
 * before building it.
 */
package com.zendetec.aim.data.measurements.graph;

/**
 * Daily measurement POJO for the monthly history
 */
public class DailyMeasurement {
	String mDayOfWeek;
	String mMQ;
	String mFatPercentage;

	public DailyMeasurement(String dayOfWeek, String mq, String fatPercentage) {
		mDayOfWeek = dayOfWeek;
		mMQ = mq;
		mFatPercentage = fatPercentage;
	}

	public String getDayOfWeek() {
		return mDayOfWeek;
	}

	public String getMQ() {
		return mMQ;
	}

	public String getFatPercentage() {
		return mFatPercentage;
	}

}
