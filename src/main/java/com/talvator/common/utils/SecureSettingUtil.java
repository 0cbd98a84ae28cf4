/*
 * Reads and writes strings in a named private SharedPreferences file. The constants give a prefs
 * file name, key names, on/off flags stored as "1"/"0" and a limit stored as the string "5".
 */
package com.talvator.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class SecureSettingUtil {

    public final static String SECURE_SETTING_PREFS_NAME = "SecureSetting";
    public final static String PASSWORD_KEY = "Password";//密码
    public final static String ENABLE_SECURE_KEY = "EnableSecure";//是否打开密码
    public final static String PASSWORD_COUNT_KEY = "PasswordCount";
    public final static String FLAG_ON = "1";
    public final static String FLAG_OFF = "0";
    public final static String COUNT_LIMIT = "5";//上限

    public static String getSecureString(String prefsName, Context context, String key) {
        // Uses the application context, so no Activity is held. A missing key returns "".
        SharedPreferences sharedPrefs = context.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return sharedPrefs.getString(key, "");
    }

    public static void putSecureString(String prefsName, Context context, String key, String value) {
        SharedPreferences sharedPrefs = context.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Editor editor = sharedPrefs.edit();
        editor.putString(key, value);
        // commit writes to disk synchronously on the caller's thread before returning.
        editor.commit();
    }

}
