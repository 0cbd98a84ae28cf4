package com.talvator.common.utils;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Window set-up for full-screen viewers.
 */
public class WindowUtils {

    /** Shows the activity full screen, without the status bar. */
    public static void init(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
