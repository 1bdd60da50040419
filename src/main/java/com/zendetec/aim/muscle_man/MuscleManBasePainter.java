/*
 * Holds the text of a body-figure SVG and recolors muscle paths in it by rewriting hex fill values
 * in place. A constructor loads one of four raw SVG resources chosen by side and gender;
 * colorMuscleForFat and colorMuscleForMQ turn a sided muscle key into a base name, ask
 * MeasurementRatingColorsUtil for a rating, and hand off to colorMuscleForRating, which subclasses
 * override to call colorSVGPath for each path id. The static highlightMuscle works on any SVG
 * string passed in and returns a lightened copy without touching painter state. Both rely on each
 * path being written as id="..." directly followed by fill="#rrggbb".
 */
package com.zendetec.aim.muscle_man;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;

import com.zendetec.aim.R;
import com.zendetec.aim.ZendetecApplication;
import com.zendetec.aim.util.MeasurementRatingColorsUtil;
import com.zendetec.aim.util.SVGUtil;

import java.util.Formatter;
import java.util.HashMap;
import java.util.Map;

public class MuscleManBasePainter {

    protected Context mContext;
    /**
     * The current SVG text; colorSVGPath replaces it with an edited copy on each hit, so
     * getMuscleManString returns every recolor made so far.
     */
    protected String mMuscleManString;

    /**
     * Gender comes from the caller instead of the app user's setting; isGuestMale is unboxed, so
     * it must not be null.
     */
    protected MuscleManBasePainter(Context c, MuscleManSide initialSide, Boolean isGuestMale) {
        mContext = c;
        if (isGuestMale) {
            mMuscleManString = MuscleManSide.FRONT == initialSide ? getManFrontString() : getManBackString();
        } else {
            mMuscleManString = MuscleManSide.FRONT == initialSide ? getWomanFrontString() : getWomanBackString();
        }
    }

    /**
     * Gender comes from ZendetecApplication.isUserMale(); any side other than FRONT loads the back
     * figure.
     */
    public MuscleManBasePainter(Context c, MuscleManSide initialSide) {
        mContext = c;
        if (ZendetecApplication.isUserMale()) {
            mMuscleManString = MuscleManSide.FRONT == initialSide ? getManFrontString() : getManBackString();
        } else {
            mMuscleManString = MuscleManSide.FRONT == initialSide ? getWomanFrontString() : getWomanBackString();
        }
    }

    private String getManFrontString() {
        return SVGUtil.getSVGStringFromRawID(mContext.getResources(), R.raw.man_front);
    }

    private String getManBackString() {
        return SVGUtil.getSVGStringFromRawID(mContext.getResources(), R.raw.man_back);
    }

    private String getWomanFrontString() {
        return SVGUtil.getSVGStringFromRawID(mContext.getResources(), R.raw.woman_front);
    }

    private String getWomanBackString() {
        return SVGUtil.getSVGStringFromRawID(mContext.getResources(), R.raw.woman_back);
    }

    public String getMuscleManString() {
        return mMuscleManString;
    }

    /**
     * Replaces the SVG that later colorSVGPath calls edit, for example with the copy returned by
     * highlightMuscle.
     */
    public void setMuscleManString(String muscleManString) {
        this.mMuscleManString = muscleManString;
    }

    // Lightens the fill of every section and shade of the given muscle on the given side.
    // Near-white fills become light gray, others are blended halfway towards white.
    public static String highlightMuscle(String muscleManSVG, String muscle, String side) {
        // Returns null when the SVG is null; side "r" selects right and any other value left, and
        // muscle must be a non-empty base name such as "calves", or substring throws.
        String highlightedSVG = null;
        if (muscleManSVG != null) {
            // Base names whose id spelling is not simply the first letter capitalized: underscores
            // become camel case, and forearms and shoulders are singular in the ids.
            Map<String, String> svgStrMatchMap = new HashMap<String, String>();
            svgStrMatchMap.put("forearms", "Forearm");
            svgStrMatchMap.put("upper_back", "UpperBack");
            svgStrMatchMap.put("lower_back", "LowerBack");
            svgStrMatchMap.put("shoulders", "Shoulder");
            String muscleInitUpper;
            if (svgStrMatchMap.get(muscle) != null) {
                muscleInitUpper = svgStrMatchMap.get(muscle);
            } else {
                muscleInitUpper = muscle.substring(0, 1).toUpperCase() + muscle.substring(1);
            }

            // Edits go into this copy while every search runs on the unchanged input; recoloring
            // keeps the length and never touches the ids, so indexes found in the input stay valid
            // for the copy.
            char[] updatedSVGCharArray = muscleManSVG.toCharArray();
            String sideStr = side.equals("r") ? "right" : "left";
            String muscleNameStr = sideStr + muscleInitUpper;
            // Probes an unnumbered section and sections 01 to 04 in each shade, fifteen ids in
            // all; absent ids are skipped, and only the first match of each id is changed.
            String[] sectionArr = new String[]{"", "01", "02", "03", "04"};
            String[] colorArr = new String[]{"Light", "Medium", "Dark"};

            for (String section : sectionArr ) {
                for (String color : colorArr ) {
                    String muscleSearch = muscleNameStr + section + color;
                    String targetSearchString = getSearchString(muscleSearch);
                    int matchIndex = muscleManSVG.indexOf(targetSearchString);
                    if (matchIndex >= 0) {
                        int indexOfHexChar = (matchIndex + targetSearchString.length());
                        // indexOfHexChar points just past the '#', so starting one character
                        // earlier yields "#rrggbb", the form Color.parseColor accepts.
                        String colorHex = muscleManSVG.substring(indexOfHexChar - 1, indexOfHexChar + 6);
                        int colorRGB = Color.parseColor(colorHex);
                        int red = (colorRGB >> 16) & 0xFF;
                        int green = (colorRGB >> 8) & 0xFF;
                        int blue = colorRGB & 0xFF;
                        // Blending a channel above 248 would change it by at most three, for
                        // example (249+255)/2 = 252, so such near-white fills are set to gray 192
                        // (c0c0c0) instead.
                        if (red > 248 && green > 248 && blue > 248) {
                            red = 192;
                            green = 192;
                            blue = 192;
                        } else {
                            // Halfway to white with integer division: #3366cc gives red (51+255)/2
                            // = 153, green (102+255)/2 = 178, blue (204+255)/2 = 229, written as
                            // 99b2e5.
                            red = (red + 255 ) / 2;
                            green = (green + 255) / 2;
                            blue = (blue + 255) / 2;
                        }
                        // %02x yields exactly six lowercase hex digits, which overwrite the old
                        // six in place.
                        String newColorHex = new Formatter().format("%02x%02x%02x", red, green, blue).toString();
                        char[] hexColorCharArray = newColorHex.toCharArray();
                        updatedSVGCharArray[indexOfHexChar] = hexColorCharArray[0];
                        updatedSVGCharArray[indexOfHexChar + 1] = hexColorCharArray[1];
                        updatedSVGCharArray[indexOfHexChar + 2] = hexColorCharArray[2];
                        updatedSVGCharArray[indexOfHexChar + 3] = hexColorCharArray[3];
                        updatedSVGCharArray[indexOfHexChar + 4] = hexColorCharArray[4];
                        updatedSVGCharArray[indexOfHexChar + 5] = hexColorCharArray[5];
                    }
                }
            }
            highlightedSVG = new String(updatedSVGCharArray);

        }
        return highlightedSVG;
    }

    public void colorMuscleForFat(Resources res, String muscle, float musclePercentage) {
        // The sided key is reduced to its base name for the rating lookup, while the full key goes
        // on to colorMuscleForRating so it can pick left or right paths; false marks this as a fat
        // rating.
        MuscleManColors.Rating rating = MeasurementRatingColorsUtil.getRatingForFatPercentage(muscleSideToMuscle(muscle), musclePercentage);
        colorMuscleForRating(res, muscle, rating, false);
    }

    public void colorMuscleForMQ(Resources res, String muscle, float muscleMQValue) {
        MuscleManColors.Rating rating = MeasurementRatingColorsUtil.getRatingForMQValue(muscleSideToMuscle(muscle), muscleMQValue);
        colorMuscleForRating(res, muscle, rating, true);
    }

    /**
     * Does nothing in this class, so a painter built directly from it ignores every rating; side
     * painters such as MuscleManBackPainter supply the path ids.
     */
    protected void colorMuscleForRating(Resources res, final String muscle, final MuscleManColors.Rating rating, boolean isMQRating) {
        // Overridden by the side-specific painters
    }

    /**
     * Convenience Methods.
     */

    public enum MuscleManSide {
        FRONT, BACK
    }

    /**
     * Builds the text that comes before a path's hex color, for example id="leftGlutesLight"
     * fill="#; a path whose attributes are in another order or spaced differently is not found.
     */
    protected static String getSearchString(String id) {
        return String.format("id=\"%s\" fill=\"#", id);
    }

    /**
     * Overwrites the six characters after the '#' of the first path with this id using hexcode[0]
     * to hexcode[5], so hexcode needs at least six characters; each hit copies the whole string,
     * and a miss is logged at info level and changes nothing.
     */
    protected void colorSVGPath(final String id, final char[] hexcode) {
        String searchString = getSearchString(id);
        int matchIndex = mMuscleManString.indexOf(searchString);
        if (matchIndex < 0) {
            Log.i("x", "MuscleMabBasePainter.colorSVGPath 1 not found id=" + id + " searchString='" + searchString + "'");
        } else {
            int indexOfHexChar = (matchIndex + searchString.length());
            char[] updatedSVGCharArray = mMuscleManString.toCharArray();
            updatedSVGCharArray[indexOfHexChar] = hexcode[0];
            updatedSVGCharArray[indexOfHexChar + 1] = hexcode[1];
            updatedSVGCharArray[indexOfHexChar + 2] = hexcode[2];
            updatedSVGCharArray[indexOfHexChar + 3] = hexcode[3];
            updatedSVGCharArray[indexOfHexChar + 4] = hexcode[4];
            updatedSVGCharArray[indexOfHexChar + 5] = hexcode[5];
            mMuscleManString = new String(updatedSVGCharArray);
        }
    }

    /**
     * Splits on underscores and keeps two parts for keys containing "back": "lower_back_left"
     * gives "lower_back", "calves_right" gives "calves", and "total" stays "total"; for every key
     * in MuscleConstants.toMuscle the result matches that table.
     */
    protected String muscleSideToMuscle(String muscleSide) {
        String[] muscleStringArray = muscleSide.split("_");
        return muscleSide.contains("back") ?
                muscleStringArray[0] + "_" + muscleStringArray[1] :
                muscleStringArray[0];
    }
}
