/*
 * Defines the string keys for muscle regions, each a base name plus a left and a right variant
 * made by appending "_left" or "_right", and two lookup tables that split a sided key back into
 * its side letter and its base muscle name. The painters switch on these keys and reduce them to
 * base names before asking for a rating, so every key must keep the form base_side, since
 * MuscleManBasePainter.muscleSideToMuscle splits it on underscores.
 */
package com.zendetec.aim.muscle_man;

import java.util.HashMap;

public class MuscleConstants {

    public static final String QUADS = "quads";
    /**
     * Sided keys are built by concatenation, so QUADS_LEFT is "quads_left" and QUADS_RIGHT is
     * "quads_right".
     */
    public static final String QUADS_LEFT = QUADS + "_left";
    public static final String QUADS_RIGHT = QUADS + "_right";

    public static final String ABS = "abs";
    public static final String ABS_LEFT = ABS + "_left";
    public static final String ABS_RIGHT = ABS + "_right";

    public static final String BICEPS = "biceps";
    public static final String BICEPS_LEFT = BICEPS + "_left";
    public static final String BICEPS_RIGHT = BICEPS + "_right";

    public static final String CALVES = "calves";
    public static final String CALVES_LEFT = CALVES + "_left";
    public static final String CALVES_RIGHT = CALVES + "_right";

    public static final String CHEST = "chest";
    public static final String CHEST_LEFT = CHEST + "_left";
    public static final String CHEST_RIGHT = CHEST + "_right";

    public static final String FOREARMS = "forearms";
    public static final String FOREARMS_LEFT = FOREARMS + "_left";
    public static final String FOREARMS_RIGHT = FOREARMS + "_right";

    public static  final String GLUTES = "glutes";
    public static final String GLUTES_LEFT = GLUTES + "_left";
    public static final String GLUTES_RIGHT = GLUTES + "_right";

    public static final String HAMSTRINGS = "hamstrings";
    public static final String HAMSTRINGS_LEFT = HAMSTRINGS + "_left";
    public static final String HAMSTRINGS_RIGHT = HAMSTRINGS + "_right";

    /**
     * This base name already holds an underscore, so its sided keys have three
     * underscore-separated parts, such as "lower_back_left"; the same holds for UPPER_BACK.
     */
    public static final String LOWER_BACK = "lower_back";
    public static final String LOWER_BACK_LEFT = LOWER_BACK + "_left";
    public static final String LOWER_BACK_RIGHT = LOWER_BACK + "_right";

    public static final String SHOULDERS = "shoulders";
    public static final String SHOULDERS_LEFT = SHOULDERS + "_left";
    public static final String SHOULDERS_RIGHT = SHOULDERS + "_right";

    public static final String TRICEPS = "triceps";
    public static final String TRICEPS_LEFT = TRICEPS + "_left";
    public static final String TRICEPS_RIGHT = TRICEPS + "_right";

    public static final String UPPER_BACK = "upper_back";
    public static final String UPPER_BACK_LEFT = UPPER_BACK + "_left";
    public static final String UPPER_BACK_RIGHT = UPPER_BACK + "_right";

    /**
     * TOTAL has no side variants but appears in both tables below; ALL appears in neither, so
     * looking ALL up in either table returns null.
     */
    public static final String TOTAL = "total";
    public static final String ALL = "all";

    /**
     * Maps each sided key to "l" or "r" by its suffix. It is an anonymous HashMap subclass whose
     * instance initializer runs these puts once when the class loads; keys not listed, such as the
     * bare base names, give null from get.
     */
    public static final HashMap<String, String> toSide = new HashMap<String, String>() {{
        put(ABS_LEFT, "l");
        put(ABS_RIGHT, "r");
        put(BICEPS_LEFT, "l");
        put(BICEPS_RIGHT, "r");
        put(CALVES_LEFT, "l");
        put(CALVES_RIGHT, "r");
        put(CHEST_LEFT, "l");
        put(CHEST_RIGHT, "r");
        put(FOREARMS_LEFT, "l");
        put(FOREARMS_RIGHT, "r");
        put(GLUTES_LEFT, "l");
        put(GLUTES_RIGHT, "r");
        put(HAMSTRINGS_LEFT, "l");
        put(HAMSTRINGS_RIGHT, "r");
        put(LOWER_BACK_LEFT, "l");
        put(LOWER_BACK_RIGHT, "r");
        put(QUADS_LEFT, "l");
        put(QUADS_RIGHT, "r");
        put(SHOULDERS_LEFT, "l");
        put(SHOULDERS_RIGHT, "r");
        // TOTAL has no left or right variant but is filed under "r" here.
        put(TOTAL, "r");
        put(TRICEPS_LEFT, "l");
        put(TRICEPS_RIGHT, "r");
        put(UPPER_BACK_LEFT, "l");
        put(UPPER_BACK_RIGHT, "r");
    }};

    /**
     * Maps each sided key to its base name, for example LOWER_BACK_RIGHT to "lower_back"; each
     * value equals the text of the matching base constant, and TOTAL maps to itself.
     */
    public static final HashMap<String, String> toMuscle = new HashMap<String, String>() {{
        put(ABS_LEFT, "abs");
        put(ABS_RIGHT, "abs");
        put(BICEPS_LEFT, "biceps");
        put(BICEPS_RIGHT, "biceps");
        put(CALVES_LEFT, "calves");
        put(CALVES_RIGHT, "calves");
        put(CHEST_LEFT, "chest");
        put(CHEST_RIGHT, "chest");
        put(FOREARMS_LEFT, "forearms");
        put(FOREARMS_RIGHT, "forearms");
        put(GLUTES_LEFT, "glutes");
        put(GLUTES_RIGHT, "glutes");
        put(HAMSTRINGS_LEFT, "hamstrings");
        put(HAMSTRINGS_RIGHT, "hamstrings");
        put(LOWER_BACK_LEFT, "lower_back");
        put(LOWER_BACK_RIGHT, "lower_back");
        put(QUADS_LEFT, "quads");
        put(QUADS_RIGHT, "quads");
        put(SHOULDERS_LEFT, "shoulders");
        put(SHOULDERS_RIGHT, "shoulders");
        put(TOTAL, "total");
        put(TRICEPS_LEFT, "triceps");
        put(TRICEPS_RIGHT, "triceps");
        put(UPPER_BACK_LEFT, "upper_back");
        put(UPPER_BACK_RIGHT, "upper_back");
    }};

}
