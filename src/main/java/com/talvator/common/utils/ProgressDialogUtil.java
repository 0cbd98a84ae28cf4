/*
 * Keeps at most one progress dialog in a static field. Each show call replaces the previous
 * dialog, and dismissProgressDialog closes it and clears the field.
 */
package com.talvator.common.utils;

import android.app.Activity;
import android.app.ProgressDialog;

public class ProgressDialogUtil {

    private static ProgressDialog progressDialog;

    public static void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field drops the reference to the Activity and makes repeated dismiss
            // calls do nothing.
            progressDialog = null;
        }
    }

    public static void showProgressDialog(final Activity activity,
                                          int titleResouceId, int messageResouceId) {

        try {
            if (activity.isFinishing())
                return;
            // The old dialog is dismissed before a new one is created, so dialogs never stack.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // The dialog is indeterminate and cancelable. Pressing back closes it, but the field
            // keeps it until dismissProgressDialog is called.
            progressDialog = ProgressDialog
                    .show(activity, activity.getString(titleResouceId),
                            activity.getString(messageResouceId), true, true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showProgressDialogWithMessage(final Activity activity,
                                                     int titleResouceId, String message) {

        try {

            // A finishing Activity shows nothing, and any exception while showing is logged rather
            // than thrown.
            if (activity.isFinishing())
                return;
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            progressDialog = ProgressDialog.show(activity,
                    activity.getString(titleResouceId), message, true, true);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
