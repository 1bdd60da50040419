/*
 * Holds four SVG strings, front and back for the MQ view and for the fat-percentage view, as a
 * plain value object. Each setter returns this so calls can be chained, and any field never set
 * stays null.
 */
package com.zendetec.aim.data.muscle_man;

public class MuscleManSVGStrings {
    private String mFrontMQMuscleManSVGString;
    private String mBackMQMuscleManSVGString;
    private String mFrontFatPercentageMuscleManSVGString;
    private String mBackFatPercentageMuscleManSVGString;

    public String getFrontMQMuscleManSVGString() {
        return mFrontMQMuscleManSVGString;
    }

    /**
     * getMuscleManStrings fills this from the first row its query returns.
     */
    public MuscleManSVGStrings setFrontMQMuscleManSVGString(String FrontMQMuscleManSVGString) {
        mFrontMQMuscleManSVGString = FrontMQMuscleManSVGString;
        return this;
    }

    public String getBackMQMuscleManSVGString() {
        return mBackMQMuscleManSVGString;
    }

    /**
     * Filled from the second returned row, and only when at least two rows exist.
     */
    public MuscleManSVGStrings setBackMQMuscleManSVGString(String BackMQMuscleManSVGString) {
        mBackMQMuscleManSVGString = BackMQMuscleManSVGString;
        return this;
    }

    public String getFrontFatPercentageMuscleManSVGString() {
        return mFrontFatPercentageMuscleManSVGString;
    }

    /**
     * Filled from the third row, but only when exactly four rows exist; otherwise it stays null.
     */
    public MuscleManSVGStrings setFrontFatPercentageMuscleManSVGString(String FrontFatPercentageMuscleManSVGString) {
        mFrontFatPercentageMuscleManSVGString = FrontFatPercentageMuscleManSVGString;
        return this;
    }

    public String getBackFatPercentageMuscleManSVGString() {
        return mBackFatPercentageMuscleManSVGString;
    }

    /**
     * Filled from the fourth row under the same exactly-four rule as the front fat-percentage
     * string.
     */
    public MuscleManSVGStrings setBackFatPercentageMuscleManSVGString(String BackFatPercentageMuscleManSVGString) {
        mBackFatPercentageMuscleManSVGString = BackFatPercentageMuscleManSVGString;
        return this;
    }
}
