/*
 * Paints ratings onto the back view of the body figure: the constructors load the back SVG through
 * the base class, and colorMuscleForRating, reached from the base class's colorMuscleForFat and
 * colorMuscleForMQ, routes each back-side muscle key to a method that recolors that muscle. Each
 * such method builds a MuscleManColors for the rating and writes its light, medium and dark colors
 * into that muscle's path ids, one id per section and shade, through colorSVGPath. That call edits
 * the SVG string held by the base class, so recolors accumulate and each one builds on the string
 * left by earlier calls.
 */
package com.zendetec.aim.muscle_man;

import android.content.Context;
import android.content.res.Resources;

public class MuscleManBackPainter extends MuscleManBasePainter {

    /**
     * Uses the figure the base constructor picks from ZendetecApplication.isUserMale(), always for
     * the back side.
     */
    public MuscleManBackPainter(Context c) {
        super(c, MuscleManSide.BACK);
    }

    /**
     * Picks the male or female back figure from isGuestMale instead of the app user's setting; the
     * Boolean is unboxed in the base constructor, so null throws a NullPointerException.
     */
    protected MuscleManBackPainter(Context c, Boolean isGuestMale) {
        super(c, MuscleManSide.BACK, isGuestMale);
    }

    /**
     * The muscle key must not be null, since a switch on a null String throws
     * NullPointerException; each back-side key goes to its own method, and isMQ is passed through
     * unchanged to MuscleManColors.
     */
    @Override
    protected void colorMuscleForRating(Resources res, String muscle, MuscleManColors.Rating rating, boolean isMQ) {
        switch(muscle) {
            case MuscleConstants.CALVES_LEFT:
                colorCalvesLeft(res, rating, isMQ);
                break;
            case MuscleConstants.CALVES_RIGHT:
                colorCalvesRight(res, rating, isMQ);
                break;
            case MuscleConstants.GLUTES_LEFT:
                colorGlutesLeft(res, rating, isMQ);
                break;
            case MuscleConstants.GLUTES_RIGHT:
                colorGlutesRight(res, rating, isMQ);
                break;
            case MuscleConstants.HAMSTRINGS_LEFT:
                colorHamstringLeft(res, rating, isMQ);
                break;
            case MuscleConstants.HAMSTRINGS_RIGHT:
                colorHamstringRight(res, rating, isMQ);
                break;
            case MuscleConstants.LOWER_BACK_LEFT:
                colorLowerBackLeft(res, rating, isMQ);
                break;
            case MuscleConstants.LOWER_BACK_RIGHT:
                colorLowerBackRight(res, rating, isMQ);
                break;
            case MuscleConstants.TRICEPS_LEFT:
                colorTricepsLeft(res, rating, isMQ);
                break;
            case MuscleConstants.TRICEPS_RIGHT:
                colorTricepsRight(res, rating, isMQ);
                break;
            case MuscleConstants.UPPER_BACK_LEFT:
                colorUpperBackLeft(res, rating, isMQ);
                break;
            case MuscleConstants.UPPER_BACK_RIGHT:
                colorUpperBackRight(res, rating, isMQ);
                break;
            // Any other key, including the front-view muscles such as abs, chest and quads, TOTAL
            // and ALL, is ignored here, so a back painter given such a key changes nothing and
            // logs nothing.
            default:
                break;
        }
    }

    /**
     * Left Muscle Methods
     */
    private void colorCalvesLeft(Resources res, MuscleManColors.Rating rating, boolean isMQ) {
        // Calves have two sections, 01 and 02, each drawn in three shades, so six ids are written;
        // an id missing from the loaded SVG is logged by colorSVGPath and skipped while the other
        // paths are still recolored.
        MuscleManColors colors = new MuscleManColors(res, rating, isMQ);
        colorSVGPath("leftCalves01Light", colors.getLightColor());
        colorSVGPath("leftCalves02Light", colors.getLightColor());
        colorSVGPath("leftCalves01Medium", colors.getMediumColor());
        colorSVGPath("leftCalves02Medium", colors.getMediumColor());
        colorSVGPath("leftCalves01Dark", colors.getDarkColor());
        colorSVGPath("leftCalves02Dark", colors.getDarkColor());
    }

    /**
     * Glutes are a single section, so their ids carry no section number, as in leftGlutesLight.
     */
    private void colorGlutesLeft(Resources res, MuscleManColors.Rating rating, boolean isMQ) {
        MuscleManColors colors = new MuscleManColors(res, rating, isMQ);
        colorSVGPath("leftGlutesLight", colors.getLightColor());
        colorSVGPath("leftGlutesMedium", colors.getMediumColor());
        colorSVGPath("leftGlutesDark", colors.getDarkColor());
    }

    /**
     * The ids use the plural "Hamstrings", the same text highlightMuscle derives from the base
     * name "hamstrings", so both methods address the same paths; two sections give six ids.
     */
    private void colorHamstringLeft(Resources res, MuscleManColors.Rating rating, boolean isMQ) {
        MuscleManColors colors = new MuscleManColors(res, rating, isMQ);
        colorSVGPath("leftHamstrings01Light", colors.getLightColor());
        colorSVGPath("leftHamstrings02Light", colors.getLightColor());
        colorSVGPath("leftHamstrings01Medium", colors.getMediumColor());
        colorSVGPath("leftHamstrings02Medium", colors.getMediumColor());
        colorSVGPath("leftHamstrings01Dark", colors.getDarkColor());
        colorSVGPath("leftHamstrings02Dark", colors.getDarkColor());
    }

    /**
     * The two-word name is written in camel case as LowerBack in the ids, the spelling
     * highlightMuscle takes from its table for "lower_back".
     */
    private void colorLowerBackLeft(Resources res, MuscleManColors.Rating rating, boolean isMQ) {
        MuscleManColors colors = new MuscleManColors(res, rating, isMQ);
        colorSVGPath("leftLowerBackLight", colors.getLightColor());
        colorSVGPath("leftLowerBackMedium", colors.getMediumColor());
        colorSVGPath("leftLowerBackDark", colors.getDarkColor());
    }

    /**
     * Triceps have three sections, 01 to 03, giving nine ids in all.
     */
    private void colorTricepsLeft(Resources res, MuscleManColors.Rating rating, boolean isMQ) {
        MuscleManColors colors = new MuscleManColors(res, rating, isMQ);
        colorSVGPath("leftTriceps01Light", colors.getLightColor());
        colorSVGPath("leftTriceps02Light", colors.getLightColor());
        colorSVGPath("leftTriceps03Light", colors.getLightColor());
        colorSVGPath("leftTriceps01Medium", colors.getMediumColor());
        colorSVGPath("leftTriceps02Medium", colors.getMediumColor());
        colorSVGPath("leftTriceps03Medium", colors.getMediumColor());
        colorSVGPath("leftTriceps01Dark", colors.getDarkColor());
        colorSVGPath("leftTriceps02Dark", colors.getDarkColor());
        colorSVGPath("leftTriceps03Dark", colors.getDarkColor());
    }

    /**
     * A single section in three shades, like the lower back.
     */
    private void colorUpperBackLeft(Resources res, MuscleManColors.Rating rating, boolean isMQ) {
        MuscleManColors colors = new MuscleManColors(res, rating, isMQ);
        colorSVGPath("leftUpperBackLight", colors.getLightColor());
        colorSVGPath("leftUpperBackMedium", colors.getMediumColor());
        colorSVGPath("leftUpperBackDark", colors.getDarkColor());
    }

    /**
     * Right Muscle Methods
     */
    private void colorCalvesRight(Resources res, MuscleManColors.Rating rating, boolean isMQ) {
        // Mirrors colorCalvesLeft with the "right" prefix; the prefix is the only part of an id
        // that differs between sides, which lets highlightMuscle build either one from a side
        // letter.
        MuscleManColors colors = new MuscleManColors(res, rating, isMQ);
        colorSVGPath("rightCalves01Light", colors.getLightColor());
        colorSVGPath("rightCalves02Light", colors.getLightColor());
        colorSVGPath("rightCalves01Medium", colors.getMediumColor());
        colorSVGPath("rightCalves02Medium", colors.getMediumColor());
        colorSVGPath("rightCalves01Dark", colors.getDarkColor());
        colorSVGPath("rightCalves02Dark", colors.getDarkColor());
    }
    /**
     * Single section, three ids, mirroring colorGlutesLeft.
     */
    private void colorGlutesRight(Resources res, MuscleManColors.Rating rating, boolean isMQ) {
        MuscleManColors colors = new MuscleManColors(res, rating, isMQ);
        colorSVGPath("rightGlutesLight", colors.getLightColor());
        colorSVGPath("rightGlutesMedium", colors.getMediumColor());
        colorSVGPath("rightGlutesDark", colors.getDarkColor());
    }

    /**
     * Two sections with six ids, mirroring colorHamstringLeft.
     */
    private void colorHamstringRight(Resources res, MuscleManColors.Rating rating, boolean isMQ) {
        MuscleManColors colors = new MuscleManColors(res, rating, isMQ);
        colorSVGPath("rightHamstrings01Light", colors.getLightColor());
        colorSVGPath("rightHamstrings02Light", colors.getLightColor());
        colorSVGPath("rightHamstrings01Medium", colors.getMediumColor());
        colorSVGPath("rightHamstrings02Medium", colors.getMediumColor());
        colorSVGPath("rightHamstrings01Dark", colors.getDarkColor());
        colorSVGPath("rightHamstrings02Dark", colors.getDarkColor());
    }
    private void colorLowerBackRight(Resources res, MuscleManColors.Rating rating, boolean isMQ) {
        MuscleManColors colors = new MuscleManColors(res, rating, isMQ);
        colorSVGPath("rightLowerBackLight", colors.getLightColor());
        colorSVGPath("rightLowerBackMedium", colors.getMediumColor());
        colorSVGPath("rightLowerBackDark", colors.getDarkColor());
    }

    /**
     * Three sections with nine ids, mirroring colorTricepsLeft.
     */
    private void colorTricepsRight(Resources res, MuscleManColors.Rating rating, boolean isMQ) {
        MuscleManColors colors = new MuscleManColors(res, rating, isMQ);
        colorSVGPath("rightTriceps01Light", colors.getLightColor());
        colorSVGPath("rightTriceps02Light", colors.getLightColor());
        colorSVGPath("rightTriceps03Light", colors.getLightColor());
        colorSVGPath("rightTriceps01Medium", colors.getMediumColor());
        colorSVGPath("rightTriceps02Medium", colors.getMediumColor());
        colorSVGPath("rightTriceps03Medium", colors.getMediumColor());
        colorSVGPath("rightTriceps01Dark", colors.getDarkColor());
        colorSVGPath("rightTriceps02Dark", colors.getDarkColor());
        colorSVGPath("rightTriceps03Dark", colors.getDarkColor());
    }

    /**
     * Single section, three ids, mirroring colorUpperBackLeft.
     */
    private void colorUpperBackRight(Resources res, MuscleManColors.Rating rating, boolean isMQ) {
        MuscleManColors colors = new MuscleManColors(res, rating, isMQ);
        colorSVGPath("rightUpperBackLight", colors.getLightColor());
        colorSVGPath("rightUpperBackMedium", colors.getMediumColor());
        colorSVGPath("rightUpperBackDark", colors.getDarkColor());
    }
}
