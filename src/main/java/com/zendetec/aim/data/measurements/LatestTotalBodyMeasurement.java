/*
 * Holds a total-body MQ and fat percentage pair, set in the constructor and read back through two
 * getters.
 */
package com.zendetec.aim.data.measurements;

public class LatestTotalBodyMeasurement {
    float mTotalMQ;
    float mTotalFatPercentage;

    public LatestTotalBodyMeasurement (float totalMQ, float totalFatPercentage){
        mTotalMQ = totalMQ;
        mTotalFatPercentage = totalFatPercentage;
    }

    public float getMQ(){
        return mTotalMQ;
    }
    public float getFatPercentage(){
        return mTotalFatPercentage;
    }
}
