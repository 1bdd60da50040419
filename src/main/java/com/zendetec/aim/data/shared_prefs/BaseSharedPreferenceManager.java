/*
 * Gives preference managers shared write helpers. A subclass supplies the SharedPreferences
 * object, and getEditor opens a fresh editor on it. Each writeDataToSharedPrefs overload puts one
 * typed value and commits it with apply(), so every write stands alone and is saved
 * asynchronously.
 */
package com.zendetec.aim.data.shared_prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Parent of the preference managers: each subclass names its own file in getSharedPreference(),
 * and every write goes through one editor and apply().
 */
public abstract class BaseSharedPreferenceManager {
    /**
     * Kept for subclasses, which need a context to open their own preferences file.
     */
    protected Context mContext;

    public BaseSharedPreferenceManager(Context context) {
        mContext = context;
    }

    protected abstract SharedPreferences getSharedPreference();

    /**
     * Each call opens a new editor, so one write never shares an editor with another.
     */
    protected SharedPreferences.Editor getEditor() {
        return getSharedPreference().edit();
    }

    protected void writeDataToSharedPrefs(String key, String value) {
        getEditor().putString(key, value).apply();
    }

    protected void writeDataToSharedPrefs(String key, int value) {
        getEditor().putInt(key, value).apply();
    }

    protected void writeDataToSharedPrefs(String key, boolean value) {
        getEditor().putBoolean(key, value).apply();
    }

    protected void writeDataToSharedPrefs(String key, float value) {
        getEditor().putFloat(key, value).apply();
    }
}
