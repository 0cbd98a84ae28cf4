/*
 * Builds one device identifier per install and caches it both in a static field and in the
 * device_id.xml preferences. The first constructor call reads the saved value. If there is none,
 * it makes a UUID from ANDROID_ID, the phone's device id, or random bits, and puts the Md5Util
 * hash of display and build details in front, joined by "_". Later instances and getDeviceId2
 * reuse the static value without reading preferences.
 */
package com.talvator.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.core.content.ContextCompat;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class DeviceIdUtils {

    protected static String deviceId = null;
    protected static final String PREF_FILE_NAME = "device_id.xml";
    protected static final String PREF_KEY_DEVICE_ID = "device_id";

    public DeviceIdUtils(Activity activity) {
        // Checked again inside the class lock, so two threads building the first instance don't
        // both create and save an id.
        if (deviceId == null) {
            synchronized (DeviceIdUtils.class) {
                if (deviceId == null) {
                    SharedPreferences preferences = activity.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
                    String id = preferences.getString(PREF_KEY_DEVICE_ID, null);
                    if (!TextUtils.isEmpty(id)) {
                            deviceId = id ;
                    }else {
                        final String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);;
                        UUID uuid = null;
                        try {
                            // Any other ANDROID_ID gives a name-based UUID, which stays the same
                            // for that value. The listed value, or no value, takes the phone-state path instead.
                            if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
                                uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                            } else {
                                // Without READ_PHONE_STATE the phone id is not read, so a random
                                // UUID is used, and only the saved preference keeps it stable.
                                if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                                    uuid = UUID.randomUUID();
                                } else {
                                    final TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                                    // This local deviceId shadows the static field, which is only
                                    // set further down.
                                    final String deviceId = tm.getDeviceId();
                                    if (deviceId != null && deviceId.length() != 0) {
                                        uuid = UUID.nameUUIDFromBytes(deviceId.getBytes("utf8"));
                                    } else {
                                        uuid = UUID.randomUUID();
                                    }
                                }
                            }
                        } catch (UnsupportedEncodingException e) {
                            throw new RuntimeException(e);
                        }
                        // The prefix hashes screen density and pixel size with brand, board,
                        // product, model and manufacturer, so it is the same for one model with
                        // one screen.
                        DisplayMetrics dm = new DisplayMetrics();
                        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                        String strInfo = "DENSITY: " + dm.densityDpi;
                        strInfo += ", PIXELS: " + dm.heightPixels + " x " + dm.widthPixels;
                        strInfo += ", BRAND: " + Build.BRAND;
                        strInfo += ", BOARD: " + Build.BOARD;
                        strInfo += ", Product: " + Build.PRODUCT;
                        strInfo += ", MODEL: " + Build.MODEL;
                        strInfo += ", MANUFACTURER: " + Build.MANUFACTURER;
                        String str = Md5Util.getStringMd5(strInfo);
                        deviceId = str + "_" + uuid.toString();
                        // commit writes synchronously, so the id is saved before the constructor
                        // returns.
                        preferences.edit().putString(PREF_KEY_DEVICE_ID, deviceId).commit();
                    }
                }
            }
        }
    }


    /**
     * Null until a DeviceIdUtils has been constructed.
     */
    public String getDeviceId2(){
        return deviceId;
    }
}
