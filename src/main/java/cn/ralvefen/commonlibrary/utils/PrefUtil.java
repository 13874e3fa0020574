/*
 * Wraps the default SharedPreferences in one static instance that init builds from the application
 * context. Each typed save method opens its own editor and applies it. putString leaves applying
 * to the caller, so several changes can go into one editor.
 */
package cn.ralvefen.commonlibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's default SharedPreferences; init() is called once by the Application.
 */
public class PrefUtil {

    /**
     * This stays null until init runs, so getDefault called earlier returns null.
     */
    private static PrefUtil sDefault;
    private final SharedPreferences mPreferences;

    private PrefUtil(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void init(Context context) {
        // The application context keeps the static instance from holding an activity. A second
        // init replaces the instance.
        sDefault = new PrefUtil(context.getApplicationContext());
    }

    public static PrefUtil getDefault() {
        return sDefault;
    }

    /**
     * The caller applies the returned editor; a null value removes the key.
     */
    public SharedPreferences.Editor putString(String key, String value) {
        return mPreferences.edit().putString(key, value);
    }

    public String getString(String key, String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }

    public void saveString(String key, String value) {
        // apply changes the in-memory values at once and writes to disk in the background.
        putString(key, value).apply();
    }

    public void saveInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        // The default comes back only when the key is absent. A key stored under another type
        // throws ClassCastException.
        return mPreferences.getInt(key, defaultValue);
    }

    public void saveLong(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return mPreferences.getLong(key, defaultValue);
    }

    public void saveFloat(String key, float value) {
        mPreferences.edit().putFloat(key, value).apply();
    }

    public float getFloat(String key, float defaultValue) {
        return mPreferences.getFloat(key, defaultValue);
    }

    public void saveBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mPreferences.getBoolean(key, defaultValue);
    }
}
