/*
 * A list of per-muscle ContentValues that turns the triceps, abs and quads readings into a
 * total-body MQ and fat percentage. The three cached fields must be filled before computing, and
 * there are two ways to fill them. getQuickTestResults looks the muscles up in the list by
 * muscle_name and takes the sex from the signed-in user. addValues sets the three fields directly,
 * after which computeGuestValues takes the sex as an argument. Either way, MQ is the plain mean
 * and fat comes from a sex-specific formula over the stored r readings.
 */
package com.zendetec.aim.data.measurements.quick_test;

import android.content.ContentValues;
import android.util.Log;

import com.zendetec.aim.ZendetecApplication;
import com.zendetec.aim.util.FloatUtil;

import java.util.ArrayList;

public class TotalBodyComputer extends ArrayList<ContentValues> {
    /**
     * Returned by addValues so that a computeGuestValues call can be chained onto it.
     */
    TotalBodyComputer self = this;
    ContentValues mTricepsCV;
    ContentValues mAbsCV;
    ContentValues mQuadsCV;

    public void dump()
    {
        Log.i("x","TotalBodyComputer.dump size="+size()+" mTricepsCV="+mTricepsCV+" mAbsCV="+mAbsCV+" mQuadsCV="+mQuadsCV);
        for(int i1=0; i1<size(); i1++) {
            ContentValues cv =  get(i1);
            Log.i("x","TotalBodyComputer i="+i1+" "+cv);
        }
    }

    /**
     * The list contents are bypassed, so the list can be empty. Any of the three arguments being
     * null makes the computation throw.
     */
    public TotalBodyComputer addValues(ContentValues tricepCV, ContentValues absCV, ContentValues quadCV) {
        mTricepsCV = tricepCV;
        mAbsCV     = absCV;
        mQuadsCV   = quadCV;
        return self;
    }

    public QuickTestMeasurement computeGuestValues(boolean isGuestMale) {
        return new QuickTestMeasurement(computeTotalBodyMQ(), computeTotalBodyFatPercentage(isGuestMale));
    }

    /**
     * This is the precondition for getQuickTestResults, which needs all three muscles.
     */
    public boolean gotMuscles() {
        return (get("triceps") != null &&
                get("abs") != null &&
                get("quads") != null);
    }

    public QuickTestMeasurement getQuickTestResults() {
        mTricepsCV = get("triceps");
        mAbsCV     = get("abs");
        mQuadsCV   = get("quads");

        return new QuickTestMeasurement(computeTotalBodyMQ(), computeTotalBodyFatPercentage());
    }

    private float computeTotalBodyMQ() {
         // Each value is cast from Object, so it must be stored as a Float. An Integer or Double
         // stored under "mq" would throw a ClassCastException.
         float mq = (float)mTricepsCV.get("mq") +
                      (float)mAbsCV.get("mq") +
                      (float)mQuadsCV.get("mq");
        // For example, readings of 110, 120 and 130 give 360 / 3 = 120.
        return mq/(float)3.0;
    }

    private float computeTotalBodyFatPercentage() {
        return computeTotalBodyFatPercentage(ZendetecApplication.isUserMale());
    }

    /**
     * The result is the formula value for the chosen sex, rounded.
     */
    private float computeTotalBodyFatPercentage(boolean isMale) {
        float f;
        if(isMale) {
            f = getMaleTotalBodyFatPercentage();
        } else {
            f = getFemaleTotalBodyFatPercentage();
        }

        // Rounded, halves up, to one decimal.
        return FloatUtil.roundToOneDecimalPlace(f);
    }

    /*
    Male total body fat percentage is a formula as follows...

    = -9.1097
            + 0.31838 * tricepsR1200
            + 0.51734 * absR1200
            + 0.92316 * quadsR1100
            + 0.20189 * absR2200
            - 0.072799 * quadsR2100
            - 0.0057366 * absR2200 * quadsR2100
     */
    private float getMaleTotalBodyFatPercentage() {
        float absR2200 = (float)mAbsCV.get("r2200");

        float quadsR2100 = (float)mQuadsCV.get("r2100");

        // The doubled plus sign in the first line is a unary plus and does not change the sum. The
        // last term multiplies the two locals before subtracting.
        return
        -9.1097f +
        +0.31838f * (float)mTricepsCV.get("r1200")
        +0.51734f * (float)mAbsCV.get("r1200")
        +0.92316f * (float)mQuadsCV.get("r1100")
        +0.20189f * absR2200
        -0.072799f * quadsR2100
        -0.0057366f * absR2200 * quadsR2100;
    }

    /*
    Female total body fat percentage is a formula as follows...

    = 1.7551 * quadsR1100
    + (-12.276 + 0.96406 * absR1200)
    + 0.10006 * tricepsR2200
    - 0.35838 * absR2200
    - 0.082905 * quadsR2100
    - 0.0098684 * quadsR1100 * quadsR2100
     */
    private float getFemaleTotalBodyFatPercentage() {
        // Both quads readings are kept in locals because the last term multiplies them together.
        float quadsR1100 = (float)mQuadsCV.get("r1100");
        float quadsR2100 = (float)mQuadsCV.get("r2100");
        return
        1.7551f * quadsR1100
        + (-12.276f + 0.96406f * (float)mAbsCV.get("r1200"))
        + 0.10006f * (float)mTricepsCV.get("r2200")
        - 0.35838f * (float)mAbsCV.get("r2200")
        - 0.082905f * quadsR2100
        - 0.0098684f * quadsR1100 * quadsR2100;
    }


    /**
     * This overloads ArrayList.get(int) with a lookup by name. The first entry whose muscle_name
     * matches wins, and the method returns null when none matches. An entry without muscle_name
     * throws.
     */
    public ContentValues get(String muscle) {
        ContentValues r = null;
        for(int i1=0; i1<size(); i1++) {
            ContentValues cv =  get(i1);
            if(cv.get("muscle_name").equals(muscle)) {
                r = cv;
                break;
            }
        }
        return r;
    }

    /**
     * The cached fields are reset along with the list, so a later computation cannot reuse muscles
     * from an earlier test.
     */
    @Override
    public void clear() {
        super.clear();
        mTricepsCV = null;
        mAbsCV     = null;
        mQuadsCV   = null;
    }
}
