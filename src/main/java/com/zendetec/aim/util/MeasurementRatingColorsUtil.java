package com.zendetec.aim.util;

import android.content.Context;
import android.content.res.Resources;

import com.zendetec.aim.R;
import com.zendetec.aim.data.measurements.MuscleFatPercentageRating;
import com.zendetec.aim.data.measurements.mq.MQRanges;
import com.zendetec.aim.muscle_man.MuscleManColors;

/**
 * Utility holder class for getting rating values and colors for each type of measurement (MQ and fat %)
 */
public class MeasurementRatingColorsUtil {

    /**
     * Gets the MQ color for muscle, mqValue and context.
     * @param muscle name of the muscle
     * @param mqValue measured MQ of the muscle
     * @param context context
     * @return color for the MQ rating
     */
    public static int getMQColorForValue(String muscle, float mqValue, Context context) {
        // The value is first turned into a rating, and the rating is then mapped to the MQ
        // palette. Fat percentages use a separate palette.
        MuscleManColors.Rating rating = getRatingForMQValue(muscle, mqValue);
        return getMQColorForRating(context, rating);

    }

    public static MuscleManColors.Rating getRatingForMQValue(String muscle, float mqValue) {
        // MQRanges receives the muscle as well as the value, so the same MQ may rate differently
        // for different muscles.
        MQRanges mqRanges = new MQRanges(muscle, mqValue);
        return mqRanges.getRating();
    }

    /**
     * Get the appropriate fat % color for muscle group and fat value.
     *
     * @param muscle       name of the muscle
     * @param fatPercentageValue measured fat % of the muscle.
     * @param context       context
     * @return color for the fat % rating
     */
    public static int getFatPercentageColorForValue(Context context, String muscle, float fatPercentageValue) {
        MuscleManColors.Rating rating = getRatingForFatPercentage(muscle, fatPercentageValue);
        return getFatColorForRating(context, rating);
    }

    public static MuscleManColors.Rating getRatingForFatPercentage(String muscle, float fatPercentageValue) {
        // The rating depends on both the muscle and the fat value.
        MuscleFatPercentageRating muscleFatPercentageRating = new MuscleFatPercentageRating(muscle, fatPercentageValue);
        return muscleFatPercentageRating.getRating();
    }

    /**
     * This uses the same ratings as MQ but maps them to the *_medium_fat colors, not the MQ
     * colors.
     */
    private static int getFatColorForRating(Context context, MuscleManColors.Rating rating) {
        Resources res = context.getResources();
        int color;
        // A null rating throws NullPointerException in this switch. Any rating not listed falls
        // back to neutral_medium.
        switch (rating) {
            case ATHLETIC:
                color = res.getColor(R.color.athletic_medium_fat);
                break;
            case FIT:
                color = res.getColor(R.color.fit_medium_fat);
                break;
            case GOOD:
                color = res.getColor(R.color.good_medium_fat);
                break;
            case FAIR:
                color = res.getColor(R.color.fair_medium_fat);
                break;
            case NEEDS_WORK:
                color = res.getColor(R.color.needs_work_medium_fat);
                break;
            default:
                color = res.getColor(R.color.neutral_medium);
                break;
        }
        return color;
    }

    private static int getMQColorForRating(Context context, MuscleManColors.Rating rating) {
        Resources res = context.getResources();
        int color;
        // A null rating throws NullPointerException here. Ratings outside the five listed share
        // the neutral_medium color with the fat palette.
        switch (rating) {
            case ATHLETIC:
                color = res.getColor(R.color.athletic_mq);
                break;
            case FIT:
                color = res.getColor(R.color.fit_mq);
                break;
            case GOOD:
                color = res.getColor(R.color.good_mq);
                break;
            case FAIR:
                color = res.getColor(R.color.fair_mq);
                break;
            case NEEDS_WORK:
                color = res.getColor(R.color.needs_work_mq);
                break;
            default:
                color = res.getColor(R.color.neutral_medium);
                break;
        }
        return color;
    }

}
