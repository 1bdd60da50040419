/*
 * Maps a muscle key to a how-to video ID, with separate tables for male and female users; getID
 * picks the table from ZendetecApplication.isUserMale() at call time.
 */
package com.zendetec.aim.data;

import com.zendetec.aim.ZendetecApplication;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class HowToVideoYoutubeIDs {

    private static final Map<String, String> mMaleVideoIDHashMap;
    private static final Map<String, String> mFemaleVideoIDHashMap;

    static {
        // Both tables hold the same thirteen keys, so a key valid for one sex is valid for the
        // other; keys are lowercase with underscores, as in "lower_back".
        Map<String, String> tempMap = new HashMap<>();
        tempMap.put("abs", "5KE0x_RlFaI");
        tempMap.put("biceps", "QMgzYXwbOM4");
        tempMap.put("calves", "KgG8NXh_lI4");
        tempMap.put("chest", "vhwKBoWfZhg");
        tempMap.put("forearms", "f8WkgiUPBXw");
        tempMap.put("glutes", "TEypEH0ydts");
        tempMap.put("hamstrings", "J6KLCmSdqGo");
        tempMap.put("lower_back", "fe3fMTvjJgE");
        tempMap.put("quads", "wvaKKY2iqjM");
        tempMap.put("shoulders", "EwrV33LHxeU");
        tempMap.put("total", "epxkXXOA5RA");
        tempMap.put("triceps", "yad6L0svP74");
        tempMap.put("upper_back", "_B_T3Hmi9fI");
        // Wrapped unmodifiable so the static tables can't be changed after class initialization; a
        // put through the wrapper throws UnsupportedOperationException.
        mMaleVideoIDHashMap = Collections.unmodifiableMap(tempMap);

        Map<String, String> tempMap1 = new HashMap<>();
        tempMap1.put("abs", "0Gde6uD7kDU");
        tempMap1.put("biceps", "Dgb68GXgtxA");
        tempMap1.put("calves", "fARK97jGwnw");
        tempMap1.put("chest", "KfuJkDC2WXY");
        tempMap1.put("forearms", "NUY4Mr9jex8");
        tempMap1.put("glutes", "xWzjhufWcMs");
        tempMap1.put("hamstrings", "T9mWamYyZn8");
        tempMap1.put("lower_back", "uxplu6DR-is");
        tempMap1.put("quads", "Dix5i4gwmyI");
        tempMap1.put("shoulders", "03DlkZavpBM");
        tempMap1.put("total", "2yBxoM1N5G8");
        tempMap1.put("triceps", "_vQzX9BhT_4");
        tempMap1.put("upper_back", "UnGdDJ0gtPg");
        mFemaleVideoIDHashMap = Collections.unmodifiableMap(tempMap1);
    }

    /**
     * A key absent from the table, such as "neck" or "Abs" with a capital letter, returns null
     * from HashMap.get rather than throwing.
     */
    public static String getID(String muscle) {
        return ZendetecApplication.isUserMale()?
                getMaleID(muscle) : getFemaleID(muscle);
    }

    public static String getMaleID(String muscle) {
        return mMaleVideoIDHashMap.get(muscle);
    }

    public static String getFemaleID(String muscle) {
        return mFemaleVideoIDHashMap.get(muscle);
    }
}
