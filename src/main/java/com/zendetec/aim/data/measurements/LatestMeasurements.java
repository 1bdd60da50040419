/*
 * Keeps the latest MQ, fat and timestamp per muscle and side in three parallel arrays, plus one
 * extra slot for total-body values. Every accessor turns a muscle name and side into an array
 * index through muscleToOffset. setFromContentValues fills MQ and fat from a database row,
 * optionally rescaling MQ through NewMQ.getNewMQ.
 */
package com.zendetec.aim.data.measurements;

import android.content.ContentValues;
import android.util.Log;

import com.zendetec.aim.bluetooth.AimMeasureMuscleData;
import com.zendetec.aim.data.measurements.MeasurementContract.MeasurementEntry;
import com.zendetec.aim.data.measurements.mq.NewMQ;
import com.zendetec.aim.muscle_man.MuscleConstants;

/*
Store the latest readings per-muscle in memory, so they don't have to be pulled out of the db
 */
public class LatestMeasurements {

    private float[] mqs;
    private float[] fats;
    private long[] times;
    /**
     * Left slots come first, then right slots, then one last slot; with 10 muscle names, total is
     * 21.
     */
    private int total = (AimMeasureMuscleData.mMuscleStringArray.length * 2)+1;

    public LatestMeasurements(){
        mqs = new float[total];
        fats = new float[total];
        times = new long[total];
    }

    /**
     * With 10 names, the muscle at position 3 maps to 3 for any side other than "r" and to 13 for
     * "r", and an unmatched name maps to 20. muscle must be non-null, and side must be too
     * whenever the muscle matches.
     */
    public int muscleToOffset(String muscle,String side){
        int index = -1;
        for (int ii=0;ii<AimMeasureMuscleData.mMuscleStringArray.length;ii++){
            if (muscle.equals(AimMeasureMuscleData.mMuscleStringArray[ii])){
                index = ii;
                break;
            }
        }
        if (index >= 0){
            if (side.equals("r")){
                index += AimMeasureMuscleData.mMuscleStringArray.length;
            }
        }
        if (index < 0){
            // Unmatched names share this last slot, and so does "total" unless it is in the muscle
            // array.
            index = total-1;
        }
        return index;
    }

    public float getMQ(String muscle,String side){
        return mqs[muscleToOffset(muscle,side)];
    }
    public float getMQ(String muscleSide){
      // The combined key is split through MuscleConstants.toMuscle and toSide before indexing.
      String muscle = MuscleConstants.toMuscle.get(muscleSide);
      String side = MuscleConstants.toSide.get(muscleSide);
      return mqs[muscleToOffset(muscle,side)];
    }
    public void setMQ(String muscle,String side,float f){
        mqs[muscleToOffset(muscle,side)] = f;
    }

    public float getFat(String muscleSide){
      String muscle = MuscleConstants.toMuscle.get(muscleSide);
      String side = MuscleConstants.toSide.get(muscleSide);
      return fats[muscleToOffset(muscle,side)];
    }
    public float getFat(String muscle,String side){
        return fats[muscleToOffset(muscle,side)];
    }
    public void setFat(String muscle,String side,float f){
        fats[muscleToOffset(muscle,side)] = f;
    }

    public long getTime(String muscle,String side){
        return times[muscleToOffset(muscle,side)];
    }
    public void setTime(String muscle,String side,long timestamp){
        times[muscleToOffset(muscle,side)] = timestamp;
    }

    public float getTotalBodyMQ(){
        return getMQ("total","");
    }
    public void setTotalBodyMQ(float f){
        setMQ("total","",f);
    }

    public float getTotalBodyFat(){
        return getFat("total","");
    }
    public void setTotalBodyFat(float f){
        setFat("total","",f);
    }

    public void setFromContentValues(ContentValues cv, boolean scaleMQ){
        // MQ and FAT must be present, as the getAsFloat results are unboxed to float; times are
        // not set here.
        float mq = cv.getAsFloat(MeasurementEntry.MQ);
        if (scaleMQ){
            mq = NewMQ.getNewMQ(cv.getAsString(MeasurementEntry.MUSCLE_NAME),mq);
        }
        setMQ(cv.getAsString(MeasurementEntry.MUSCLE_NAME),cv.getAsString(MeasurementEntry.SIDE),mq);
        setFat(cv.getAsString(MeasurementEntry.MUSCLE_NAME),cv.getAsString(MeasurementEntry.SIDE),cv.getAsFloat(MeasurementEntry.FAT));
    }

    public void dump(){
        for (int ii=0;ii<total;ii++) {
            Log.i("x", "LatestMeasurements.dump i="+ii + " mq=" + mqs[ii] + " fat=" + fats[ii] + " time=" + times[ii]);
        }
    }
}
