/*
 * Rates a fat percentage for one muscle, or for total, against four bounded bands and an open top
 * band. It also reports the width and upper limit of the band the value lands in. The constructor
 * fills the bounds once from a male or female table, chosen by
 * ZendetecApplication.isMaleWithGuest() at that moment and keyed by the muscle string. getRating
 * classifies the value, and getRangeOfRating and getUpperBoundOfRating each call it again to pick
 * their band. The static getFatRanges builds a throwaway instance with 0 only to read a muscle's
 * boundaries as one descending array.
 */
package com.zendetec.aim.data.measurements;

import com.zendetec.aim.ZendetecApplication;
import com.zendetec.aim.muscle_man.MuscleManColors;

public class MuscleFatPercentageRating {

	/**
	 * Must match a case label exactly, such as lower_back. Any other string leaves every bound at
	 * 0.0f.
	 */
	private String mMuscle;
	/**
	 * Zero is reserved for no reading, which getRating reports as NOT_MEASURED.
	 */
	private float mFatPercentage;


    //mFatAthleticUpperRange refers to the UPPER limit of the muscle being athletically fat.
	private float mFatAthleticUpperRange;
	/**
	 * Each lower bound sits 0.1 above the previous band's upper bound. Lower bounds are read only
	 * by getRangeOfRating for band widths; classification uses the upper bounds alone.
	 */
	private float mFatFitLowerRange;
	private float mFatFitUpperRange;
	private float mFatGoodLowerRange;
	private float mFatGoodUpperRange;
	private float mFatFairLowerRange;
	private float mFatFairUpperRange;

	

    /**
     * Cap of the top band, used only for its width and upper bound. A value above 55 still rates
     * NEEDS_WORK.
     */
    private static final float NEEDS_WORK_UPPER_RANGE = 55.0f;
	
	/**
	 * muscle must not be null, since a switch on a null String throws NullPointerException.
	 */
	public MuscleFatPercentageRating(String muscle, float fatPercentage) {
		mMuscle = muscle;
		mFatPercentage = fatPercentage;

        // The sex check runs only here, so an instance keeps its tables even if that setting
        // changes later. Build a new instance to pick up such a change.
        if (ZendetecApplication.isMaleWithGuest()) {
            initMaleRanges();
        } else {
            initFemaleRanges();
        }
	}

    private void initMaleRanges() {
        // There is no default case, so an unknown muscle keeps all bounds at 0.0f. Any positive
        // value then rates NEEDS_WORK and any negative one ATHLETIC.
        switch(mMuscle) {
            case "abs":
                mFatAthleticUpperRange = 10.7f;
                mFatFitLowerRange = 10.8f; mFatFitUpperRange = 16.7f;
                mFatGoodLowerRange = 16.8f; mFatGoodUpperRange = 21.5f;
                mFatFairLowerRange = 21.6f; mFatFairUpperRange = 26.4f;
                break;
            case "biceps":
                mFatAthleticUpperRange = 10.1f;
                mFatFitLowerRange = 10.2f; mFatFitUpperRange = 11.7f;
                mFatGoodLowerRange = 11.8f; mFatGoodUpperRange = 13.0f;
                mFatFairLowerRange = 13.1f; mFatFairUpperRange = 14.8f;
                break;
            case "calves":
                mFatAthleticUpperRange = 9.5f;
                mFatFitLowerRange = 9.6f; mFatFitUpperRange = 11.0f;
                mFatGoodLowerRange = 11.1f; mFatGoodUpperRange = 12.2f;
                mFatFairLowerRange = 12.3f; mFatFairUpperRange = 13.8f;
                break;
            case "chest":
                mFatAthleticUpperRange = 12.0f;
                mFatFitLowerRange = 12.1f; mFatFitUpperRange = 17.1f;
                mFatGoodLowerRange = 17.2f; mFatGoodUpperRange = 20.9f;
                mFatFairLowerRange = 21.0f; mFatFairUpperRange = 25.4f;
                break;
            case "forearms":
                mFatAthleticUpperRange = 10.2f;
                mFatFitLowerRange = 10.3f; mFatFitUpperRange = 11.3f;
                mFatGoodLowerRange = 11.4f; mFatGoodUpperRange = 12.2f;
                mFatFairLowerRange = 12.3f; mFatFairUpperRange = 13.4f;
                break;
            case "glutes":
                mFatAthleticUpperRange = 15.2f;
                mFatFitLowerRange = 15.3f; mFatFitUpperRange = 19.5f;
                mFatGoodLowerRange = 19.6f; mFatGoodUpperRange = 21.9f;
                mFatFairLowerRange = 22.0f; mFatFairUpperRange = 24.4f;
                break;
            case "hamstrings":
                mFatAthleticUpperRange = 11.0f;
                mFatFitLowerRange = 11.1f; mFatFitUpperRange = 13.7f;
                mFatGoodLowerRange = 13.8f; mFatGoodUpperRange = 15.9f;
                mFatFairLowerRange = 16.0f; mFatFairUpperRange = 18.5f;
                break;
            case "lower_back":
                mFatAthleticUpperRange = 11.4f;
                mFatFitLowerRange = 11.5f; mFatFitUpperRange = 15.3f;
                mFatGoodLowerRange = 15.4f; mFatGoodUpperRange = 18.2f;
                mFatFairLowerRange = 18.3f; mFatFairUpperRange = 21.7f;
                break;
            case "quads":
                mFatAthleticUpperRange = 10.8f;
                mFatFitLowerRange = 10.9f; mFatFitUpperRange = 14.2f;
                mFatGoodLowerRange = 14.3f; mFatGoodUpperRange = 16.8f;
                mFatFairLowerRange = 16.9f; mFatFairUpperRange = 20.0f;
                break;
            case "shoulders":
                mFatAthleticUpperRange = 11.3f;
                mFatFitLowerRange = 11.4f; mFatFitUpperRange = 14.4f;
                mFatGoodLowerRange = 14.5f; mFatGoodUpperRange = 17.0f;
                mFatFairLowerRange = 17.1f; mFatFairUpperRange = 20.5f;
                break;
            case "upper_back":
                mFatAthleticUpperRange = 9.8f;
                mFatFitLowerRange = 9.9f; mFatFitUpperRange = 11.5f;
                mFatGoodLowerRange = 11.6f; mFatGoodUpperRange = 13.1f;
                mFatFairLowerRange = 13.2f; mFatFairUpperRange = 15.4f;
                break;
            case "triceps":
                mFatAthleticUpperRange = 11.2f;
                mFatFitLowerRange = 11.3f; mFatFitUpperRange = 14.0f;
                mFatGoodLowerRange = 14.1f; mFatGoodUpperRange = 16.2f;
                mFatFairLowerRange = 16.3f; mFatFairUpperRange = 19.2f;
                break;
            case "total":
                mFatAthleticUpperRange = 13.8f;
                mFatFitLowerRange = 13.9f; mFatFitUpperRange = 19.3f;
                mFatGoodLowerRange = 19.4f; mFatGoodUpperRange = 22.5f;
                mFatFairLowerRange = 22.6f; mFatFairUpperRange = 25.9f;
                break;
        }
    }

    private void initFemaleRanges() {
        // Lists the same thirteen keys as the male table. For every muscle in both tables, the
        // bounds rise strictly from athletic to fair.
        switch(mMuscle) {
            case "abs":
                mFatAthleticUpperRange = 12.7f;
                mFatFitLowerRange = 12.8f; mFatFitUpperRange = 16.2f;
                mFatGoodLowerRange = 16.3f; mFatGoodUpperRange = 19.3f;
                mFatFairLowerRange = 19.4f; mFatFairUpperRange = 24.5f;
                break;
            case "biceps":
                mFatAthleticUpperRange = 14.5f;
                mFatFitLowerRange = 14.6f; mFatFitUpperRange = 18.2f;
                mFatGoodLowerRange = 18.3f; mFatGoodUpperRange = 20.2f;
                mFatFairLowerRange = 20.3f; mFatFairUpperRange = 24.1f;
                break;
            case "calves":
                mFatAthleticUpperRange = 14.8f;
                mFatFitLowerRange = 14.9f; mFatFitUpperRange = 18.3f;
                mFatGoodLowerRange = 18.4f; mFatGoodUpperRange = 20.4f;
                mFatFairLowerRange = 20.5f; mFatFairUpperRange = 23.2f;
                break;
            case "chest":
                mFatAthleticUpperRange = 15.1f;
                mFatFitLowerRange = 15.2f; mFatFitUpperRange = 19.3f;
                mFatGoodLowerRange = 19.4f; mFatGoodUpperRange = 22.6f;
                mFatFairLowerRange = 22.7f; mFatFairUpperRange = 27.6f;
                break;
            case "forearms":
                mFatAthleticUpperRange = 14.3f;
                mFatFitLowerRange = 14.4f; mFatFitUpperRange = 16.1f;
                mFatGoodLowerRange = 16.2f; mFatGoodUpperRange = 17.4f;
                mFatFairLowerRange = 17.5f; mFatFairUpperRange = 19.4f;
                break;
            case "glutes":
                mFatAthleticUpperRange = 23.3f;
                mFatFitLowerRange = 23.4f; mFatFitUpperRange = 27.7f;
                mFatGoodLowerRange = 27.8f; mFatGoodUpperRange = 30.1f;
                mFatFairLowerRange = 30.2f; mFatFairUpperRange = 33.1f;
                break;
            case "hamstrings":
                mFatAthleticUpperRange = 18.0f;
                mFatFitLowerRange = 18.1f; mFatFitUpperRange = 21.7f;
                mFatGoodLowerRange = 21.8f; mFatGoodUpperRange = 23.9f;
                mFatFairLowerRange = 24.0f; mFatFairUpperRange = 27.3f;
                break;
            case "lower_back":
                mFatAthleticUpperRange = 14.2f;
                mFatFitLowerRange = 14.3f; mFatFitUpperRange = 18.3f;
                mFatGoodLowerRange = 18.4f; mFatGoodUpperRange = 21.1f;
                mFatFairLowerRange = 21.2f; mFatFairUpperRange = 24.8f;
                break;
            case "quads":
                mFatAthleticUpperRange = 17.2f;
                mFatFitLowerRange = 17.3f; mFatFitUpperRange = 23.2f;
                mFatGoodLowerRange = 23.3f; mFatGoodUpperRange = 27.1f;
                mFatFairLowerRange = 27.2f; mFatFairUpperRange = 31.3f;
                break;
            case "shoulders":
                mFatAthleticUpperRange = 16.5f;
                mFatFitLowerRange = 16.6f; mFatFitUpperRange = 20.7f;
                mFatGoodLowerRange = 20.8f; mFatGoodUpperRange = 23.3f;
                mFatFairLowerRange = 23.4f; mFatFairUpperRange = 27.7f;
                break;
            case "triceps":
                mFatAthleticUpperRange = 18.0f;
                mFatFitLowerRange = 18.1f; mFatFitUpperRange = 25.5f;
                mFatGoodLowerRange = 25.6f; mFatGoodUpperRange = 29.4f;
                mFatFairLowerRange = 29.5f; mFatFairUpperRange = 34.1f;
                break;
            case "upper_back":
                mFatAthleticUpperRange = 11.7f;
                mFatFitLowerRange = 11.8f; mFatFitUpperRange = 13.7f;
                mFatGoodLowerRange = 13.8f; mFatGoodUpperRange = 15.2f;
                mFatFairLowerRange = 15.3f; mFatFairUpperRange = 17.5f;
                break;
            case "total":
                mFatAthleticUpperRange = 21.3f;
                mFatFitLowerRange = 21.4f; mFatFitUpperRange = 24.8f;
                mFatGoodLowerRange = 24.9f; mFatGoodUpperRange = 27.8f;
                mFatFairLowerRange = 27.9f; mFatFairUpperRange = 31.9f;
                break;
        }
    }
	
	/**
	 * Checks run top to bottom and the first match wins. Zero means no reading, so it never rates
	 * ATHLETIC, but a negative value does. Each band runs up to its upper bound, inclusive, so a
	 * value between two bands falls in the higher one: for male abs, 16.7 is FIT, 16.75 and 16.8
	 * are GOOD and 30 is NEEDS_WORK.
	 */
	public MuscleManColors.Rating getRating() {
		// Exact float comparison: only a value of exactly 0 counts as unmeasured, and 0.01 falls
		// through to ATHLETIC.
		if (mFatPercentage == 0) {
			return MuscleManColors.Rating.NOT_MEASURED;
		} else if (mFatPercentage <= mFatAthleticUpperRange) {
			return MuscleManColors.Rating.ATHLETIC;
		} else if (mFatPercentage <= mFatFitUpperRange) {
			return MuscleManColors.Rating.FIT;
		} else if (mFatPercentage <= mFatGoodUpperRange) {
			return MuscleManColors.Rating.GOOD;
		} else if (mFatPercentage <= mFatFairUpperRange) {
			return MuscleManColors.Rating.FAIR;
		} else {
			return MuscleManColors.Rating.NEEDS_WORK;
		}
	}

    /**
     * Bottom of the athletic band: 4.0 when the male check passes and 10.0 otherwise. It uses the
     * same check as the constructor, but reads it afresh on each call.
     */
    public static float getFatAthleticLowerRange() {
        if (ZendetecApplication.isMaleWithGuest()) {
            return 4.0f;
        } else {
            return 10.0f;
        }
    }

	public float getRangeOfRating() {
		MuscleManColors.Rating muscleRating = getRating();
		
		float rangeOfRating = 0;
		switch(muscleRating) {
		case ATHLETIC:
			// The cast truncates to int, but both current values are whole, so male abs gives 10.7
			// - 4 = 6.7.
			int ESSENTIAL_FAT = (int) MuscleFatPercentageRating.getFatAthleticLowerRange();
			rangeOfRating = mFatAthleticUpperRange - ESSENTIAL_FAT;
			break;
		case FIT:
			// Widths run from lower to upper bound, so the 0.1 gap below each band is left out.
			// For male abs, FIT gives 16.7 - 10.8 = 5.9.
			rangeOfRating = mFatFitUpperRange - mFatFitLowerRange;
			break;
		case GOOD:
			rangeOfRating = mFatGoodUpperRange - mFatGoodLowerRange;
			break;
		case FAIR:
			rangeOfRating = mFatFairUpperRange - mFatFairLowerRange;
			break;
		case NEEDS_WORK:
			// Measured from the fair upper bound itself: male abs gives 55 - 26.4 = 28.6.
			rangeOfRating = NEEDS_WORK_UPPER_RANGE - mFatFairUpperRange;
			break;
		}
		
		// NOT_MEASURED has no case and returns 0.
		return rangeOfRating;
	}
	
	/**
	 * Upper limit of the band getRating picks: 55 for NEEDS_WORK and 0 for NOT_MEASURED. For male
	 * abs at 18.0 it returns 21.5, the GOOD bound.
	 */
	public float getUpperBoundOfRating() {
		MuscleManColors.Rating muscleRating = getRating();
		
		float upperBound = 0;
		switch(muscleRating) {
		case ATHLETIC:
			upperBound = mFatAthleticUpperRange;
			break;
		case FIT:
			upperBound = mFatFitUpperRange;
			break;
		case GOOD:
			upperBound = mFatGoodUpperRange;
			break;
		case FAIR:
			upperBound = mFatFairUpperRange;
			break;
		case NEEDS_WORK:
			upperBound = NEEDS_WORK_UPPER_RANGE;
			break;
		}
		
		return upperBound;
	}

    /**
     * Returns six boundaries from the top down: index 0 is the NEEDS_WORK cap, then the fair,
     * good, fit and athletic upper bounds, then the athletic lower bound. For male abs that is
     * {55, 26.4, 21.5, 16.7, 10.7, 4}; an unknown muscle gives {55, 0, 0, 0, 0, 4}.
     */
    public static float[] getFatRanges(String muscle) {
        // A fat value of 0 is enough here, since only the bounds filled by the constructor are
        // read. The private fields of this other instance are reachable because the code is in the
        // same class.
        MuscleFatPercentageRating temp = new MuscleFatPercentageRating(muscle, 0);

        return new float[]{NEEDS_WORK_UPPER_RANGE, temp.mFatFairUpperRange, temp.mFatGoodUpperRange, temp.mFatFitUpperRange, temp.mFatAthleticUpperRange,
                getFatAthleticLowerRange()};
    }
	
}
