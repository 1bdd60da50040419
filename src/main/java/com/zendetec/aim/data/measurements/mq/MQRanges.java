/*
 * Rates one MQ value for one muscle at construction and then reports the width and lower bound of
 * the band that rating covers. When ZendetecApplication.scaleMQ is set, fixed 0–100 bands are
 * used; otherwise the per-muscle thresholds from NewMQ.getMQRanges are used. The rating is stored
 * once, but both getters read the scale flag again on each call, so they follow the flag's value
 * at that moment.
 */
package com.zendetec.aim.data.measurements.mq;

import com.zendetec.aim.ZendetecApplication;
import com.zendetec.aim.muscle_man.MuscleManColors;

public class MQRanges {

    /**
     * Bands on the scaled 0–100 MQ. Only the lower bounds are compared when rating, so a scaled
     * value such as 79.5 sits between FIT's upper 79 and ATHLETIC's lower 80 and is rated FIT.
     */
    private static final int MQ_ATHLETIC_LOWER_RANGE = 80;
    private static final int MQ_ATHLETIC_UPPER_RANGE = 100;
    private static final int MQ_FIT_LOWER_RANGE = 60;
    private static final int MQ_FIT_UPPER_RANGE = 79;
    private static final int MQ_GOOD_LOWER_RANGE = 40;
    private static final int MQ_GOOD_UPPER_RANGE = 59;
    private static final int MQ_FAIR_LOWER_RANGE = 20;
    private static final int MQ_FAIR_UPPER_RANGE = 39;
    private static final int MQ_NEEDS_WORK_LOWER_RANGE = 0;
    private static final int MQ_NEEDS_WORK_UPPER_RANGE = 19;

    /**
     * Set only by the constructor. getRangeOfRating and getLowerBoundOfRating both derive their
     * answers from it.
     */
    private MuscleManColors.Rating mRating;

    /**
     * The muscle name is only consulted in unscaled mode, where it selects the threshold row.
     */
    public MQRanges(String muscleToUse, float mq) {
        this.mRating = getRatingForMQ(muscleToUse, mq);
    }

    private MuscleManColors.Rating getRatingForMQ(String muscle, float mq) {
        MuscleManColors.Rating rating;

        if (ZendetecApplication.scaleMQ) {
            // Zero is checked first and means no reading, so it never becomes NEEDS_WORK. Negative
            // values fall through to NEEDS_WORK.
            if (mq == 0) {
                rating = MuscleManColors.Rating.NOT_MEASURED;
            } else if (mq >= MQ_ATHLETIC_LOWER_RANGE) {
                rating = MuscleManColors.Rating.ATHLETIC;
            } else if (mq >= MQ_FIT_LOWER_RANGE) {
                rating = MuscleManColors.Rating.FIT;
            } else if (mq >= MQ_GOOD_LOWER_RANGE) {
                rating = MuscleManColors.Rating.GOOD;
            } else if (mq >= MQ_FAIR_LOWER_RANGE) {
                rating = MuscleManColors.Rating.FAIR;
            } else {
                rating = MuscleManColors.Rating.NEEDS_WORK;
            }
        } else {
            // Only indexes 1 to 4 of the six thresholds are compared. With the male biceps row
            // {78, 87, 105, 121, 130, 148}, 125 is at least 121 but below 130, so it is FIT; 80 is
            // below 87, so it is NEEDS_WORK. An unknown muscle name gives null thresholds, and the
            // first index access throws.
            float[] muscleRanges = NewMQ.getMQRanges(muscle);

            if (mq == 0) {
                rating = MuscleManColors.Rating.NOT_MEASURED;
            } else if (mq >= muscleRanges[4]) {
                rating = MuscleManColors.Rating.ATHLETIC;
            } else if (mq >= muscleRanges[3]) {
                rating = MuscleManColors.Rating.FIT;
            } else if (mq >= muscleRanges[2]) {
                rating = MuscleManColors.Rating.GOOD;
            } else if (mq >= muscleRanges[1]) {
                rating = MuscleManColors.Rating.FAIR;
            } else {
                rating = MuscleManColors.Rating.NEEDS_WORK;
            }
        }

        return rating;
    }

    public MuscleManColors.Rating getRating() {
        return this.mRating;
    }

    public int getRangeOfRating(String muscle) {
        int rangeOfRating;

        if (ZendetecApplication.scaleMQ) {
            switch (mRating) {
                case ATHLETIC:
                    // Width is upper minus lower, so ATHLETIC gives 20 and FIT, GOOD, FAIR and
                    // NEEDS_WORK each give 19. NOT_MEASURED takes the default 0.
                    rangeOfRating = MQ_ATHLETIC_UPPER_RANGE - MQ_ATHLETIC_LOWER_RANGE;
                    break;
                case FIT:
                    rangeOfRating = MQ_FIT_UPPER_RANGE - MQ_FIT_LOWER_RANGE;
                    break;
                case GOOD:
                    rangeOfRating = MQ_GOOD_UPPER_RANGE - MQ_GOOD_LOWER_RANGE;
                    break;
                case FAIR:
                    rangeOfRating = MQ_FAIR_UPPER_RANGE - MQ_FAIR_LOWER_RANGE;
                    break;
                case NEEDS_WORK:
                    rangeOfRating = MQ_NEEDS_WORK_UPPER_RANGE - MQ_NEEDS_WORK_LOWER_RANGE;
                    break;
                default:
                    rangeOfRating = 0;
                    break;
            }
        } else {
            // The band is taken as thresholds[ordinal - 2] to thresholds[ordinal - 1], with
            // negative indexes clamped to 0. A rating with ordinal 0 or 1 therefore reads index 0
            // twice and gets width 0. The result depends on the Rating declaration order lining up
            // with the threshold indexes.
            int startIndex = mRating.ordinal() - 2;
            if (startIndex < 0) {
                startIndex = 0;
            }

            int endIndex = mRating.ordinal() - 1;
            if (endIndex < 0) {
                endIndex = 0;
            }

            float[] mqRanges = NewMQ.getMQRanges(muscle);
            // The float difference is truncated toward zero by the int cast.
            rangeOfRating = (int) (mqRanges[endIndex] - mqRanges[startIndex]);
        }

        return rangeOfRating;
    }

    public int getLowerBoundOfRating(String muscle) {
        int lowerBoundOfRating;

        if (ZendetecApplication.scaleMQ) {
            switch (mRating) {
                case ATHLETIC:
                    lowerBoundOfRating = MQ_ATHLETIC_LOWER_RANGE;
                    break;
                case FIT:
                    lowerBoundOfRating = MQ_FIT_LOWER_RANGE;
                    break;
                case GOOD:
                    lowerBoundOfRating = MQ_GOOD_LOWER_RANGE;
                    break;
                case FAIR:
                    lowerBoundOfRating = MQ_FAIR_LOWER_RANGE;
                    break;
                // NEEDS_WORK and NOT_MEASURED share this default. Its value of 0 matches
                // MQ_NEEDS_WORK_LOWER_RANGE.
                default:
                    lowerBoundOfRating = 0;
                    break;
            }
        } else {
            // This uses the same ordinal-minus-two mapping as getRangeOfRating, so it returns the
            // start threshold of that band, truncated by the int cast.
            int startIndex = mRating.ordinal() - 2;
            if (startIndex < 0) {
                startIndex = 0;
            }

            float[] mqRanges = NewMQ.getMQRanges(muscle);
            lowerBoundOfRating = (int) mqRanges[startIndex];
        }

        return lowerBoundOfRating;
    }

}
