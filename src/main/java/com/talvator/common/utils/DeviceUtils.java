/*
 * Static lookups of device and app package facts through the Context, the package manager and the
 * Build constants. The version and channel lookups fall back to 0 or "" when the package or its
 * meta-data cannot be read, so callers get a default rather than an exception.
 */
package com.talvator.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.ArrayList;

/**
 * Device and package facts the requests and screens send or lay out with.
 */
public class DeviceUtils {

    /** The persistent id of DeviceIdUtils. */
    public static String getDeviceId(Activity activity) {
        return new DeviceIdUtils(activity).getDeviceId2();
    }

    /** {width, height} in pixels. */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // 0 when the app's own package info cannot be read.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    /** The UMENG_CHANNEL meta-data of the manifest, or "" when there is none. */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // The meta-data value may be a number or a string. toString gives its text, e.g. 10
            // becomes "10".
            if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
                return info.metaData.get("UMENG_CHANNEL").toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /** Brand, model, Android release and screen, as sent with account requests. */
    public static String getDeviceSummary(Context context) {
        int[] size = getScreenSize(context);
        // Gives e.g. "B M, Android R, 1080x2400, app V", where B, M, R and V are the brand, model,
        // release and version name.
        return Build.BRAND + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + ", " + size[0] + "x" + size[1] + ", app " + getVersionName(context);
    }

    public static ArrayList<String> getInstalledPackageNames(Context context) {
        ArrayList<String> names = new ArrayList<String>();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            names.add(info.packageName);
        }
        return names;
    }

    /**
     * Flags 0 ask for no extra fields. On NameNotFoundException the trace is logged and null is
     * returned, which both version getters check.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
