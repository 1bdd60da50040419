/*
 * Reads the settings file into a static map when loadFile runs and serves values from it.
 * getFileString returns the raw text, getFileFloat splits and parses a number list, and dumpFile
 * logs every pair. loadFile clears the map first, so values from an earlier load vanish even if
 * the file then fails to open.
 */
package com.zendetec.aim.ui.dummy;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The bench screens' settings file, /sdcard/skull/settings.txt: one "KEY=value" line each, where a
 * value may be a list of numbers separated by commas or spaces. The values live in static state,
 * so the debug callback reads what the screen loaded last.
 */
public class Settings {
    private static final String TAG = "Settings";
    /**
     * Returned for every miss, so callers get this same array.
     */
    private static final float[] NO_VALUE = {0f};
    private static final Map<String, String> sValues = new HashMap<>();

    private final File mFile;

    public Settings(Context context) {
        // A fixed absolute path on shared storage.
        mFile = new File("/sdcard/skull/settings.txt");
    }

    public void loadFile() {
        sValues.clear();
        try (BufferedReader reader = new BufferedReader(new FileReader(mFile))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int equals = line.indexOf('=');
                // A line needs a key before its '=' and must not start with '#', so a line with
                // '=' at position 0 or with no '=' is skipped. For example, " GAIN = 1.5, 2 "
                // stores GAIN as "1.5, 2". A repeated key keeps its last value.
                if (equals > 0 && !line.trim().startsWith("#")) {
                    sValues.put(line.substring(0, equals).trim(), line.substring(equals + 1).trim());
                }
            }
        } catch (IOException e) {
            Log.w(TAG, "no settings file at " + mFile);
        }
    }

    public void dumpFile() {
        for (Map.Entry<String, String> entry : sValues.entrySet()) {
            Log.i(TAG, entry.getKey() + "=" + entry.getValue());
        }
    }

    public String getFileString(String key, String defaultValue) {
        String value = sValues.get(key);
        return value == null ? defaultValue : value;
    }

    /**
     * The numbers stored under key; a missing or unreadable value reads as {0}.
     */
    public static float[] getFileFloat(String key) {
        String value = sValues.get(key);
        if (value == null || value.isEmpty()) {
            return NO_VALUE;
        }
        // For example, "1.5, 2 3" splits into 1.5, 2 and 3. A single part that fails to parse
        // makes the whole value read as {0}.
        String[] parts = value.split("[,\\s]+");
        float[] numbers = new float[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                numbers[i] = Float.parseFloat(parts[i]);
            }
        } catch (NumberFormatException e) {
            return NO_VALUE;
        }
        return numbers;
    }
}
