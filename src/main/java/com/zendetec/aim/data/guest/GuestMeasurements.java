/*
 * Holds guest-mode scan results in memory. Each row goes into a list in arrival order, and its MQ
 * (scaled through NewMQ) and fat values go into left/right arrays indexed by getArrayPosition;
 * "total" rows feed two separate fields instead. The write methods update this state and then
 * notify the single registered listener, while the getters, getQtMeasurements and createCSV only
 * read it back. clearMeasurements resets everything, including the cached SVG strings, so the
 * default body images are rebuilt on the next getMuscleManSVGStrings call.
 */
package com.zendetec.aim.data.guest;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.zendetec.aim.R;
import com.zendetec.aim.ZendetecApplication;
import com.zendetec.aim.data.measurements.LatestMeasurements;
import com.zendetec.aim.data.measurements.mq.NewMQ;
import com.zendetec.aim.data.muscle_man.MuscleManSVGStrings;
import com.zendetec.aim.muscle_man.MuscleManCreator;
import com.zendetec.aim.util.SVGUtil;
import com.zendetec.aim.util.StringUtil;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Singleton class holding info on guest measurements
 */
public class GuestMeasurements {

    private static GuestMeasurements sInstance;
    /**
     * Every row is expected to carry "muscle_name", "side", "mq" and "fat". Code below casts mq
     * and fat to Float, so other numeric types would throw ClassCastException.
     */
    private ArrayList<ContentValues> mGuestMeasurements = new ArrayList<ContentValues>();
    private NewMeasurementListener mNewMeasurementListener;

    private MuscleManCreator muscleManCreator;

    /**
     * The arrays hold 12 muscles times two sides, in the layout of getArrayPosition: left at even
     * indexes, right at odd ones. The MQ values stored here are already passed through NewMQ, not
     * raw.
     */
    private float[] latestGuestMQMeasurements;
    private float[] latestGuestFatMeasurements;
    /**
     * "total" rows have no array slot, so their latest MQ (NewMQ-scaled) and fat are kept in these
     * two fields instead.
     */
    public float latestGuestTotalMQ;
    public float latestGuestTotalFat;
    private MuscleManSVGStrings mSVGStrings;

    private GuestMeasurements() {

        latestGuestMQMeasurements = new float[24];
        latestGuestFatMeasurements = new float[24];

    }

    public static GuestMeasurements getInstance() {
        if (sInstance == null) {
            sInstance = new GuestMeasurements();
        }
        return sInstance;
    }

    /**
     * Create .csv file for how guest did on workout
     */
    public void createCSV(Context context) {
        // scaleMQ is forced on while the 0-100 column is computed through NewMQ, then set back
        // afterwards, even when writing fails, so the app-wide flag ends as it started.
        boolean scaleMQTemp = ZendetecApplication.scaleMQ;
        // FileWriter without the append flag replaces any earlier Scans.csv in the app's
        // external files directory. It is closed on every path.
        try (FileWriter csvWriter = new FileWriter(context.getExternalFilesDir(null) + "/" + "Scans.csv")) {
            csvWriter.append("Muscle,");
            csvWriter.append("Side,");
            csvWriter.append("MQ(0-100),");
            csvWriter.append("MQ(raw),");
            csvWriter.append("Fat %\n");

            ZendetecApplication.scaleMQ = true;

            for (ContentValues cv : mGuestMeasurements) {
                // A side value other than "r", including a missing one, is written as "Left"; a
                // missing side would throw on equals. The third column is the NewMQ value and the
                // fourth is the raw mq.
                float mq = (Float) cv.get("mq");
                String muscleName = (String) cv.get("muscle_name");
                Object side = cv.get("side");
                String sideName;
                if (side.equals("r")) {
                    sideName = "Right";
                } else {
                    sideName = "Left";
                }
                csvWriter.append(StringUtil.convertMuscleConstantToCapitalizedString(muscleName) + ",");
                csvWriter.append(sideName + ",");
                csvWriter.append(String.valueOf(NewMQ.getNewMQ(muscleName, mq)) + ",");
                csvWriter.append(String.valueOf(mq) + ",");
                // This relies on string concatenation, so a null fat is written as the text
                // "null".
                csvWriter.append(cv.get("fat") + "\n");
            }

            csvWriter.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ZendetecApplication.scaleMQ = scaleMQTemp;
        }
    }

    /**
     * Walks the rows from newest to oldest and keeps only the newest row for each of triceps, abs,
     * quads and total; other muscles are ignored. Once all four are found, the loop stops early.
     * For example, with rows [abs(a), triceps, abs(b)], abs(b) and triceps are saved and abs(a) is
     * skipped.
     */
    public LatestMeasurements getQtMeasurements() {
        LatestMeasurements latestMeasurements = new LatestMeasurements();
        boolean havetris = false;
        boolean haveabs = false;
        boolean havequads = false;
        boolean haveTotal = false;

        for (int i = mGuestMeasurements.size() - 1; i >= 0; i--) {
            if (havetris && haveabs && havequads && haveTotal) {
                break;
            }
            ContentValues cv = mGuestMeasurements.get(i);

            String muscleName = cv.getAsString("muscle_name");
            boolean save = false;
            if (muscleName.equals("triceps")) {
                if (havetris == false) {
                    havetris = true;
                    save = true;
                }
            } else if (muscleName.equals("abs")) {
                if (haveabs == false) {
                    haveabs = true;
                    save = true;
                }
            } else if (muscleName.equals("quads")) {
                if (havequads == false) {
                    havequads = true;
                    save = true;
                }
            } else if (muscleName.equals("total")) {
                if (haveTotal == false) {
                    haveTotal = true;
                    save = true;
                }

            }
            if (save) {
                latestMeasurements.setFromContentValues(cv, true);
            }
        }
        // Logs the whole row list on every call, so the logging grows with the number of rows
        // written.
        Log.i("x", "GuestMeasurements.getQtMeasurements mGuestMeasurements.size()=" + mGuestMeasurements.size());
        dump();
        latestMeasurements.dump();

        return latestMeasurements;
    }

    public float[] getGuestMQArray() {
        return latestGuestMQMeasurements;
    }

    public float[] getGuestFatArray() {
        return latestGuestFatMeasurements;
    }

    /**
     * Any side value other than "l" is treated as right. The array slots are updated before the
     * row is appended, so a bad cast or an unknown muscle throws before anything is added. The
     * listener then fires once per single row.
     */
    public void writeMeasurement(ContentValues measurement) {
        String muscle = (String) measurement.get("muscle_name");
        boolean isLeft;
        if (measurement.get("side").equals("l")) {
            isLeft = true;
        } else {
            isLeft = false;
        }
        if (muscle.equals("total")) {
            latestGuestTotalMQ = NewMQ.getNewMQ(muscle, (Float) measurement.get("mq"));
            latestGuestTotalFat = (Float) measurement.get("fat");
        } else {
            latestGuestMQMeasurements[getArrayPosition(muscle, isLeft)] = NewMQ.getNewMQ(muscle,
                    (Float) measurement.get("mq"));
            latestGuestFatMeasurements[getArrayPosition(muscle, isLeft)] = (Float) measurement
                    .get("fat");
        }

        mGuestMeasurements.add(measurement);

        if (mNewMeasurementListener != null) {
            mNewMeasurementListener.onMeasurementWritten();
        }
    }

    /**
     * A name with exactly three underscore parts keeps its first two, e.g. "upper_back_x" becomes
     * "upper_back". Any other name keeps only its part before the first underscore, e.g.
     * "chest_front" becomes "chest".
     */
    public float getMQ(String muscle, boolean isLeft) {
        String[] split = muscle.split("_");
        if (split.length == 3) {
            muscle = split[0] + "_" + split[1];
            return latestGuestMQMeasurements[getArrayPosition(muscle, isLeft)];
        } else { 
            return latestGuestMQMeasurements[getArrayPosition(split[0], isLeft)];
        }
    }

    public float getFatPercentage(String muscle, boolean isLeft) {
        String[] split = muscle.split("_");
        if (split.length == 3) {
            muscle = split[0] + "_" + split[1];
            return latestGuestFatMeasurements[getArrayPosition(muscle, isLeft)];
        } else {
            return latestGuestFatMeasurements[getArrayPosition(split[0], isLeft)];
        }
    }

    /**
     * The index is 2*i for left and 2*i+1 for right, where i is the muscle's place in the list.
     * For example, triceps (i=7) gives 14 for left and 15 for right. The list order matches the
     * one in MeasurementsAndSVGCache, so guest arrays and cached arrays share one layout.
     */
    private int getArrayPosition(String muscle, boolean isLeft) {
        int position = 0;
        String[] muscleArray = new String[] { "shoulders", "chest", "biceps", "abs", "forearms", "quads",
                "upper_back", "triceps", "lower_back", "glutes", "hamstrings", "calves" };
        if (!isLeft) {
            position += 1;
        }

        for (int i = 0; i < muscleArray.length; i++) {
            if (muscleArray[i].equals(muscle)) {
                position += i * 2; // you times it by two because you have a left and a right
                return position;
            }
        }
        // unknown muscle: same index as position -1 would give
        return position - 2;

    }

    /**
     * Applies a batch of rows. Unlike writeMeasurement, each row is appended before its values are
     * parsed, so a failing row stays in the list even though its array update throws. The listener
     * fires only once, after the whole batch is done.
     */
    synchronized public void writeMeasurements(ArrayList<ContentValues> src) {
        for (int i = 0; i < src.size(); i++) {
            ContentValues measurement = src.get(i);
            mGuestMeasurements.add(measurement);

            String muscle = (String) measurement.get("muscle_name");
            if (muscle.equals("total")) {
                latestGuestTotalMQ = NewMQ.getNewMQ("total", (Float) (measurement.get("mq")));
                latestGuestTotalFat = (Float) measurement.get("fat");
            } else {
                boolean isLeft;
                if (measurement.get("side").equals("l")) {
                    isLeft = true;
                } else {
                    isLeft = false;
                }
                latestGuestMQMeasurements[getArrayPosition(muscle, isLeft)] = NewMQ.getNewMQ(muscle,
                        (Float) (measurement.get("mq")));
                latestGuestFatMeasurements[getArrayPosition(muscle, isLeft)] = (Float) (measurement
                        .get("fat"));
            }

        }
        if (mNewMeasurementListener != null) {
            mNewMeasurementListener.onMeasurementWritten();
        }
    }

    /**
     * There is at most one listener, and setListener replaces it. onMeasurementWritten follows
     * each writeMeasurement call or batch, and onSvgSet follows setMuscleManSVGString.
     */
    public interface NewMeasurementListener {

        public void onMeasurementWritten();

        public void onSvgSet();
    }

    /**
     * The arrays are zeroed in place rather than replaced, so arrays already handed out by
     * getGuestMQArray and getGuestFatArray read zeros afterwards. The listener is not notified.
     */
    public void clearMeasurements() {
        mGuestMeasurements.clear();
        for (int i = 0; i < latestGuestMQMeasurements.length; i++) {
            latestGuestMQMeasurements[i] = 0;
            latestGuestFatMeasurements[i] = 0;
        }
        latestGuestTotalFat = 0;
        latestGuestTotalMQ = 0;
        mSVGStrings = null;
    }

    public void dump() {
        Log.i("x", "GuestMeasurements.dump size=" + mGuestMeasurements.size());
        for (int i = 0; i < mGuestMeasurements.size(); i++) {
            ContentValues cv = mGuestMeasurements.get(i);
            Log.i("x", "GuestMeasurements.dump i=" + i + " muscle=" + cv.getAsString("muscle_name")
                    + " side=" + cv.getAsString("side") + " mq=" + cv.getAsFloat("mq") + " fat="
                    + cv.getAsFloat("fat"));
        }
    }

    public void setListener(NewMeasurementListener newMeasurementListener) {
        mNewMeasurementListener = newMeasurementListener;
    }

    /**
     * Returns null while no SVG strings are set and no guest gender is known. Gender "m" picks the
     * man resources, and any other non-null value picks the woman ones. Each front or back view
     * uses one resource for both its MQ and fat strings. Once built, the result is reused until it
     * is cleared or replaced, so a later gender change does not rebuild it.
     */
    public MuscleManSVGStrings getMuscleManSVGStrings(Context context) {
        if (mSVGStrings == null && ZendetecApplication.guestGender != null) {
            if (ZendetecApplication.guestGender.equals("m")) {
                mSVGStrings = new MuscleManSVGStrings()
                        .setFrontMQMuscleManSVGString(
                                SVGUtil.getSVGStringFromRawID(context.getResources(), R.raw.default_man_front))
                        .setFrontFatPercentageMuscleManSVGString(
                                SVGUtil.getSVGStringFromRawID(context.getResources(), R.raw.default_man_front))
                        .setBackMQMuscleManSVGString(
                                SVGUtil.getSVGStringFromRawID(context.getResources(), R.raw.default_man_back))
                        .setBackFatPercentageMuscleManSVGString(
                                SVGUtil.getSVGStringFromRawID(context.getResources(), R.raw.default_man_back));
            } else {
                mSVGStrings = new MuscleManSVGStrings()
                        .setFrontMQMuscleManSVGString(
                                SVGUtil.getSVGStringFromRawID(context.getResources(), R.raw.default_woman_front))
                        .setFrontFatPercentageMuscleManSVGString(
                                SVGUtil.getSVGStringFromRawID(context.getResources(), R.raw.default_woman_front))
                        .setBackMQMuscleManSVGString(
                                SVGUtil.getSVGStringFromRawID(context.getResources(), R.raw.default_woman_back))
                        .setBackFatPercentageMuscleManSVGString(
                                SVGUtil.getSVGStringFromRawID(context.getResources(), R.raw.default_woman_back));
            }
        }
        return mSVGStrings;
    }

    /**
     * Passing null here makes the next getMuscleManSVGStrings call rebuild the gender defaults.
     */
    public void setMuscleManSVGString(MuscleManSVGStrings muscleManSVGStrings) {
        mSVGStrings = muscleManSVGStrings;
        if (mNewMeasurementListener != null) {
            mNewMeasurementListener.onSvgSet();
        }
    }

}
