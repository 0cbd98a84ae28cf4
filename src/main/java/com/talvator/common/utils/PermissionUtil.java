/*
 * Asks at runtime for a fixed set of permissions when any one of them is not yet granted. On API
 * levels below 22 it does nothing.
 */
package com.talvator.common.utils;

import android.Manifest;
import android.app.Activity;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtil {

    public static void requestPermissions(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // A result of 0 means granted, so a single missing permission triggers a request for
            // all five. READ_MEDIA_IMAGES is checked only on API 33 and above, but it is always
            // part of the request.
            if (ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_WIFI_STATE") != 0
                    || ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") != 0
                    || ContextCompat.checkSelfPermission(activity, "android.permission.READ_PHONE_STATE") != 0
                    || ContextCompat.checkSelfPermission(activity, "android.permission.CAMERA") != 0
                    || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    && ContextCompat.checkSelfPermission(activity, "android.permission.READ_MEDIA_IMAGES") != 0)) {
                String[] permissions = new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.READ_MEDIA_IMAGES};
                // The activity's permission result callback receives 123 as the request code.
                ActivityCompat.requestPermissions(activity, permissions, 123);
            }
        }
    }

}
