/*
 * Keeps a single PreferencesManager over the app's SharedPreferences, tied to the application
 * context. getInstance builds a new one whenever that context changes. Setters write with apply,
 * so a following getter on this instance sees the value at once while the disk write runs in the
 * background.
 */
package com.alvanor.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, one instance over its SharedPreferences. Each getter returns the caller's
 * default while nothing is stored under the key.
 */
public class PreferencesManager {

    private static PreferencesManager instance;

    private final Context context;
    private final SharedPreferences preferences;

    private PreferencesManager(Context context) {
        this.context = context;
        // packageName + "_preferences" is the file that
        // PreferenceManager.getDefaultSharedPreferences uses, so both ways of reading see the same
        // values.
        preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static synchronized PreferencesManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // Comparing the stored context rebuilds the instance when a new Application appears, as in
        // each Robolectric test, so a stale context is not kept.
        if (instance == null || instance.context != appContext) {
            instance = new PreferencesManager(appContext);
        }
        return instance;
    }

    public boolean getBooleanValue(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public int getIntValue(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public String getStringValue(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void setBooleanValue(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void setIntValue(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void setStringValue(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
