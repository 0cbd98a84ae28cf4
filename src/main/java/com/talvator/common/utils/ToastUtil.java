/*
 * Shows short, centered toasts on the UI thread from a resource id or from text. Any toast still
 * showing is cancelled first, so only the newest is visible.
 */
package com.talvator.common.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {

    static Toast toast;
    /**
     * Read and written only inside runnables passed to runOnUiThread, so it is touched only on the
     * main thread.
     */
    private static Toast currentToast;

    public static final void showToastResId(final Activity activity, final int resId) {
        try {
            // A null or finishing Activity gets no toast.
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // runOnUiThread runs the block at once when already on the UI thread; otherwise it
            // posts the block to that thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (currentToast != null) {
                        currentToast.cancel();
                        currentToast = null;
                    }
                    // The application context is used, so the toast does not keep the Activity
                    // alive.
                    currentToast = Toast.makeText(activity.getApplicationContext(), resId,
                            Toast.LENGTH_SHORT);
                    currentToast.setGravity(Gravity.CENTER, 0, 0);
                    currentToast.show();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final void showToastText(final Activity activity, final String text) {
        try {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Null or empty text shows nothing.
            if (TextUtils.isEmpty(text)) {
                return;
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (currentToast != null) {
                        currentToast.cancel();
                        currentToast = null;
                    }
                    currentToast = Toast.makeText(activity.getApplicationContext(), text,
                            Toast.LENGTH_SHORT);
                    currentToast.setGravity(Gravity.CENTER, 0, 0);
                    currentToast.show();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
