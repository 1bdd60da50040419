/*
 * Collects a muscle's measurements as dated graph points, converting raw MQ with NewMQ, rounding
 * fat to one decimal, and tracking the min and max of both for axis scaling. The first point added
 * fixes the start calendar, and start, middle and end labels are derived from it over mRange days.
 * Points come from a cursor, from per-day averages of a cursor, or from another instance's points
 * filtered against that instance's window start. GraphPoint is an inner class, so each point reads
 * its owner's window start and muscle name.
 */
package com.zendetec.aim.data.measurements.graph;

import android.database.Cursor;

import com.zendetec.aim.data.measurements.mq.NewMQ;
import com.zendetec.aim.muscle_man.MuscleManColors;
import com.zendetec.aim.util.CalendarUtil;
import com.zendetec.aim.util.FloatUtil;
import com.zendetec.aim.util.MeasurementRatingColorsUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

public class GraphMeasurements {

	private static final String TAG = GraphMeasurements.class.getSimpleName();

	private int mDaysBetweenEarliestMeasurementAndToday;

	/**
	 * Maximums start at the float default of 0 and minimums at large sentinels, so with no points
	 * both difference getters come out hugely negative.
	 */
	private float mMinMQ;
	private float mMaxMQ;

	private float mMinFatPercentage;
	private float mMaxFatPercentage;

	/**
	 * mTrueStartCalendar is the first point's date; mCurrentStartCalendar is the window start that
	 * setStartCalendar moves and that point offsets are measured from.
	 */
	Calendar mTrueStartCalendar;
	Calendar mCurrentStartCalendar;
	public int mRange = 0;

	private String mAllStartDate, mAllMiddleDate, mAllEndDate;

	/**
	 * While true, the next point added sets mTrueStartCalendar and the labels; the point-list
	 * constructor leaves it false, keeping what it was given.
	 */
	private boolean mFirst = false;

	private ArrayList<GraphPoint> mAllGraphPoints;

	private String mMuscleName;

	private static final int MUSCLE_NAME_CURSOR_INDEX = 0;
	private static final int MQ_CURSOR_INDEX = 1;
	private static final int FAT_PERCENTAGE_CURSOR_INDEX = 2;
	private static final int DATE_CURSOR_INDEX = 3;

	/**
	 * mRange stays 0 here, so the first point's end label equals its start label and no middle
	 * label is set.
	 */
	private GraphMeasurements() {
		mAllGraphPoints = new ArrayList<GraphPoint>();
		mMinMQ = Integer.MAX_VALUE;
		mMinFatPercentage = Float.POSITIVE_INFINITY;
		mFirst = true;
	}

	/**
	 * setAllCalendar treats the first and last points as earliest and latest, so rows are expected
	 * oldest first. An empty cursor leaves no points and a null start calendar.
	 */
	public GraphMeasurements(Cursor cursor, String muscleName) {
		mAllGraphPoints = new ArrayList<GraphPoint>();
		mMinMQ = Integer.MAX_VALUE;
		mMinFatPercentage = Float.POSITIVE_INFINITY;
		mMuscleName = muscleName;
		mFirst = true;

		if (cursor.moveToFirst()) {
			initMeasurements(cursor);
		}
	}

	/**
	 * Keeps only the given points on or after their owning instance's window start; the start and
	 * labels come from the arguments.
	 */
	public GraphMeasurements(ArrayList<GraphPoint> points, Calendar cal, String muscleName, int range, String startDate,
			String middleDate, String endDate) {

		mTrueStartCalendar = cal;
		mCurrentStartCalendar = mTrueStartCalendar;
		mMuscleName = muscleName;
		mMinMQ = Integer.MAX_VALUE;
		mMinFatPercentage = Float.POSITIVE_INFINITY;
		mAllGraphPoints = new ArrayList<GraphPoint>();
		mRange = range;

		mAllStartDate = startDate;
		mAllMiddleDate = middleDate;
		mAllEndDate = endDate;

		initMeasurements(points);
	}

	public void newGraphPoint(String date, float muscleQualityRaw, float fatPercentage) {

		if (mFirst) {

			mTrueStartCalendar = CalendarUtil.getCalendarObjectForDbString(date);

			computeMiddleAndEndDate();

			mFirst = false;
		}

		float muscleQuality = NewMQ.getNewMQ(mMuscleName, muscleQualityRaw);

		mMaxMQ = (muscleQuality > mMaxMQ ? muscleQuality : mMaxMQ);
		mMinMQ = (muscleQuality < mMinMQ ? muscleQuality : mMinMQ);

		// Fat is rounded before the min/max checks, so the extremes match the stored values.
		fatPercentage = FloatUtil.roundToOneDecimalPlace(fatPercentage);

		mMaxFatPercentage = (fatPercentage > mMaxFatPercentage ? fatPercentage : mMaxFatPercentage);
		mMinFatPercentage = (fatPercentage < mMinFatPercentage ? fatPercentage : mMinFatPercentage);

		Calendar cal = CalendarUtil.getCalendarObjectForDbString(date);

		// Whole days from this date to now, truncated toward zero, so a date earlier today gives
		// 0.
		int diff = (int) computeDifferenceBetweenDateAndToday(cal.getTime());
		// Keeps the smaller difference; as the field starts at 0, only a date a day or more after
		// now lowers it.
		diff = mDaysBetweenEarliestMeasurementAndToday <= diff ? mDaysBetweenEarliestMeasurementAndToday : diff;
		mDaysBetweenEarliestMeasurementAndToday = diff;

		mAllGraphPoints.add(new GraphPoint(cal, muscleQuality, fatPercentage));
	}

	/**
	 * Takes an already converted MQ, so NewMQ is not applied again; the floats come first because
	 * a second method with the raw overload's parameter order would not compile.
	 */
	public void newGraphPoint(float muscleQuality, float fatPercentage, String date) {
		if (mFirst) {
			mTrueStartCalendar = CalendarUtil.getCalendarObjectForDbString(date);
			computeMiddleAndEndDate();
			mFirst = false;
		}

		mMaxMQ = (muscleQuality > mMaxMQ ? muscleQuality : mMaxMQ);
		mMinMQ = (muscleQuality < mMinMQ ? muscleQuality : mMinMQ);

		fatPercentage = FloatUtil.roundToOneDecimalPlace(fatPercentage);

		mMaxFatPercentage = (fatPercentage > mMaxFatPercentage ? fatPercentage : mMaxFatPercentage);
		mMinFatPercentage = (fatPercentage < mMinFatPercentage ? fatPercentage : mMinFatPercentage);

		Calendar cal = CalendarUtil.getCalendarObjectForDbString(date);
		int diff = (int) computeDifferenceBetweenDateAndToday(cal.getTime());
		diff = mDaysBetweenEarliestMeasurementAndToday <= diff ? mDaysBetweenEarliestMeasurementAndToday : diff;
		mDaysBetweenEarliestMeasurementAndToday = diff;
		mAllGraphPoints.add(new GraphPoint(cal, muscleQuality, fatPercentage));
	}

	public void setStartCalendar(Calendar cal) {

		mCurrentStartCalendar = cal;

	}

	/**
	 * Sets mRange to whole days between the last and first points, or 30 for one point, then
	 * relabels. With no points the else branch reads index -1 and throws.
	 */
	public void setAllCalendar() {

		if (getAllGraphPoints().size() == 1) {
			mRange = 30;
		} else {

			GraphPoint latestGP = getAllGraphPoints().get(getAllGraphPoints().size() - 1);

			GraphPoint earliestGP = getAllGraphPoints().get(0);

			mRange = Math.round(TimeUnit.MILLISECONDS.toDays(latestGP.getDateCalendar().getTimeInMillis()
					- earliestGP.getDateCalendar().getTimeInMillis()));

		}

		computeMiddleAndEndDate();

		mCurrentStartCalendar = mTrueStartCalendar;

	}

	/**
	 * Group all daily measurements together and average their MQ & Fat Percentage values
	 */
	public static GraphMeasurements dailyAverages(Cursor cursor, String muscleName) {
		// Rows with the same date string merge into one point of averaged raw MQ and fat, so
		// same-day rows must be adjacent. E.g. MQ 60, 62 and 64 on one date give raw 62, which
		// newGraphPoint then converts.
		GraphMeasurements dailyGraphMeasurements = new GraphMeasurements();
		dailyGraphMeasurements.mMuscleName = muscleName;

		if (cursor.moveToFirst()) {
			String prevDate = null;
			String curDate;

			float prevMQ = 0;
			float prevFatPercentage = 0;
			float entriesForTheDay = 0;

			while (!cursor.isAfterLast()) {

				curDate = cursor.getString(DATE_CURSOR_INDEX);

				// A new date flushes the finished day and clears prevDate so this row starts the
				// next one.
				if (prevDate != null && !prevDate.equals(curDate)) {
					dailyGraphMeasurements.newGraphPoint(prevDate, prevMQ / entriesForTheDay, prevFatPercentage
							/ entriesForTheDay);
					prevDate = null;
				}
				if (null == prevDate) {
					prevDate = cursor.getString(DATE_CURSOR_INDEX);
					prevMQ = cursor.getFloat(MQ_CURSOR_INDEX);
					prevFatPercentage = cursor.getFloat(FAT_PERCENTAGE_CURSOR_INDEX);
					entriesForTheDay = 1;
				} else {
					prevMQ += cursor.getFloat(MQ_CURSOR_INDEX);
					prevFatPercentage += cursor.getFloat(FAT_PERCENTAGE_CURSOR_INDEX);
					entriesForTheDay++;
				}

				cursor.moveToNext();

			}

			// The loop flushes only on a date change, so the last day is added here.
			if (prevDate != null)
				dailyGraphMeasurements.newGraphPoint(prevDate, prevMQ / entriesForTheDay, prevFatPercentage
						/ entriesForTheDay);
		}

		return dailyGraphMeasurements;

	}

	/**
	 * Expects the cursor already on its first row; mRange is raised to 30 before the first point
	 * so its labels span 30 days.
	 */
	private void initMeasurements(Cursor cursor) {
		if (mRange < 30)
			mRange = 30;

		while (!cursor.isAfterLast()) {
			newGraphPoint(cursor.getString(DATE_CURSOR_INDEX), cursor.getFloat(MQ_CURSOR_INDEX),
					cursor.getFloat(FAT_PERCENTAGE_CURSOR_INDEX));

			cursor.moveToNext();
		}
	}

	private void initMeasurements(ArrayList<GraphPoint> points) {

		for (int i = 0; i < points.size(); i++) {

			GraphPoint p = points.get(i);
			// Runs against the instance that created p, not this one.
			if (p.getDatesAfterStartDate() >= 0) {
				// The point's date is reduced to a day string and re-parsed into a new Calendar
				// for this instance.
				SimpleDateFormat f = new SimpleDateFormat("yyyy'-'MM'-'dd");
				f.setCalendar(p.getDateCalendar());

				newGraphPoint(p.getMQ(), p.getFatPercentage(), f.format(p.getDateCalendar().getTime()));
			}

		}

	}

	public int size() {
		return mAllGraphPoints.size();
	}

	/**
	 * Walks mTrueStartCalendar forward mRange days, then steps back so it ends where it began,
	 * which matters because mCurrentStartCalendar may be the same object. With mRange 30 the
	 * middle label is start plus 15 days and the end label start plus 30.
	 */
	private void computeMiddleAndEndDate() {
		mAllStartDate = getSimpleDate(mTrueStartCalendar);

		for (int i = 0; i < mRange; i++) {
			if (i == mRange / 2)
				mAllMiddleDate = getSimpleDate(mTrueStartCalendar);
			mTrueStartCalendar.add(Calendar.DATE, 1);
		}
		mAllEndDate = getSimpleDate(mTrueStartCalendar);

		mTrueStartCalendar.add(Calendar.DATE, -mRange);
	}

	public String getStartDate() {
		return mAllStartDate;
	}

	public String getMiddleDate() {
		return mAllMiddleDate;
	}

	public String getEndDate() {
		return mAllEndDate;
	}

	private long computeDifferenceBetweenDateAndToday(Date time) {
		return (new Date().getTime() - time.getTime()) / (60 * 60 * 24 * 1000);
	}

	private String getSimpleDate(Calendar calendar) {
		SimpleDateFormat f = new SimpleDateFormat("MMM' 'dd");
		return f.format(calendar.getTime());
	}

	public int getRange() {
		return mRange;
	}

	public ArrayList<GraphPoint> getAllGraphPoints() {
		return mAllGraphPoints;
	}

	public float getMinMQ() {
		return mMinMQ;
	}

	public float getMaxMQ() {
		return mMaxMQ;
	}

	public float getMQDifference() {
		return mMaxMQ - mMinMQ;
	}

	public float getMinFatPercentage() {
		return mMinFatPercentage;
	}

	public float getMaxFatPercentage() {
		return mMaxFatPercentage;
	}

	public float getFatPercentageDifference() {
		return mMaxFatPercentage - mMinFatPercentage;
	}

	public boolean hasMeasurements() {
		return mAllGraphPoints.size() > 0;
	}

	public int getDifferenceOfDaysBetweenTodayAndStartDay() {
		Date today = new Date();
		Calendar todayCalendar = new GregorianCalendar();
		todayCalendar.setTime(today);

		// Whole days, truncated, from the window start to now; the start is null until a point or
		// setStartCalendar sets it.
		return (int) ((todayCalendar.getTimeInMillis() - mCurrentStartCalendar.getTimeInMillis()) / (1000 * 60 * 60 * 24));

	}

	public MonthlyMeasurements getMonthlyMeasurements() {
		// Reversed copy so the monthly history runs newest first while mAllGraphPoints keeps its
		// order.
		ArrayList<GraphPoint> reversedMeasurements = new ArrayList<GraphPoint>(mAllGraphPoints);
		Collections.reverse(reversedMeasurements);

		return new MonthlyMeasurements(reversedMeasurements);
	}

	public String getMuscleName() {
		return mMuscleName;
	}

	public class GraphPoint {

		// Actual value for the graph
		private float mMQ;
		private float mFatPercentage;

		int mDateAfterStartDate;
		Calendar mDateCalendar;

		GraphPoint(Calendar date, float muscleQuality, float fatPercentage) {

			mMQ = muscleQuality;
			mFatPercentage = fatPercentage;
			mDateCalendar = date;

		}

		public float getMQ() {
			return mMQ;
		}

		public float getFatPercentage() {
			return mFatPercentage;
		}

		/**
		 * Rounds fractional days up: 1.2 days after the start gives 2, and half a day before gives
		 * ceil(-0.5), i.e. 0, so it still counts as on or after the start.
		 */
		public int getDatesAfterStartDate() {

			float dateDiffInMilliseconds = this.getDateCalendar().getTimeInMillis() - mCurrentStartCalendar.getTimeInMillis();
			float millisecondsInADay = 1000 * 60 * 60 * 24;

			float dayDiff = dateDiffInMilliseconds / millisecondsInADay;

			return (int) Math.ceil(dayDiff);

		}

		public Calendar getDateCalendar() {
			return mDateCalendar;
		}

		public MuscleManColors.Rating getMQRating() {
			return MeasurementRatingColorsUtil.getRatingForMQValue(mMuscleName, mMQ);
		}

		public MuscleManColors.Rating getFatPercentageRating() {
			return MeasurementRatingColorsUtil.getRatingForFatPercentage(mMuscleName, mFatPercentage);
		}

		@Override
		public String toString() {
			return "MQ:" + mMQ + "Fat:" + mFatPercentage + "Date after start:" + mDateAfterStartDate;
		}

	}

}
