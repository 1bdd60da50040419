/*
 * Draws a line graph of one data set's measurements over time, plotting either MQ values or fat
 * percentages against days, with each point coloured by its rating. setGraphMeasurements takes the
 * full data set and cuts one-, three- and six-month windows from it, each a separate
 * GraphMeasurements. toggleDate then picks one of these windows, or the full set, as
 * mCurrentGraphMeasurements and recomputes its padded min and max bounds. onDraw recomputes labels
 * and pixel positions from the current view size and draws the grid, date labels, a dashed today
 * marker, the min and max labels, and the points joined by segments. toggleMode only switches
 * which value is plotted, and toggleDate needs setGraphMeasurements to have run first, since it
 * reads the objects built there.
 */
package com.zendetec.aim.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.zendetec.aim.R;
import com.zendetec.aim.data.measurements.graph.GraphMeasurements;
import com.zendetec.aim.data.measurements.graph.GraphMeasurements.GraphPoint;
import com.zendetec.aim.data.measurements.mq.NewMQ;
import com.zendetec.aim.muscle_man.MuscleManColors.Rating;
import com.zendetec.aim.util.CalendarUtil;
import com.zendetec.aim.util.FontUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class GraphView extends View {
    /**
     * Field initializers run after the View super constructor, so getResources is usable here; the
     * sizes below are dp values multiplied by this density, e.g. 46 dp becomes 138 px at density
     * 3.
     */
    private final float SCREEN_DENSITY = getResources().getDisplayMetrics().density;
    /**
     * Radius of each plotted point, 2.5 dp.
     */
    private final float OUTER_CIRCLE_RADIUS = SCREEN_DENSITY * 2.5f;

    /**
     * Window lengths in days; each is both the upper bound of the point search in
     * setGraphMeasurements and the range handed to the GraphMeasurements built for that window.
     */
    int ONE_MONTH_DAYS = 30;
    int THREE_MONTH_DAYS = 90;
    int SIX_MONTH_DAYS = 180;

    /**
     * ALL shows the whole data set instead of a fixed-length window.
     */
    public enum Range {
        ONE_MONTH, THREE_MONTH, SIX_MONTH, ALL;
        /**
         * Cached copy of values(), which builds a new array on every call.
         */
        public static final Range[] values = values();
    }

    public enum Mode {
        MQ, FAT_PERCENTAGE
    }

    /**
     * Chooses the value used by drawPoints and drawMinMaxText; bounds for both modes are kept, so
     * switching needs only a redraw.
     */
    private Mode mMode;

    /**
     * Chooses the label source in getStartDate, getMiddleDate and getEndDate; it starts at
     * ONE_MONTH, the window that setGraphMeasurements makes current.
     */
    private Range mRange;

    /**
     * Paints are built once in initPaint, so onDraw creates no Paint objects.
     */
    private Paint mTopAndBottomLinePaint;
    private Paint mVerticalLinePaint;
    private Paint mTodayDashedLinePaint;

    private Paint mMinMaxTextPaint;
    private Paint mTodayTextPaint;
    private Paint mBottomDatesTextPaint;

    /**
     * One fill paint per rating and per mode, picked by getFatPaint and getMQPaint; the 2 dp
     * stroke width also sets the thickness of the segments drawn with these paints.
     */
    private Paint mAthleticFatPaint;
    private Paint mFitFatPaint;
    private Paint mGoodFatPaint;
    private Paint mFairFatPaint;
    private Paint mNeedsWorkFatPaint;

    private Paint mAthleticMQPaint;
    private Paint mFitMQPaint;
    private Paint mGoodMQPaint;
    private Paint mFairMQPaint;
    private Paint mNeedsWorkMQPaint;

    private Paint mNoMeasurementPaint;

    /**
     * Pixel positions are recomputed in initCoordinates on every draw, since they depend on
     * getWidth and getHeight, which are only known after layout.
     */
    private float mTopLineY;
    private float mBottomLineY;
    private float mVerticalLineTopY;
    private float mVerticalLineBottomY;
    private float mLeftVerticalLineX;
    private float mCenterVerticalLineX;
    private float mRightVerticalLineX;

    /**
     * Padded value bounds of the current range, the ends of the value axis that drawPoints maps
     * onto the space between the max and min label baselines.
     */
    private float mMinMQ;
    private float mMaxMQ;
    private float mMinFatPercentage;
    private float mMaxFatPercentage;

    /**
     * Subtracted from the minimum and added to the maximum; set in setGraphMeasurements from the
     * spread of the whole data set.
     */
    private float mMQPadding;
    private float mFatPercentagePadding;

    /**
     * Pixels per day between the left and right vertical lines.
     */
    private float mXStepSize;

    /**
     * X of the dashed today line, and of the left edge of its label 11 dp further left.
     */
    private float mTodayLineX;
    private float mTodayTextX;

    /**
     * Default labels built in the constructor and used when a window contains no points; each
     * start lies one full window before today and each middle lies half a window before, e.g. 90
     * and 45 days back for three months.
     */
    private String mTodayDate;
    private String mOneMonthMiddleDate;
    private String mOneMonthStartDate;
    private String mThreeMonthMiddleDate;
    private String mThreeMonthStartDate;
    private String mSixMonthMiddleDate;
    private String mSixMonthStartDate;

    /**
     * Uppercased labels shown under the graph, refreshed by initDates on each draw.
     */
    private String mLeftDate;
    private String mMiddleDate;
    private String mRightDate;

    /**
     * Baselines of the max and min labels, and also the y positions that the padded max and min
     * values map to.
     */
    float mMaxTextYCoordinate;
    float mMinTextYCoordinate;

    /**
     * The full data set and the three windows cut from it; mCurrentGraphMeasurements points at one
     * of them and stays null until setGraphMeasurements or toggleDate first assigns it.
     */
    private GraphMeasurements mAllGraphMeasurements;
    private GraphMeasurements mCurrentGraphMeasurements;
    private GraphMeasurements mOneMonthGraphMeasurements;
    private GraphMeasurements mThreeMonthGraphMeasurements;
    private GraphMeasurements mSixMonthGraphMeasurements;

    /**
     * Constructor for code; passes null attributes to the two-argument form.
     */
    public GraphView(Context context) {
        this(context, null);
    }

    /**
     * Builds the paints and the default window labels; the data arrives later through
     * setGraphMeasurements.
     */
    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
        mRange = Range.ONE_MONTH;

        // A single Calendar is walked backwards, so each add is relative to the date before it:
        // -15 and -15 give the one-month middle and start (15 and 30 days back), then -15 and -45
        // give 45 and 90 days back for three months.
        Calendar calendar = getCalendarForToday();
        mTodayDate = getSimpleDate(calendar);

        calendar.add(Calendar.DAY_OF_MONTH, -15);
        mOneMonthMiddleDate = getSimpleDate(calendar);
        calendar.add(Calendar.DAY_OF_MONTH, -15);
        mOneMonthStartDate = getSimpleDate(calendar);

        calendar.add(Calendar.DAY_OF_MONTH, -15);
        mThreeMonthMiddleDate = getSimpleDate(calendar);
        calendar.add(Calendar.DAY_OF_MONTH, -45);
        mThreeMonthStartDate = getSimpleDate(calendar);

        // The six-month middle reuses the 90-days-back date, and 90 more days back gives the
        // 180-days-back start.
        mSixMonthMiddleDate = getSimpleDate(calendar);
        calendar.add(Calendar.DAY_OF_MONTH, -90);
        mSixMonthStartDate = getSimpleDate(calendar);
    }

    /**
     * Creates each Paint once; colours come from resources and sizes are dp values scaled by the
     * density.
     */
    private void initPaint() {
        mTopAndBottomLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTopAndBottomLinePaint.setStyle(Style.STROKE);
        mTopAndBottomLinePaint.setColor(getResources().getColor(R.color.graph_horizontal_and_today_line));
        mTopAndBottomLinePaint.setStrokeWidth(SCREEN_DENSITY * 2);

        mVerticalLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mVerticalLinePaint.setStyle(Style.STROKE);
        mVerticalLinePaint.setColor(getResources().getColor(R.color.graph_vertical_lines));
        mVerticalLinePaint.setStrokeWidth(SCREEN_DENSITY * 1);

        mTodayDashedLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTodayDashedLinePaint.setStyle(Style.FILL_AND_STROKE);
        mTodayDashedLinePaint.setColor(getResources().getColor(R.color.graph_horizontal_and_today_line));
        mTodayDashedLinePaint.setStrokeWidth(SCREEN_DENSITY * 1);
        // Dashes and gaps are both 3 dp long, with a phase of 0.
        float dashedLineInterval = SCREEN_DENSITY * 3;
        mTodayDashedLinePaint.setPathEffect(new DashPathEffect(new float[] { dashedLineInterval, dashedLineInterval }, 0));

        mTodayTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTodayTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mTodayTextPaint.setColor(getResources().getColor(R.color.graph_horizontal_and_today_line));
        mTodayTextPaint.setTextSize(7 * SCREEN_DENSITY);

        mBottomDatesTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBottomDatesTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mBottomDatesTextPaint.setColor(getResources().getColor(R.color.graph_bottom_dates));
        mBottomDatesTextPaint.setTextSize(9 * SCREEN_DENSITY);

        mMinMaxTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mMinMaxTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mMinMaxTextPaint.setColor(getResources().getColor(R.color.graph_min_max_values));
        mMinMaxTextPaint.setTextSize(9 * SCREEN_DENSITY);

        mAthleticFatPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mAthleticFatPaint.setColor(getResources().getColor(R.color.athletic_medium_fat));
        mAthleticFatPaint.setStyle(Style.FILL);
        mAthleticFatPaint.setStrokeWidth(SCREEN_DENSITY * 2);

        mFitFatPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFitFatPaint.setColor(getResources().getColor(R.color.fit_medium_fat));
        mFitFatPaint.setStyle(Style.FILL);
        mFitFatPaint.setStrokeWidth(SCREEN_DENSITY * 2);

        mGoodFatPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mGoodFatPaint.setColor(getResources().getColor(R.color.good_medium_fat));
        mGoodFatPaint.setStyle(Style.FILL);
        mGoodFatPaint.setStrokeWidth(SCREEN_DENSITY * 2);

        mFairFatPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFairFatPaint.setColor(getResources().getColor(R.color.fair_medium_fat));
        mFairFatPaint.setStyle(Style.FILL);
        mFairFatPaint.setStrokeWidth(SCREEN_DENSITY * 2);

        mNeedsWorkFatPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mNeedsWorkFatPaint.setColor(getResources().getColor(R.color.needs_work_medium_fat));
        mNeedsWorkFatPaint.setStyle(Style.FILL);
        mNeedsWorkFatPaint.setStrokeWidth(SCREEN_DENSITY * 2);

        mAthleticMQPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mAthleticMQPaint.setColor(getResources().getColor(R.color.athletic_mq));
        mAthleticMQPaint.setStyle(Style.FILL);
        mAthleticMQPaint.setStrokeWidth(SCREEN_DENSITY * 2);

        mFitMQPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFitMQPaint.setColor(getResources().getColor(R.color.fit_mq));
        mFitMQPaint.setStyle(Style.FILL);
        mFitMQPaint.setStrokeWidth(SCREEN_DENSITY * 2);

        mGoodMQPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mGoodMQPaint.setColor(getResources().getColor(R.color.good_mq));
        mGoodMQPaint.setStyle(Style.FILL);
        mGoodMQPaint.setStrokeWidth(SCREEN_DENSITY * 2);

        mFairMQPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFairMQPaint.setColor(getResources().getColor(R.color.fair_mq));
        mFairMQPaint.setStyle(Style.FILL);
        mFairMQPaint.setStrokeWidth(SCREEN_DENSITY * 2);

        mNeedsWorkMQPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mNeedsWorkMQPaint.setColor(getResources().getColor(R.color.needs_work_mq));
        mNeedsWorkMQPaint.setStyle(Style.FILL);
        mNeedsWorkMQPaint.setStrokeWidth(SCREEN_DENSITY * 2);

        // Text is centered, so drawNoMeasurementsText passes the horizontal middle of the view as
        // x.
        mNoMeasurementPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mNoMeasurementPaint.setColor(getResources().getColor(R.color.graph_bottom_dates));
        mNoMeasurementPaint.setTypeface(FontUtil.getBoldLatoFont(getContext()));
        mNoMeasurementPaint.setTextSize(12 * SCREEN_DENSITY);
        mNoMeasurementPaint.setTextAlign(Align.CENTER);
    }

    /**
     * Needs mCurrentGraphMeasurements to be set and the view to be laid out; onDraw calls it only
     * after its null check.
     */
    private void initCoordinates() {
        mTopLineY = 1 * SCREEN_DENSITY;
        // The bottom line sits 22 dp above the bottom of the view, which leaves room for the date
        // labels whose baseline is 10 dp above the bottom.
        mBottomLineY = getHeight() - (22 * SCREEN_DENSITY);
        // The vertical lines stop 1 dp short of the top and bottom lines at both ends.
        mVerticalLineTopY = mTopLineY + (1 * SCREEN_DENSITY);
        mVerticalLineBottomY = mBottomLineY - (1 * SCREEN_DENSITY);

        mLeftVerticalLineX = 46 * SCREEN_DENSITY;
        // getWidth returns an int, so this is integer division: a width of 1081 gives 540.
        mCenterVerticalLineX = getWidth() / 2;
        mRightVerticalLineX = getWidth() - (46 * SCREEN_DENSITY);

        mMaxTextYCoordinate = 13 * SCREEN_DENSITY;
        // The max baseline is 13 dp from the top and the min baseline is 27 dp above the bottom,
        // which is 5 dp above the bottom line.
        mMinTextYCoordinate = getHeight() - (27 * SCREEN_DENSITY);

        // horizontal distance covered by one day of the current range
        mXStepSize = (mRightVerticalLineX - mLeftVerticalLineX) / (mCurrentGraphMeasurements.getRange());

        // Example: a width of 1080 px at density 3 puts the side lines at 138 and 942 px; if
        // getRange gives 30, the step is 804 / 30 = 26.8 px, and a 30-day offset to today puts the
        // today line at 942, on the right line.
        mTodayLineX = mLeftVerticalLineX + (mXStepSize * mCurrentGraphMeasurements.getDifferenceOfDaysBetweenTodayAndStartDay());
        // drawLines leaves a gap in the top line for this label, from 2 dp left of this x to 21 dp
        // right of it.
        mTodayTextX = mTodayLineX - (11 * SCREEN_DENSITY);
    }

    /**
     * Stores the mode and the data set. If the data set has measurements, it builds the three
     * windows, makes the one-month window current and computes its padded bounds. Without
     * measurements nothing else changes, and mCurrentGraphMeasurements keeps its earlier value. In
     * both cases a redraw is requested.
     */
    public void setGraphMeasurements(GraphMeasurements allGraphMeasurements, Mode mode) {
        mMode = mode;
        mAllGraphMeasurements = allGraphMeasurements;
        if (mAllGraphMeasurements.hasMeasurements()) {
            // Padding keeps the value axis from collapsing. With a spread of 0 the padding alone
            // makes max minus min 8 MQ (or 2 fat percent), so the division in drawPoints has a
            // nonzero divisor. Both are written, as toggleMode can switch to the other mode.
            mMQPadding = allGraphMeasurements.getMQDifference() > 0 ? 1 : 4;
            mFatPercentagePadding = allGraphMeasurements.getFatPercentageDifference() > 0 ? 0.5f : 1;

            // The earliest possible window starts lie 30, 90 and 180 days before now; one Calendar
            // is walked back by 30, 60 and 90 days, and each step is copied into its own Calendar
            // so that later adds leave the copy unchanged.
            Calendar cal = getCalendarForToday();
            cal.add(Calendar.DAY_OF_MONTH, -30);
            Calendar lowestOneStartDate = new GregorianCalendar();
            lowestOneStartDate.setTime(cal.getTime());
            cal.add(Calendar.DAY_OF_MONTH, -60);
            Calendar lowestThreeStartDate = new GregorianCalendar();
            lowestThreeStartDate.setTime(cal.getTime());
            cal.add(Calendar.DAY_OF_MONTH, -90);
            Calendar lowestSixStartDate = new GregorianCalendar();
            lowestSixStartDate.setTime(cal.getTime());

            Log.d("1", CalendarUtil.getDateForCalendar(lowestOneStartDate));
            Log.d("2", CalendarUtil.getDateForCalendar(lowestThreeStartDate));
            Log.d("3", CalendarUtil.getDateForCalendar(lowestSixStartDate));

            // Sets the shared object's start to the one-month earliest start before its points are
            // copied; setWindow may move the start again later.
            mAllGraphMeasurements.setStartCalendar(lowestOneStartDate);
            // Working copy of the points; the loop below reads it in list order.
            ArrayList<GraphPoint> allGraphPoints = new ArrayList<GraphPoint>(mAllGraphMeasurements.getAllGraphPoints());

            Calendar oneBestStartMonth = null;
            Calendar oneBestEndMonth = null;
            Calendar threeBestStartMonth = null;
            Calendar threeBestEndMonth = null;
            Calendar sixBestStartMonth = null;
            Calendar sixBestEndMonth = null;

            // For each window, a point counts when its day difference from that window's earliest
            // start is above 0 and below the window length, so a difference of 0 does not count;
            // the first counting point in list order becomes that window's start.
            for (GraphPoint graphPoint : allGraphPoints) {
                long daysDifference = CalendarUtil.getDaysDifference(lowestOneStartDate, graphPoint.getDateCalendar());
                if (daysDifference > 0 && daysDifference < ONE_MONTH_DAYS) {
                    if (oneBestStartMonth == null) {
                        oneBestStartMonth = graphPoint.getDateCalendar();
                    } else {
                        oneBestEndMonth = graphPoint.getDateCalendar();
                    }
                }

                daysDifference = CalendarUtil.getDaysDifference(lowestThreeStartDate, graphPoint.getDateCalendar());
                if (daysDifference > 0 && daysDifference < THREE_MONTH_DAYS) {
                    if (threeBestStartMonth == null) {
                        threeBestStartMonth = graphPoint.getDateCalendar();
                    } else {
                        threeBestEndMonth = graphPoint.getDateCalendar();
                    }
                }

                daysDifference = CalendarUtil.getDaysDifference(lowestSixStartDate, graphPoint.getDateCalendar());
                if (daysDifference > 0 && daysDifference < SIX_MONTH_DAYS) {
                    if (sixBestStartMonth == null) {
                        sixBestStartMonth = graphPoint.getDateCalendar();
                    } else {
                        sixBestEndMonth = graphPoint.getDateCalendar();
                    }
                }
            }

            // When no point counted, the window keeps its earliest start and the default labels
            // from the constructor and receives all points. Otherwise setWindow starts the window
            // on the first counted point, and it makes the same call whether or not a second point
            // was found.
            if (oneBestStartMonth == null) {
                mOneMonthGraphMeasurements = new GraphMeasurements(allGraphPoints, lowestOneStartDate, mAllGraphMeasurements.getMuscleName(), ONE_MONTH_DAYS, mOneMonthStartDate, mOneMonthMiddleDate, mTodayDate);
            } else if (oneBestEndMonth == null) {
                setWindow(oneBestStartMonth, Range.ONE_MONTH);
            } else {
                setWindow(oneBestStartMonth, Range.ONE_MONTH);
            }

            if (threeBestStartMonth == null) {
                mThreeMonthGraphMeasurements = new GraphMeasurements(allGraphPoints, lowestThreeStartDate, mAllGraphMeasurements.getMuscleName(), THREE_MONTH_DAYS, mThreeMonthStartDate, mThreeMonthMiddleDate, mTodayDate);
            } else if (threeBestEndMonth == null) {
                setWindow(threeBestStartMonth, Range.THREE_MONTH);
            } else {
                setWindow(threeBestStartMonth, Range.THREE_MONTH);
            }

            if (sixBestStartMonth == null) {
                mSixMonthGraphMeasurements = new GraphMeasurements(allGraphPoints, lowestSixStartDate, mAllGraphMeasurements.getMuscleName(), SIX_MONTH_DAYS, mSixMonthStartDate, mSixMonthMiddleDate, mTodayDate);
            } else if (sixBestEndMonth == null) {
                setWindow(sixBestStartMonth, Range.SIX_MONTH);
            } else {
                setWindow(sixBestStartMonth, Range.SIX_MONTH);
            }

            // A data set with measurements opens on the one-month window.
            mCurrentGraphMeasurements = mOneMonthGraphMeasurements;

            mMinMQ = mCurrentGraphMeasurements.getMinMQ() - mMQPadding;
            mMaxMQ = mCurrentGraphMeasurements.getMaxMQ() + mMQPadding;
            mMinFatPercentage = mCurrentGraphMeasurements.getMinFatPercentage() - mFatPercentagePadding;
            mMaxFatPercentage = mCurrentGraphMeasurements.getMaxFatPercentage() + mFatPercentagePadding;
        }

        // invalidate must be called on the UI thread, unlike the postInvalidate used by toggleMode
        // and toggleDate.
        invalidate();
    }

    /**
     * Builds a window of the given length that starts on the day of startCalendar, with labels for
     * its start, middle and end, and stores it in the field for that range. startCalendar is a
     * point's own Calendar, so its time is copied instead of adding to it directly. Example for
     * ONE_MONTH from a point on day D: the working calendar moves to D+15 for the middle, then to
     * D+30 for the end, then back 30 days to D for the start.
     */
    private void setWindow(Calendar startCalendar, Range range) {
        Calendar calendarForStartDate = new GregorianCalendar();
        Calendar calendarForMiddleDate = new GregorianCalendar();
        Calendar calendarForEndDate = new GregorianCalendar();

        switch (range) {
            case ONE_MONTH:
                calendarForStartDate.setTime(startCalendar.getTime());
                calendarForStartDate.add(Calendar.DAY_OF_MONTH, ONE_MONTH_DAYS / 2);

                calendarForMiddleDate.setTime(calendarForStartDate.getTime());

                calendarForStartDate.add(Calendar.DAY_OF_MONTH, ONE_MONTH_DAYS / 2);
                calendarForEndDate.setTime(calendarForStartDate.getTime());
                calendarForStartDate.add(Calendar.DAY_OF_MONTH, -ONE_MONTH_DAYS);
                // The shared object's start moves to this window's start before its points are
                // copied, and the new GraphMeasurements gets its own fresh list.
                mAllGraphMeasurements.setStartCalendar(calendarForStartDate);
                mOneMonthGraphMeasurements = new GraphMeasurements(new ArrayList<GraphPoint>(mAllGraphMeasurements.getAllGraphPoints()), calendarForStartDate, mAllGraphMeasurements.getMuscleName(), ONE_MONTH_DAYS, getSimpleDate(calendarForStartDate), getSimpleDate(calendarForMiddleDate), getSimpleDate(calendarForEndDate));
                break;
            // Same steps with 90 days: labels D, D+45 and D+90.
            case THREE_MONTH:
                calendarForStartDate.setTime(startCalendar.getTime());
                calendarForStartDate.add(Calendar.DAY_OF_MONTH, THREE_MONTH_DAYS / 2);

                calendarForMiddleDate.setTime(calendarForStartDate.getTime());

                calendarForStartDate.add(Calendar.DAY_OF_MONTH, THREE_MONTH_DAYS / 2);
                calendarForEndDate.setTime(calendarForStartDate.getTime());
                calendarForStartDate.add(Calendar.DAY_OF_MONTH, -THREE_MONTH_DAYS);
                mAllGraphMeasurements.setStartCalendar(calendarForStartDate);
                mThreeMonthGraphMeasurements = new GraphMeasurements(new ArrayList<GraphPoint>(mAllGraphMeasurements.getAllGraphPoints()), calendarForStartDate, mAllGraphMeasurements.getMuscleName(), THREE_MONTH_DAYS, getSimpleDate(calendarForStartDate), getSimpleDate(calendarForMiddleDate), getSimpleDate(calendarForEndDate));
                break;
            // Same steps with 180 days: labels D, D+90 and D+180.
            case SIX_MONTH:
                calendarForStartDate.setTime(startCalendar.getTime());
                calendarForStartDate.add(Calendar.DAY_OF_MONTH, SIX_MONTH_DAYS / 2);

                calendarForMiddleDate.setTime(calendarForStartDate.getTime());

                calendarForStartDate.add(Calendar.DAY_OF_MONTH, SIX_MONTH_DAYS / 2);
                calendarForEndDate.setTime(calendarForStartDate.getTime());
                calendarForStartDate.add(Calendar.DAY_OF_MONTH, -SIX_MONTH_DAYS);
                mAllGraphMeasurements.setStartCalendar(calendarForStartDate);
                mSixMonthGraphMeasurements = new GraphMeasurements(new ArrayList<GraphPoint>(mAllGraphMeasurements.getAllGraphPoints()), calendarForStartDate, mAllGraphMeasurements.getMuscleName(), SIX_MONTH_DAYS, getSimpleDate(calendarForStartDate), getSimpleDate(calendarForMiddleDate), getSimpleDate(calendarForEndDate));
                break;
        }
    }

    /**
     * Bounds for both modes were computed when the range was chosen, so only a redraw is needed;
     * postInvalidate may be called from any thread.
     */
    public void toggleMode(Mode mode) {
        mMode = mode;
        postInvalidate();
    }

    /**
     * Uppercases the formatted labels, e.g. "Mar 05" becomes "MAR 05" in an English locale.
     */
    private void initDates() {
        mLeftDate = getStartDate().toUpperCase();
        mMiddleDate = getMiddleDate().toUpperCase();
        mRightDate = getEndDate().toUpperCase();
    }

    /**
     * The three windows read their label from the current window and ALL reads it from the full
     * set; toggleDate makes these the same object when ALL is chosen.
     */
    public String getStartDate() {
        String startDate;
        switch (mRange) {
            case ONE_MONTH:
            case THREE_MONTH:
            case SIX_MONTH:
                startDate = mCurrentGraphMeasurements.getStartDate();
                break;
            default:
                startDate = mAllGraphMeasurements.getStartDate();
                break;
        }
        return startDate;
    }

    public String getMiddleDate() {
        String middleDate;
        switch (mRange) {
            case ONE_MONTH:
            case THREE_MONTH:
            case SIX_MONTH:
                middleDate = mCurrentGraphMeasurements.getMiddleDate();
                break;
            default:
                middleDate = mAllGraphMeasurements.getMiddleDate();
        }
        return middleDate;
    }

    /**
     * The same choice as in getStartDate, written as a single expression.
     */
    public String getEndDate() {
        return mRange == Range.ALL ? mAllGraphMeasurements.getEndDate() : mCurrentGraphMeasurements.getEndDate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // setGraphMeasurements assigns mCurrentGraphMeasurements only when the data has
        // measurements; until then there is nothing to draw. The check below applies to the range
        // being shown, so an empty range shows the message while other ranges may still plot.
        if (mCurrentGraphMeasurements == null) {
            return;
        }
        // Labels and coordinates are recomputed before anything is drawn, since the text and lines
        // depend on them; the points are drawn last, so they lie over the grid.
        if (mCurrentGraphMeasurements.hasMeasurements()) {
            initDates();
            initCoordinates();
            drawBottomText(canvas);
            drawTodayLineAndText(canvas);
            drawLines(canvas);
            drawMinMaxText(canvas);
            drawPoints(canvas);
        } else {
            drawNoMeasurementsText(canvas);
        }
    }

    /**
     * The label's baseline is 5 dp from the top; the dashed line runs from 2 dp below that
     * baseline down to 1 dp above the bottom of the vertical lines, which is 2 dp above the bottom
     * line.
     */
    private void drawTodayLineAndText(Canvas canvas) {
        // today text and dashed line
        float todayTextY = 5 * SCREEN_DENSITY;
        canvas.drawText(getResources().getString(R.string.today), mTodayTextX, todayTextY,
                mTodayTextPaint);
        Path todayLinePath = new Path();
        float todayLineY = todayTextY + (SCREEN_DENSITY * 2);
        todayLinePath.moveTo(mTodayLineX, todayLineY);
        todayLinePath.lineTo(mTodayLineX, mVerticalLineBottomY - (1 * SCREEN_DENSITY));
        canvas.drawPath(todayLinePath, mTodayDashedLinePaint);
    }

    /**
     * The top line is drawn in two segments with a gap for the today label; the bottom line spans
     * the full width with 8 dp left free at each side.
     */
    private void drawLines(Canvas canvas) {
        // first the top and bottom lines
        float topAndBottomLineXStart = 8 * SCREEN_DENSITY;
        float topAndBottomLineXEnd = getWidth() - (topAndBottomLineXStart);
        canvas.drawLine(topAndBottomLineXStart, mTopLineY, mTodayTextX - (2 * SCREEN_DENSITY),
                mTopLineY, mTopAndBottomLinePaint);
        canvas.drawLine(mTodayTextX + (21 * SCREEN_DENSITY), mTopLineY, topAndBottomLineXEnd,
                mTopLineY, mTopAndBottomLinePaint);
        canvas.drawLine(topAndBottomLineXStart, mBottomLineY, topAndBottomLineXEnd, mBottomLineY,
                mTopAndBottomLinePaint);

        // vertical line dates
        canvas.drawLine(mLeftVerticalLineX, mVerticalLineTopY, mLeftVerticalLineX,
                mVerticalLineBottomY, mVerticalLinePaint);

        canvas.drawLine(mCenterVerticalLineX, mVerticalLineTopY, mCenterVerticalLineX,
                mVerticalLineBottomY, mVerticalLinePaint);

        canvas.drawLine(mRightVerticalLineX, mVerticalLineTopY, mRightVerticalLineX,
                mVerticalLineBottomY, mVerticalLinePaint);
    }

    /**
     * All three labels share a baseline 10 dp above the bottom, 12 dp below the bottom line; the x
     * values are left edges, so the middle label starts 18 dp left of center and the right label
     * starts 64 dp from the right edge.
     */
    private void drawBottomText(Canvas canvas) {
        float textY = getHeight() - (10 * SCREEN_DENSITY);
        float leftBottomTextX =  28 * SCREEN_DENSITY;
        canvas.drawText(mLeftDate, leftBottomTextX, textY, mBottomDatesTextPaint);

        float centerBottomTextX = (getWidth() / 2) - (18 * SCREEN_DENSITY);
        canvas.drawText(mMiddleDate, centerBottomTextX, textY, mBottomDatesTextPaint);

        float rightBottomTextX =  (getWidth() - 64 * SCREEN_DENSITY);
        canvas.drawText(mRightDate, rightBottomTextX, textY, mBottomDatesTextPaint);
    }

    /**
     * MQ bounds are formatted by NewMQ.getMQText, while fat bounds use String.valueOf on the
     * float, e.g. 12.5f gives "12.5" and 20f gives "20.0".
     */
    private void drawMinMaxText(Canvas canvas) {
        String minString;
        if (mMode == Mode.MQ) {
            minString = NewMQ.getMQText(mMinMQ);
        } else {
            minString = String.valueOf(mMinFatPercentage);
        }

        String maxString = mMode == Mode.MQ ? NewMQ.getMQText(mMaxMQ) : String.valueOf(mMaxFatPercentage);

        float minMaxTextXCoordinate =  9 * SCREEN_DENSITY;
        canvas.drawText(maxString, minMaxTextXCoordinate, mMaxTextYCoordinate, mMinMaxTextPaint);
        canvas.drawText(minString, minMaxTextXCoordinate, mMinTextYCoordinate, mMinMaxTextPaint);
    }

    /**
     * Each point's x is the left line plus mXStepSize times its day offset from the window start,
     * and its y is scaled linearly between the max and min baselines; a circle is drawn at that
     * position and the coordinates are stored so the connecting segments can be drawn afterwards.
     */
    private void drawPoints(Canvas canvas) {
        // coordinates of every point, used afterwards to draw the connecting lines
        float[] linesArray = new float[mCurrentGraphMeasurements.getAllGraphPoints().size() * 2];
        // each i represents 1/2 of a point, so i = 0, 1 = x1, y1

        int i = 0;
        // One paint per segment between consecutive points: n points give n - 1 segments.
        Paint[] linesPaintArray = new Paint[mCurrentGraphMeasurements.getAllGraphPoints().size() - 1];
        // j starts at -1, so the first point stores no paint; each later point stores its own
        // paint as the colour of the segment ending at it, e.g. for points A, B and C, segment A-B
        // gets B's paint and B-C gets C's.
        int j = -1;

        Log.d("derp", Arrays.toString(mCurrentGraphMeasurements.getAllGraphPoints().toArray()));
        for (GraphPoint graphPoint : mCurrentGraphMeasurements.getAllGraphPoints()) {
            // the max value sits on the max text line, the min value on the min text line
            float xCoordinate = mLeftVerticalLineX + (mXStepSize * graphPoint.getDatesAfterStartDate());
            Log.d("Graph Point", String.valueOf(graphPoint.getDatesAfterStartDate()));
            float yCoordinate;
            float difference;
            if (mMode == Mode.MQ) {
                difference = mMaxMQ - mMinMQ;
            } else {
                difference = mMaxFatPercentage - mMinFatPercentage;
            }

            float distanceFromMax;
            if (mMode  == Mode.MQ) {
                distanceFromMax = mMaxMQ - graphPoint.getMQ();
            } else {
                distanceFromMax = mMaxFatPercentage - graphPoint.getFatPercentage();
            }
            // Example: MQ values from 10 to 20 with a padding of 1 give bounds of 9 and 21 and a
            // difference of 12; a value of 15 lies 6 below the max, so its y sits halfway between
            // the max and min baselines.
            yCoordinate = mMaxTextYCoordinate + ((distanceFromMax/difference) * (mMinTextYCoordinate - mMaxTextYCoordinate));
            Rating rating;
            if (mMode == Mode.MQ) {
                rating = graphPoint.getMQRating();
            } else {
                rating = graphPoint.getFatPercentageRating();
            }
            // The rating for the current mode picks the paint, looked up in the MQ or fat set.
            Paint paintForPoint = mMode == Mode.MQ ? getMQPaint(rating) : getFatPaint(rating);
            canvas.drawCircle(xCoordinate, yCoordinate, OUTER_CIRCLE_RADIUS, paintForPoint);
            linesArray[i++] = xCoordinate;
            linesArray[i++] = yCoordinate;
            if (j != -1) {
                linesPaintArray[j] = paintForPoint;
            }
            j++;
        }

        // Segments are drawn after all the circles, so they paint over them; a single point
        // produces no segment.
        if (mCurrentGraphMeasurements.getAllGraphPoints().size() > 1) {
            drawLines(canvas, linesArray, linesPaintArray);
        }
    }

    /**
     * The message is formatted with the current range's getRange value and centered horizontally,
     * with its baseline 10 dp above the vertical middle.
     */
    private void drawNoMeasurementsText(Canvas canvas) {
        float heightPadding = 10 * SCREEN_DENSITY;
        String noMeasurementText = String.format(getResources().getString(R.string.graph_no_measurements_text), String.valueOf(mCurrentGraphMeasurements.getRange()));
        canvas.drawText(noMeasurementText, getWidth()/ 2, (getHeight() / 2) - heightPadding, mNoMeasurementPaint);
    }

    private Paint getMQPaint(Rating rating) {
        Paint paintToReturn;
        switch(rating) {
            // Each paint is named after the rating it serves, as is its colour resource: ATHLETIC
            // uses athletic_mq, FIT uses fit_mq, and so on. Unlisted ratings fall back to the
            // needs-work colour, and a null rating throws in the switch itself.
            case ATHLETIC:
                paintToReturn = mAthleticMQPaint;
                break;
            case FIT:
                paintToReturn = mFitMQPaint;
                break;
            case GOOD:
                paintToReturn = mGoodMQPaint;
                break;
            case FAIR:
                paintToReturn = mFairMQPaint;
                break;
            case NEEDS_WORK:
                paintToReturn = mNeedsWorkMQPaint;
                break;
            default:
                paintToReturn = mNeedsWorkMQPaint;
                break;
        }
        return paintToReturn;
    }

    private Paint getFatPaint(Rating rating) {
        Paint paintToReturn;
        switch(rating) {
            // As in getMQPaint, with the fat colour resources.
            case ATHLETIC:
                paintToReturn = mAthleticFatPaint;
                break;
            case FIT:
                paintToReturn = mFitFatPaint;
                break;
            case GOOD:
                paintToReturn = mGoodFatPaint;
                break;
            case FAIR:
                paintToReturn = mFairFatPaint;
                break;
            case NEEDS_WORK:
                paintToReturn = mNeedsWorkFatPaint;
                break;
            default:
                paintToReturn = mNeedsWorkFatPaint;
                break;
        }
        return paintToReturn;
    }

    /**
     * Walks the coordinates in pairs and draws a segment from each point to the next one while a
     * next point exists: for 3 points the array holds 6 entries, i takes the values 0 and 2, and
     * two segments are drawn, with paints taken from paintArray in order.
     */
    private void drawLines(Canvas canvas, float[] linesArray, Paint[] paintArray) {
        int j = 0;
        for (int i = 0; (i + 2) < linesArray.length; i += 2) {
            canvas.drawLine(linesArray[i], linesArray[i + 1], linesArray[i + 2], linesArray[i + 3], paintArray[j++]);
        }
    }

    /**
     * ALL uses the full set directly, recomputes its padded bounds and calls setAllCalendar on it;
     * the other ranges go through selectMeasurements. In both cases the paddings come from
     * setGraphMeasurements.
     */
    public void toggleDate(Range range) {
        mRange = range;
        if (mRange == Range.ALL) {
            mCurrentGraphMeasurements = mAllGraphMeasurements;
            mMinMQ = mAllGraphMeasurements.getMinMQ() - mMQPadding;
            mMaxMQ = mAllGraphMeasurements.getMaxMQ() + mMQPadding;
            mMinFatPercentage = mAllGraphMeasurements.getMinFatPercentage() - mFatPercentagePadding;
            mMaxFatPercentage = mAllGraphMeasurements.getMaxFatPercentage() + mFatPercentagePadding;
            mAllGraphMeasurements.setAllCalendar();
        } else {
            selectMeasurements();
        }
        postInvalidate();
    }

    /**
     * Has no ALL case, so it is reached only from toggleDate for the three windows; for ALL,
     * mCurrentGraphMeasurements would keep its earlier value. It reads the window fields that
     * setGraphMeasurements built.
     */
    private void selectMeasurements() {
        switch (mRange) {
            case ONE_MONTH:
                mCurrentGraphMeasurements = mOneMonthGraphMeasurements;
                break;
            case THREE_MONTH:
                mCurrentGraphMeasurements = mThreeMonthGraphMeasurements;
                break;
            case SIX_MONTH:
                mCurrentGraphMeasurements = mSixMonthGraphMeasurements;
                break;
        }

        mMinMQ = mCurrentGraphMeasurements.getMinMQ() - mMQPadding;
        mMaxMQ = mCurrentGraphMeasurements.getMaxMQ() + mMQPadding;
        mMinFatPercentage = mCurrentGraphMeasurements.getMinFatPercentage() - mFatPercentagePadding;
        mMaxFatPercentage = mCurrentGraphMeasurements.getMaxFatPercentage() + mFatPercentagePadding;
    }

    /**
     * Creates a new formatter on each call, using the default locale and time zone; the pattern is
     * the abbreviated month, a quoted literal space, then the two-digit day.
     */
    private String getSimpleDate(Calendar calendar) {
        return new SimpleDateFormat("MMM' 'dd").format(calendar.getTime());
    }

    /**
     * Returns a new Calendar set to the current time, so callers can move it with add without
     * changing anything else.
     */
    private Calendar getCalendarForToday() {
        Date today = new Date();
        Calendar todayCalendar = new GregorianCalendar();
        todayCalendar.setTime(today);
        return todayCalendar;
    }
}
