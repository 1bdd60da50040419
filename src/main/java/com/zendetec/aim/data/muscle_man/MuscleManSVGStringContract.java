/*
 * Names the SQLite table and its text column, plus the inherited BaseColumns _ID, that the open
 * helper and the db manager both use.
 */
package com.zendetec.aim.data.muscle_man;

import android.provider.BaseColumns;

public class MuscleManSVGStringContract {
    public static abstract class MuscleManSVGStringEntry implements BaseColumns {
        public static final String TABLE_NAME = "muscle_man";
        public static final String MUSCLE_MAN_SVG_STRING = "muscle_man_svg_string";
    }

}
