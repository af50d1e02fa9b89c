/*
 * Keeps one SharedPreferences file, named after the app's package and opened in private mode,
 * behind a lazily created process-wide instance. Reads pass the caller's default straight through.
 * Each save or remove opens its own editor and commits before returning, so a read that follows
 * sees the value. destroy() clears the static, and the next getInstance opens the preferences
 * again from the context it is then given.
 */
package com.dorrevik.android.base.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's SharedPreferences (named after the package). One shared instance until destroy();
 * saves are committed, so a read right after sees them.
 */
public class PreferenceUtil {

    private static PreferenceUtil sInstance;

    private final SharedPreferences mPreferences;

    private PreferenceUtil(Context context) {
        // The application context is preferred because the instance lives in a static and outlasts
        // any activity; the given context is used only when there is no application context.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mPreferences = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two first calls cannot build two instances; once an instance exists,
     * the context passed by later calls is ignored.
     */
    public static synchronized PreferenceUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PreferenceUtil(context);
        }
        return sInstance;
    }

    /**
     * Drops the shared instance; the next getInstance makes a new one.
     */
    public static synchronized void destroy() {
        sInstance = null;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return mPreferences.getLong(key, defValue);
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void saveBoolean(String key, boolean value) {
        // commit() writes before it returns, so this blocks the calling thread; each save is a
        // separate edit and a separate write.
        mPreferences.edit().putBoolean(key, value).commit();
    }

    public void saveInt(String key, int value) {
        mPreferences.edit().putInt(key, value).commit();
    }

    public void saveLong(String key, long value) {
        mPreferences.edit().putLong(key, value).commit();
    }

    public void saveString(String key, String value) {
        mPreferences.edit().putString(key, value).commit();
    }

    /**
     * Removing a key that is not stored leaves the file as it was, and later reads return their
     * default.
     */
    public void remove(String key) {
        mPreferences.edit().remove(key).commit();
    }
}
