/*
 * Draws a marker on a dial image: a small filled triangle bitmap, rotated about the view's centre
 * to an angle derived from an MQ value or a fat percentage, plus grey boundary labels around the
 * arc. setMQ or setFatPercentage computes the angle from the value's rating section, colours the
 * paint, rebuilds the triangle bitmap, records the mode and muscle, and schedules a redraw. onDraw
 * then places the marker using that angle and the radius set in onLayout. drawNumbers runs each
 * range boundary through the same angle functions, so the labels sit on the marker's scale.
 */
package com.zendetec.aim.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zendetec.aim.ZendetecApplication;
import com.zendetec.aim.data.measurements.MuscleFatPercentageRating;
import com.zendetec.aim.data.measurements.mq.MQRanges;
import com.zendetec.aim.data.measurements.mq.NewMQ;
import com.zendetec.aim.muscle_man.MuscleManColors;
import com.zendetec.aim.util.MeasurementRatingColorsUtil;

import java.util.Formatter;
import java.util.Locale;

public class ProgressDial extends ImageView {

    /**
     * Each rating owns one 55-degree section, and each start angle is the previous one plus 55:
     * NEEDS_WORK -137, FAIR -82, GOOD -27, FIT 28, ATHLETIC 83, ending at 138.
     */
    private static final int GOOD_START_ANGLE = -27;
    private static final int FAIR_START_ANGLE = -82;
    private static final int NEEDS_WORK_START_ANGLE = -137;
    private static final int FIT_START_ANGLE = 28;
    private static final int ATHLETIC_START_ANGLE = 83;

    private static final int ANGLE_PER_SECTION = 55;

    private Paint mTrianglePaint;
    private Path mTrianglePath;
    private Context mContext;
    private int mSemiCircleRadius;
    /**
     * Rotation in degrees about the view centre, kept within -137..138 by clampAngle; 0 points the
     * marker straight up.
     */
    private int mTriangleAngle;
    /**
     * Stays null until a positive value arrives, and while null onDraw draws neither marker nor
     * labels.
     */
    private Bitmap mTriangleBitmap;
    private String muscle;

    /**
     * Field initialisers run before the constructor body, so the 14dp triangle size is already
     * known when initTrianglePath uses it.
     */
    private final float SCREEN_DENSITY = getResources().getDisplayMetrics().density;
    private final int TRIANGLE_WIDTH = (int) (14 * SCREEN_DENSITY);
    private final int TRIANGLE_HEIGHT = (int) (14 * SCREEN_DENSITY);
    /**
     * Selects whether drawNumbers labels MQ ranges or fat ranges; muscle must also be non-null for
     * labels to draw.
     */
    private boolean isMQ = false;

    public ProgressDial(Context context) {
        this(context, null);
    }

    public ProgressDial(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

        mTrianglePaint = initTrianglePaint();
        mTrianglePath = initTrianglePath();

        requestLayout();
    }

    private Path initTrianglePath() {
        // Apex at top centre, base along the bottom edge, so the triangle points away from the
        // dial centre once rotated.
        Point point1 = new Point(TRIANGLE_WIDTH / 2, 0);
        Point point2 = new Point(point1.x - TRIANGLE_WIDTH / 2, TRIANGLE_HEIGHT);
        Point point3 = new Point(point1.x + TRIANGLE_WIDTH / 2, TRIANGLE_HEIGHT);

        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.moveTo(point2.x, point2.y);
        path.lineTo(point3.x, point3.y);
        path.lineTo(point1.x, point1.y);
        path.close();
        return path;
    }

    private Paint initTrianglePaint() {
        Paint paint = new Paint();
        paint.setStrokeWidth(4);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        return paint;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Negative so the translate in drawTriangleForDial moves the marker upward; for a
        // 200px-high view this gives -172.
        mSemiCircleRadius = (int) (-0.86 * getHeight());
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mTriangleBitmap != null) {
            // Each drawing step rotates and translates the canvas, so save/restore keeps one
            // step's transform out of the next.
            canvas.save();
            drawTriangleForDial(canvas);
            canvas.restore();
            canvas.save();
            drawNumbers(canvas);
            canvas.restore();
        }
    }


    private void drawTriangleForDial(Canvas canvas) {
        final int triangleTopYValue = getHeight();
        final int triangleLeftmostPointXValue = (getWidth() / 2) - (TRIANGLE_WIDTH / 2);
        // The canvas is rotated about the centre first and only then shifted, so the shift follows
        // the rotated axis and the marker orbits the centre.
        canvas.rotate(mTriangleAngle, getWidth() / 2, getHeight() / 2);
        canvas.translate(0, mSemiCircleRadius);
        // With height 200 the bitmap top lands at 200 - 172 = 28px, horizontally centred, before
        // the rotation carries it round the arc.
        canvas.drawBitmap(mTriangleBitmap, triangleLeftmostPointXValue, triangleTopYValue, null);
    }

    public void setMQ(float mq, String muscle) {
        mTriangleAngle = computeAngleForMQ(muscle, mq);
        // The colour must be set before drawTriangleBitmap, because the colour is baked into the
        // bitmap rather than applied at draw time.
        mTrianglePaint.setColor(MeasurementRatingColorsUtil.getMQColorForValue(muscle, mq, getContext()));

        // A zero or negative value keeps whatever bitmap already exists; a new view therefore
        // draws nothing until it gets a positive value.
        if (mq > 0.0f) {
            mTriangleBitmap = drawTriangleBitmap();
        }
        isMQ = true;
        this.muscle = muscle;
        postInvalidate();
    }

    public void setFatPercentage(float fatPercentage, String muscle) {
        mTriangleAngle = computeAngleForFatPercentage(muscle, fatPercentage);
        mTrianglePaint.setColor(MeasurementRatingColorsUtil.getFatPercentageColorForValue(getContext(), muscle, fatPercentage));

        if (fatPercentage > 0.0f) {
            mTriangleBitmap = drawTriangleBitmap();
        }
        isMQ = false;
        this.muscle = muscle;
        postInvalidate();
    }

    private Bitmap drawTriangleBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(TRIANGLE_WIDTH, TRIANGLE_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        c.drawPath(mTrianglePath, mTrianglePaint);
        // Returns a copy of the freshly drawn bitmap rather than the one the local canvas wrapped.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    private void drawNumbers(Canvas canvas) {
        if ((muscle != null)) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTypeface(Typeface.DEFAULT);
            paint.setColor(0xFF808080);
            paint.setTextSize(9 * SCREEN_DENSITY);
            float[] boundaryValues;
            float[] angleValues;
            String[] boundaryValueText;
            if (isMQ) {
                // With the scale switch on, labels are a fixed 0 to 100 in steps of 20 instead of
                // the muscle's own MQ boundaries.
                if (ZendetecApplication.scaleMQ) {//scale mq if switch is on
                    boundaryValues = new float[]{0, 20, 40, 60, 80, 100};
                } else {
                    boundaryValues = NewMQ.getMQRanges(muscle);
                }
                angleValues = new float[boundaryValues.length];
                boundaryValueText = new String[boundaryValues.length];

                for (int i = 0; i < boundaryValues.length; i++) {
                    // Locale.US keeps the digits parseable by Float.valueOf; the angle uses the
                    // rounded value, so each label sits where its printed number would put the
                    // marker.
                    boundaryValueText[i] = new Formatter(Locale.US).format("%.0f", boundaryValues[i]).toString();
                    float value = Float.valueOf(boundaryValueText[i]);
                    angleValues[i] = computeAngleForMQ(muscle, value);
                    if (i == boundaryValues.length - 1) {// append plus sign to the last value if scale is off
                        if(!ZendetecApplication.scaleMQ) {
                            boundaryValueText[i] = boundaryValueText[i] + "+";
                        }
                    }
                }
            } else {
                boundaryValues = MuscleFatPercentageRating.getFatRanges(muscle);
                angleValues = new float[boundaryValues.length];
                boundaryValueText = new String[boundaryValues.length];

                for (int i = 0; i < boundaryValues.length; i++) {
                    boundaryValueText[i] = new Formatter(Locale.US).format("%.0f", boundaryValues[i]).toString();
                    float value = Float.valueOf(boundaryValueText[i]);
                    angleValues[i] = computeAngleForFatPercentage(muscle, value);
                }
            }//end of not mq


            for (int i = 0; i < boundaryValues.length; i++) {
                canvas.save();
                Rect numberRectangleInitially = new Rect();
                paint.getTextBounds(boundaryValueText[i], 0, boundaryValueText[i].length(), numberRectangleInitially);
                // The end labels are rotated an extra 180 degrees, and their outward shift
                // includes the text height because the flip reverses which side of the baseline
                // the glyphs extend to.
                if (i == 0 || i == boundaryValues.length - 1) {
                    canvas.rotate(angleValues[i] + 180, getWidth() / 2, getHeight() / 2);
                    canvas.translate(0, 0.3f * getHeight() + numberRectangleInitially.height());
                } else {
                    canvas.rotate(angleValues[i], getWidth() / 2, getHeight() / 2);
                    // Inner labels sit 0.3 of the view height out from the centre along their
                    // boundary angle.
                    canvas.translate(0, -0.3f * getHeight());
                }
                // Subtracting half the measured text width centres each label on its radial line.
                canvas.drawText(boundaryValueText[i], getWidth() / 2 - numberRectangleInitially.width() / 2, getHeight() / 2,
                        paint);
                canvas.restore();
            }
        }
    }

    static int clampAngle(int result) {
        // The upper limit 90 + 55 - 7 = 138 is the end of the ATHLETIC section (83 + 55), and the
        // lower limit is the start of NEEDS_WORK, so out-of-range values pin to the dial ends.
        if (result > (90 + ANGLE_PER_SECTION - 7)) {
            result = (90 + ANGLE_PER_SECTION - 7);
        } else if (result < NEEDS_WORK_START_ANGLE) {
            result = NEEDS_WORK_START_ANGLE;
        }
        return result;
    }

    private int computeAngleForMQ(String muscle, float mq) {
        MQRanges mqRanges = new MQRanges(muscle, mq);
       // The fraction of the rating's range is scaled to 55 degrees and truncated. For example,
       // with lower bound 40, range 20 and mq 50, the offset is 27; in the GOOD section that gives
       // -27 + 27 = 0.
       int angleOffset = (int)(ANGLE_PER_SECTION * ((mq - mqRanges.getLowerBoundOfRating(muscle)) / mqRanges.getRangeOfRating(muscle)));
        int startAngle = getStartAngle(mqRanges.getRating());
        int result = startAngle + angleOffset;
        return clampAngle(result);
    }

    private int computeAngleForFatPercentage(String muscle, float fatPercentage) {
        MuscleFatPercentageRating muscleFatPercentageRating = new MuscleFatPercentageRating(muscle, fatPercentage);
        // Measured down from the upper bound, so a lower fat percentage moves the marker further
        // clockwise. For example, with upper 20, range 5 and fat 17, the offset is 33; in the FIT
        // section the result rounds to 28 + 33 = 61.
        float angleOffset = ANGLE_PER_SECTION * ((muscleFatPercentageRating.getUpperBoundOfRating() - fatPercentage) / muscleFatPercentageRating.getRangeOfRating());
        int startAngle = getStartAngle(muscleFatPercentageRating.getRating());
        int result = Math.round(startAngle + angleOffset);
        return clampAngle(result);
    }

    private int getStartAngle(MuscleManColors.Rating rating) {
        // Any rating not matched below, including NEEDS_WORK itself, starts at the leftmost
        // section.
        int startAngle = NEEDS_WORK_START_ANGLE;
        switch (rating) {
            case ATHLETIC:
                startAngle = ATHLETIC_START_ANGLE;
                break;
            case FIT:
                startAngle = FIT_START_ANGLE;
                break;
            case GOOD:
                startAngle = GOOD_START_ANGLE;
                break;
            case FAIR:
                startAngle = FAIR_START_ANGLE;
                break;
        }
        return startAngle;
    }

}
