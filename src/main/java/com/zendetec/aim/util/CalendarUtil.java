package com.zendetec.aim.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * SimpleDateFormat is built fresh on every call, so no formatter instance is shared between calls.
 */
@SuppressWarnings("UnusedDeclaration")
public class CalendarUtil {
    private static final String TAG = CalendarUtil.class.getSimpleName();

    /****************************** DATE AND TIME FORMATS ******************************/

    public static final String SERVER_DATE_TIME_FORMAT = "yyyy'-'MM'-'dd'T'HH:mm:ss.SSS'Z'";
    public static final String DAILY_VIEW_TIME_FORMAT = "h':'mm a";
    public static final String DAILY_VIEW_DATE_FORMAT = "MM'/'dd'/'yyyy";
    public static final String EDIT_PROFILE_DATE_FORMAT = "MM'/'dd'/'yyyy";
    public static final String DATABASE_DATE_FORMAT = "yyyy'-'MM'-'dd";
    public static final String GRAPH_DATE_FORMAT = "MMM' 'dd";


    /****************************** GETTERS ******************************/

    /*
     * Returns default date representation of the input Calendar object.
     */
    public static String getDateForCalendar(Calendar cal) {
        SimpleDateFormat simpleDate =  new SimpleDateFormat(DAILY_VIEW_DATE_FORMAT);
        simpleDate.setCalendar(cal);
        return simpleDate.format(cal.getTime());
    }

    /*
     * Returns default time representation of the input Calendar object.
     */
    public static String getTimeForCalendar(Calendar cal) {
        SimpleDateFormat simpleDate = new SimpleDateFormat(DAILY_VIEW_TIME_FORMAT);
        simpleDate.setCalendar(cal);
        return simpleDate.format(cal.getTime());
    }

    /*
     * Returns the current time in AIM time units (minutes since the AIM inception day).
     */
    public static long getTimeInAimUnits() {
        //TODO - save this as a constant somewhere
        Calendar aimInceptionDay = Calendar.getInstance();
        // The fields are set before the zone changes. They are only resolved in getTimeInMillis,
        // so they are read as GMT.
        aimInceptionDay.set(2014, 0, 1, 0, 0, 0);
        aimInceptionDay.setTimeZone(TimeZone.getTimeZone("GMT+0"));

        long dateTimeMs;

        //Get time in millis
        dateTimeMs = System.currentTimeMillis();
        dateTimeMs = dateTimeMs - aimInceptionDay.getTimeInMillis();

        // Integer division keeps whole minutes. 90,000 ms gives 1.
        return dateTimeMs/1000/60;
    }

    /*
     * Returns the current time in CHZL time units.
     * One CHZL time unit = 60 SECONDS = 1 minute
     */
    public static double getTimeInCHZLUnits() {
        //TODO - save this as a constant somewhere
        Calendar aimInceptionDay = Calendar.getInstance();
        aimInceptionDay.set(2014, 0, 1, 0, 0, 0);
        aimInceptionDay.setTimeZone(TimeZone.getTimeZone("GMT+0"));

        long dateTimeMs;

        //Get time in millis
        dateTimeMs = System.currentTimeMillis();
        dateTimeMs = dateTimeMs - aimInceptionDay.getTimeInMillis();

        // Keeps fractions of a minute. 90,000 ms gives 1.5.
        return ((double)dateTimeMs)/60000;
    }

    /*
     * Private function that takes in an input of time differential millis, calculates the date for the time value, and return the date's representation in
     * server format.
     */
    private static String getStringDateForServer(long aimTimeDifferentialMs) {
        Calendar aimInceptionDay = Calendar.getInstance();
        aimInceptionDay.set(2014, 0, 1, 0, 0, 0);
        aimInceptionDay.setTimeZone(TimeZone.getTimeZone("GMT+0"));

        // The offset is added to the same GMT start day that the unit getters use, so the two
        // convert back and forth.
        long timestampInMs = aimInceptionDay.getTimeInMillis() + aimTimeDifferentialMs;
        Calendar timeStampDate = Calendar.getInstance();
        timeStampDate.setTimeInMillis(timestampInMs);
        timeStampDate.setTimeZone(TimeZone.getTimeZone("GMT+0"));

        SimpleDateFormat simpleDate = new SimpleDateFormat(SERVER_DATE_TIME_FORMAT);
        // The formatter takes its zone from this GMT calendar, so the output matches the literal
        // 'Z'.
        simpleDate.setCalendar(timeStampDate);

        return simpleDate.format(timeStampDate.getTime());
    }

    /*
     * Given AIM time in minutes, this will return the AIM time represented as string datetime formatted for the server
     */
    public static String getStringDateForServerFromAimUnits(long aimTimeDifferentialMinutes) {
        //Convert the time differential into millis
        long aimTimeDifferentialMs = aimTimeDifferentialMinutes * 1000 * 60;
        // Long arithmetic. 60 minutes gives 3,600,000 ms.
        return CalendarUtil.getStringDateForServer(aimTimeDifferentialMs);
    }

    /*
     * Given CHZL time in minutes, this will return the time represented as string datetime formatted for the server
     */
    public static String getStringDateForServerFromCHZLUnits(double chzlTimeDifferentialMinutes) {
        //Convert the time differential into millis
        long aimTimeDifferentialMs = (long) (chzlTimeDifferentialMinutes * 1000 * 60);
        // The cast drops any fraction of a millisecond.
        return CalendarUtil.getStringDateForServer(aimTimeDifferentialMs);
    }

    /*
     * Given a date string, it parses the string and returns a Calendar object with the format of the string.
     */
    public static Calendar getCalendarObjectForDbString(String date) {
        Calendar cal = Calendar.getInstance();
        try {
            // On a parse failure the current time is returned, not null, so callers cannot tell a
            // bad string from now.
            cal.setTime(new SimpleDateFormat(DATABASE_DATE_FORMAT).parse(date));
        } catch(ParseException e) {
            Log.e(TAG, String.format("Parse exception on date %s", date));
        }
        return cal;
    }

    /*
     * Given a date string, it parses the string and returns a Calendar object with the format of the string.
     */
    public static Calendar getCalendarObjectForEditProfileString(String date) {
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(new SimpleDateFormat(EDIT_PROFILE_DATE_FORMAT).parse(date));
        } catch(ParseException e) {
            Log.e(TAG, String.format("Parse exception on date %s", date));
        }
        return cal;
    }

    /*
     * Given a date string, it parses the string and returns a Calendar object with the format of the string.
     */
    public static Calendar getCalendarObjectForRawString(String date) {
        Calendar cal = Calendar.getInstance();
        try {
            // Read as UTC, like getCalendarObjectFromServerDateTimeString, as the 'Z' says.
            SimpleDateFormat serverDateFormat = new SimpleDateFormat(SERVER_DATE_TIME_FORMAT);
            serverDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            cal.setTime(serverDateFormat.parse(date));
        } catch(ParseException e) {
            Log.e(TAG, String.format("Parse exception on date %s", date));
        }
        return cal;
    }

    /*
     * Given a date string, it parses the string and returns a Calendar object with the format of the string.
     */
    public static Calendar getCalendarFromGraphTimeString(String graphTimeString) {
        Date date = null;
        try {
            SimpleDateFormat serverDateFormat = new SimpleDateFormat(SERVER_DATE_TIME_FORMAT);
            serverDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            date = serverDateFormat.parse(graphTimeString);
        } catch(ParseException e) {
            Log.e(TAG, String.format("Parse exception converting %s to a date object.", graphTimeString));
        }

        // If parsing failed, the result is the current time.
        Calendar calendar = new GregorianCalendar();
        if(date != null) {
            calendar.setTime(date);
        }

        return calendar;
    }

    public static String getMonthDay(Calendar cal) {
        SimpleDateFormat simpleDate =  new SimpleDateFormat(GRAPH_DATE_FORMAT);
        simpleDate.setCalendar(cal);
        return simpleDate.format(cal.getTime());
    }


    public static Calendar getCalendarObjectFromServerDateTimeString(String dateTimeString) {
        Date date = null;
        try {
            SimpleDateFormat serverDateFormat = new SimpleDateFormat(SERVER_DATE_TIME_FORMAT);
            serverDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            date = serverDateFormat.parse(dateTimeString);
        } catch(ParseException e) {
            Log.e(TAG, String.format("Parse exception converting %s to a date object.", dateTimeString));
        }

        Calendar calendar = new GregorianCalendar();
        if(date != null) {
            calendar.setTime(date);
        }

        return calendar;
    }

    /*
     * Returns the default calendar date formatted string for a given number of days in the past.
     */
    public static String getPastDate(int numberOfDaysInPast) {
        Date today = new Date();
        Calendar cal = new GregorianCalendar();
        cal.setTime(today);
        // Calendar.add rolls across month and year ends. 7 days before the 3rd lands in the
        // previous month.
        cal.add(Calendar.DATE, -numberOfDaysInPast);
        return new SimpleDateFormat(DATABASE_DATE_FORMAT).format(cal.getTime());
    }

    public static String getTodayDate(String dateFormat) {
        Date today = new Date();
        Calendar cal = new GregorianCalendar();
        cal.setTime(today);
        // dateFormat must be a valid pattern, otherwise SimpleDateFormat throws
        // IllegalArgumentException.
        return new SimpleDateFormat(dateFormat).format(cal.getTime());
    }

    public static String getCurrentDateForGraph() {
        Date today = new Date();
        Calendar cal = new GregorianCalendar();
        cal.setTime(today);
        // Two days after today, in the database format.
        cal.add(Calendar.DATE, 2);
        return new SimpleDateFormat(DATABASE_DATE_FORMAT).format(cal.getTime());
    }

    // Returns the difference between two calendars in days
    public static int getDaysDifference(Calendar startCal, Calendar endCal) {
        // Whole 24-hour blocks, truncated toward zero. 36 hours gives 1. End before start gives a
        // negative value.
        return (int) ((endCal.getTime().getTime()-startCal.getTime().getTime())/1000/60/60/24);
    }

    public static String formatGregorianCalendarForJSON(GregorianCalendar cal) {
        SimpleDateFormat simpleDate = new SimpleDateFormat(SERVER_DATE_TIME_FORMAT);
        // The time is written in cal's own zone, whatever that is, followed by the literal 'Z'.
        simpleDate.setCalendar(cal);
        return simpleDate.format(cal.getTime());
    }
}
