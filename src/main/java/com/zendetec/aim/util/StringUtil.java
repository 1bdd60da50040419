package com.zendetec.aim.util;

import android.content.Context;

import com.zendetec.aim.R;

import java.util.regex.Pattern;

public class StringUtil {

    private static final String BACK = "back";

    /**
     * Converts a given muscle based off of our API to a String that we can show to the user.
     * @param muscle muscle constant
     * @return capitalized muscle name as string.
     */
    public static String convertMuscleConstantToCapitalizedString(String muscle) {
        String muscleString;
        // Any name containing "back" must have an underscore with text on both sides, e.g.
        // "lower_back" becomes "Lower Back". Without one, indexing [1] throws. Any parts after the
        // second are dropped.
        if (muscle.contains(BACK)) {
            String[] backStringArray = muscle.split("_");
            muscleString = backStringArray[0].substring(0, 1).toUpperCase() + backStringArray[0].substring(1) +
                    " " + backStringArray[1].substring(0, 1).toUpperCase() + backStringArray[1].substring(1);
        } else {
            // An empty string throws StringIndexOutOfBoundsException from substring(0, 1).
            muscleString = muscle.substring(0, 1).toUpperCase() + muscle.substring(1);
        }
        return muscleString;
    }

    /**
     * Removes underscore from muscle string.
     *
     * @param muscle to transform
     * @return string with the underscore replaced by a space
     */
    public static String removeUnderScoreFromMuscle(String muscle) {
        if(muscle.contains(BACK)) {
            // Only "back" names are changed, e.g. "lower_back" becomes "lower back". Other names
            // keep any underscores.
            String[] backStringArray = muscle.split("_");
            return backStringArray[0] + " " + backStringArray[1];
        }

        return muscle;
    }

    /**
     * Removes empty space from muscle string.
     *
     * @param muscle to transform
     * @return string with the space replaced by an underscore
     */
    public static String removeSpaceFromMuscle(String muscle) {
        if(muscle.contains(BACK)) {
            // This reverses removeUnderScoreFromMuscle for "back" names, and a back name with no
            // space throws.
            String[] backStringArray = muscle.split(" ");
            return backStringArray[0] + "_" + backStringArray[1];
        }
        return muscle;
    }

    /**
     * Checks if a RC update is needed, firmware update is based on whether the rc's main firmware is
     * version 2.2 or older
     * @param context application context
     * @return true if the RC's version is 2.2 or older, false otherwise.
     */
    public static boolean checkIfRCFirmwareUpdateIsNeeded(Context context) {
        boolean isRCUpdateNeeded;
        String fwVersion = UserInfoUtil.getMainFirmwareVersion(context);
        // split takes a regex, so "." must be quoted; otherwise it matches every character.
        String[] versionParts = fwVersion.split(Pattern.quote("."));
        // At most four numeric parts fit. A fifth part throws ArrayIndexOutOfBoundsException, a
        // non-number throws NumberFormatException, and missing parts stay 0.
        int versionArray[] = new int[4];
        int counter = 0;
        for (String elem: versionParts) {
            versionArray[counter++] = Integer.valueOf(elem);
        }

        // Firmware update prompt to show if the version is below 2 or 2.0 to 2.2
        if (versionArray[0] > 2) {
            isRCUpdateNeeded = false;
        } else if (versionArray[0] < 2) {
            isRCUpdateNeeded = true;
        } else if (versionArray[1] <= 2) {
            isRCUpdateNeeded = true;
        } else {
            isRCUpdateNeeded = false;
        }
        return isRCUpdateNeeded;
    }

    public static String getSingularMuscleIfNeeded(String muscleName) {
        switch (muscleName) {
            case "hamstrings":
            case "glutes":
            case "forearms":
            case "shoulders":
                // This drops the trailing "s", e.g. "glutes" becomes "glute". Any other name is
                // returned unchanged.
                return muscleName.substring(0, muscleName.length() - 1);
            default:
                return muscleName;
        }
    }

    public static boolean isWeightUnit(Context context, String unit){
        // Both units come from string resources, so the comparison follows the current locale's
        // text.
        return unit.equals(context.getResources().getString(R.string.pounds_unit)) ||
               unit.equals(context.getResources().getString(R.string.kilo_unit));
    }
}
