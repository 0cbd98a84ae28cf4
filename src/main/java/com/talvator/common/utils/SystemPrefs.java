/*
 * Offers typed get and put calls over two private SharedPreferences files, one for system values
 * and one for user data. Each call opens its file through App.getInstance(), so callers pass no
 * Context. Reads return the given default when a key is absent, and every write uses commit, so it
 * is on disk before the method returns.
 */
package com.talvator.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

@SuppressLint("WorldWriteableFiles")
public class SystemPrefs {

    private final static String SYSTEM_INFO_KEY = "key_system_info";
    private static final String SYSTEM_PREFS_NAME = "pref_system";
    private static final String USER_DATA_PREFS_NAME = "pref_user_data";

    /**
     * Returns "" when no system info was ever stored.
     */
    public static String getSystemInfo() {
        return getSystemString(SYSTEM_INFO_KEY, "");
    }

    public static String getSystemString(String key, String defValue) {
        SharedPreferences sharedPrefs = App.getInstance().getSharedPreferences(SYSTEM_PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPrefs.getString(key, defValue);
    }

    /**
     * Like the other typed getters, this throws ClassCastException if the key was stored with a
     * different type.
     */
    public static boolean getSystemBoolean(String key, boolean defValue) {
        SharedPreferences sharedPrefs = App.getInstance().getSharedPreferences(SYSTEM_PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPrefs.getBoolean(key, defValue);
    }

    public static int getSystemInt(String key, int defValue) {
        SharedPreferences sharedPrefs = App.getInstance().getSharedPreferences(SYSTEM_PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPrefs.getInt(key, defValue);
    }

    public static long getSystemLong(String key, long defValue) {
        SharedPreferences sharedPrefs = App.getInstance().getSharedPreferences(SYSTEM_PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPrefs.getLong(key, defValue);
    }

    /**
     * Uses a separate file from the system values, so the same key in each file holds an
     * independent value.
     */
    public static String getUserDataString(String key, String defValue) {
        SharedPreferences sharedPrefs = App.getInstance().getSharedPreferences(USER_DATA_PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPrefs.getString(key, defValue);
    }

    /**
     * Stores the value under the same key that getSystemInfo reads.
     */
    public static void putSystemInfo(String info) {
        putSystemString(SYSTEM_INFO_KEY, info);
    }

    public static void putSystemString(String key, String value) {
        SharedPreferences sharedPrefs = App.getInstance().getSharedPreferences(SYSTEM_PREFS_NAME, Context.MODE_PRIVATE);
        Editor editor = sharedPrefs.edit();
        editor.putString(key, value);
        // commit blocks the calling thread until the write finishes, so the next read sees the new
        // value.
        editor.commit();
    }

    public static void putSystemBoolean(String key, boolean value) {
        SharedPreferences sharedPrefs = App.getInstance().getSharedPreferences(SYSTEM_PREFS_NAME, Context.MODE_PRIVATE);
        Editor editor = sharedPrefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void putSystemInt(String key, int value) {
        SharedPreferences sharedPrefs = App.getInstance().getSharedPreferences(SYSTEM_PREFS_NAME, Context.MODE_PRIVATE);
        Editor editor = sharedPrefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void putSystemLong(String key, long value) {
        SharedPreferences sharedPrefs = App.getInstance().getSharedPreferences(SYSTEM_PREFS_NAME, Context.MODE_PRIVATE);
        Editor editor = sharedPrefs.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * Pairs with getUserDataString; it writes only to the user data file.
     */
    public static void putUserDataString(String key, String value) {
        SharedPreferences sharedPrefs = App.getInstance().getSharedPreferences(USER_DATA_PREFS_NAME, Context.MODE_PRIVATE);
        Editor editor = sharedPrefs.edit();
        editor.putString(key, value);
        editor.commit();
    }
}
