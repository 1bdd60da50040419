/*
 * Holds six ascending MQ breakpoints per muscle for each sex and converts a raw MQ onto a 10–100
 * scale when ZendetecApplication.scaleMQ is set. getMQRanges picks the table for the current user
 * or guest and normalises the muscle name. getNewMQ uses those breakpoints to find the segment a
 * value lies in, and computeNewMQ maps that segment piecewise-linearly onto 10–20, 20–40, 40–60
 * and 60–80, with a tanh curve above that approaching 100. The text helpers format values for
 * display.
 */
package com.zendetec.aim.data.measurements.mq;

import com.zendetec.aim.ZendetecApplication;
import com.zendetec.aim.util.FloatUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class NewMQ {
    /**
     * Each array holds six strictly increasing breakpoints, with index 0 as the lowest.
     * computeNewMQ divides by the gaps between neighbours, so equal neighbours would make it
     * divide by zero.
     */
    public static final Map<String, float[]> maleMQMap = new HashMap<String, float[]>();
    public static final Map<String, float[]> femaleMQMap = new HashMap<String, float[]>();

    static {
        maleMQMap.put("abs", new float[]{90f, 95f, 102f, 111f, 126f, 174f});
        maleMQMap.put("biceps", new float[]{78f, 87f, 105f, 121f, 130f, 148f});
        maleMQMap.put("calves", new float[]{81f, 91f, 105f, 117f, 126f, 143f});
        maleMQMap.put("chest", new float[]{89f, 96f, 104f, 114f, 127f, 166f});
        maleMQMap.put("forearms", new float[]{76f, 90f, 107f, 118f, 124f, 137f});
        maleMQMap.put("glutes", new float[]{92f, 98f, 104f, 110f, 117f, 147f});
        maleMQMap.put("hamstrings", new float[]{85f, 94f, 105f, 117f, 129f, 158f});
        maleMQMap.put("lower_back", new float[]{87f, 97f, 104f, 114f, 124f, 156f});
        maleMQMap.put("quads", new float[]{87f, 93f, 103f, 116f, 130f, 168f});
        maleMQMap.put("shoulders", new float[]{87f, 94f, 103f, 116f, 130f, 155f});
        maleMQMap.put("triceps", new float[]{87f, 94f, 106f, 121f, 134f, 164f});
        maleMQMap.put("upper_back", new float[]{91f, 99f, 111f, 126f, 137f, 158f});
        maleMQMap.put("total", new float[]{86f, 93f, 105f, 117f, 128f, 160f});

        femaleMQMap.put("abs", new float[]{104f, 110f, 118f, 130f, 142f, 187f});
        femaleMQMap.put("biceps", new float[]{83f, 92f, 102f, 115f, 121f, 149f});
        femaleMQMap.put("calves", new float[]{86f, 94f, 102f, 109f, 116f, 142f});
        femaleMQMap.put("chest", new float[]{104f, 110f, 117f, 126f, 136f, 163f});
        femaleMQMap.put("forearms", new float[]{84f, 92f, 104f, 114f, 121f, 135f});
        femaleMQMap.put("glutes", new float[]{96f, 108f, 113f, 117f, 120f, 149f});
        femaleMQMap.put("hamstrings", new float[]{84f, 104f, 110f, 116f, 123f, 147f});
        femaleMQMap.put("lower_back", new float[]{102f, 110f, 116f, 123f, 133f, 158f});
        femaleMQMap.put("quads", new float[]{96f, 102f, 107f, 114f, 124f, 170f});
        femaleMQMap.put("shoulders", new float[]{91f, 103f, 111f, 119f, 128f, 156f});
        femaleMQMap.put("triceps", new float[]{95f, 100f, 107f, 114f, 125f, 163f});
        femaleMQMap.put("upper_back", new float[]{105f, 109f, 121f, 135f, 144f, 164f});
        femaleMQMap.put("total", new float[]{89f, 102f, 109f, 118f, 128f, 161f});
    }

    public static String getMQText(float mq) {
        String mqText;
        if (ZendetecApplication.scaleMQ) {
            // Scaled values show one decimal; raw values show none.
            mqText = String.valueOf(FloatUtil.roundToOneDecimalPlace(mq));
        } else {
            mqText = String.valueOf(FloatUtil.roundToWholeNumber(mq));
        }
        return mqText;
    }

    /**
     * Fat is always shown to one decimal, whatever the scale flag says.
     */
    public static String getFatText(float fat) {
        return String.valueOf(FloatUtil.roundToOneDecimalPlace(fat));
    }


    public static float[] getMQRanges(String muscle) {
        Map<String, float[]> mqMap;

        // The sex used here includes a guest's, so a guest session can select a different table
        // from the signed-in user's.
        boolean isMale = ZendetecApplication.isMaleWithGuest();

        if (isMale) {
            // The wrapper only blocks changes to the map itself. The float arrays it returns are
            // the shared table rows, so callers must not write into them.
            mqMap = Collections.unmodifiableMap(maleMQMap);
        } else {
            mqMap = Collections.unmodifiableMap(femaleMQMap);
        }

        // For example, "Upper Back" becomes "upper_back". Names outside the table keys return
        // null.
        String mqMuscle = muscle.replace(' ', '_').toLowerCase();
        return mqMap.get(mqMuscle);
    }

    public static float getNewMQ(String muscle, float oldMQ) {
        // With the flag off, the raw value is returned unchanged.
        if (ZendetecApplication.scaleMQ) {
            // Find the range the MQ falls into
            float[] mqRanges = getMQRanges(muscle);
            int oldMQPosition;
            // Above the top breakpoint the value goes to segment 4, the tanh segment. Below the
            // bottom breakpoint it goes to -1, which is a flat 10.
            if (oldMQ > mqRanges[5]) {
                oldMQPosition = 4;
            } else if (oldMQ < mqRanges[0]) {
                oldMQPosition = -1;
            } else {
                // The loop tests segments 0 to 3, each as [i, i+1] inclusive. A value equal to a
                // shared breakpoint matches the lower segment first. A value between index 4 and
                // index 5 matches none of them, so the loop ends with position 4.
                for (oldMQPosition = 0; oldMQPosition < mqRanges.length - 2; oldMQPosition++) {
                    if (oldMQ >= mqRanges[oldMQPosition] && oldMQ <= mqRanges[oldMQPosition + 1]) {
                        break;
                    }
                }
            }
            oldMQ = computeNewMQ(mqRanges, oldMQ, oldMQPosition);
        }
        return oldMQ;
    }

    private static float computeNewMQ(float[] mqRanges, float oldMQ, int oldMQPosition) {

        // Compute the new MQ
        float newMQ;
        // The segments meet at their ends, so the output has no jumps: index 1 gives 20, index 2
        // gives 40, index 3 gives 60 and index 4 gives 80.
        switch (oldMQPosition) {
            case -1:
                newMQ = 10;
                break;
            case 0:
                // With male biceps {78, 87, 105, 121, 130, 148}, a raw value of 125 lands in case
                // 3 rather than here: 60 + (125 - 121) * 20 / 9 ≈ 68.9.
                newMQ = (float) (10.0 + (oldMQ - mqRanges[0]) * 10 / (mqRanges[1] - mqRanges[0]));
                break;
            case 1:
                newMQ = (float) (20.0 + (oldMQ - mqRanges[1]) * 20 / (mqRanges[2] - mqRanges[1]));
                break;
            case 2:
                newMQ = (float) (40.0 + (oldMQ - mqRanges[2]) * 20 / (mqRanges[3] - mqRanges[2]));
                break;
            case 3:
                newMQ = (float) (60.0 + (oldMQ - mqRanges[3]) * 20 / (mqRanges[4] - mqRanges[3]));
                break;
            case 4:
                // Half the top gap is the scale. For male biceps, a raw value of 148 gives (148 -
                // 130) / 9 = 2 and tanh(2) ≈ 0.964, so the result is about 99.3. The result stays
                // below 100 however large the raw value is.
                newMQ = (float) (80 + Math.tanh((oldMQ - mqRanges[4]) / ((mqRanges[5] - mqRanges[4]) / 2)) * 20);
                break;
            // getNewMQ only passes positions -1 to 4, so this 0 is not reached from it.
            default:
                newMQ = 0;
        }
        return newMQ;
    }
}
