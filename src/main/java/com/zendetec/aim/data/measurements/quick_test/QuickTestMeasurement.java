/*
 * An immutable pair of total-body MQ and fat percentage that can be passed between Android
 * components as a Parcel.
 */
package com.zendetec.aim.data.measurements.quick_test;

import android.os.Parcel;
import android.os.Parcelable;

public class QuickTestMeasurement implements Parcelable {
    private float mMQ;
    private float mFatPercentage;

    public QuickTestMeasurement(float mq, float fatPercentage) {
        mMQ = mq;
        mFatPercentage = fatPercentage;
    }

    public float getMQ(){
        return mMQ;
    }

    public float getFatPercentage(){
        return mFatPercentage;
    }

    /**
     * Fields are read in the same order writeToParcel writes them, MQ then fat. Changing one order
     * without the other would swap the two values.
     */
    protected QuickTestMeasurement(Parcel in) {
        mMQ = in.readFloat();
        mFatPercentage = in.readFloat();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(mMQ);
        dest.writeFloat(mFatPercentage);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<QuickTestMeasurement> CREATOR = new Parcelable.Creator<QuickTestMeasurement>() {
        @Override
        public QuickTestMeasurement createFromParcel(Parcel in) {
            return new QuickTestMeasurement(in);
        }

        @Override
        public QuickTestMeasurement[] newArray(int size) {
            return new QuickTestMeasurement[size];
        }
    };
}
