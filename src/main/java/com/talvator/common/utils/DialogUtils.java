/*
 * Builds and shows AlertDialogs with one, two or three buttons on an Activity. Each button wraps
 * the caller's listener: it first dismisses the dialog, then forwards the click if the listener
 * isn't null, so a null listener gives a plain close button. The int title, message and label
 * parameters are string resource ids, and the String ones are literal text. Nothing is shown when
 * the activity is already finishing.
 */
package com.talvator.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class DialogUtils {

    /**
     * Title, message and both button labels are resource ids; the positive button dismisses and
     * then calls positiveListener, and the negative one calls negativeListener.
     */
    public static void showResTwoButtonDialog(Activity activity, int title, int message, int confirm,
                                              final DialogInterface.OnClickListener positiveListener, int nagative,
                                              final DialogInterface.OnClickListener negativeListener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setPositiveButton(confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Dismissing before forwarding means the listener sees a closed dialog and need
                // not close it itself.
                dialog.dismiss();
                if (positiveListener != null)
                    positiveListener.onClick(dialog, which);
            }
        });
        // The negative wrapper mirrors the positive one, so either button closes the dialog even
        // when both listeners are null.
        builder.setNegativeButton(nagative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (negativeListener != null)
                    negativeListener.onClick(dialog, which);
            }
        });
        // When the activity is finishing, no dialog appears, no listener ever runs, and the caller
        // is not told.
        if (!activity.isFinishing()) {
            // create() and show() need the activity's UI thread, so callers on other threads must
            // post this call there.
            builder.create().show();
        }
    }


    /**
     * Same as showResTwoButtonDialog except that the message is a String; the title and labels
     * stay resource ids.
     */
    public static void showTextTwoButtonDialog(Activity activity, int title, String message, int confirm,
                                               final DialogInterface.OnClickListener positiveListener, int nagative,
                                               final DialogInterface.OnClickListener negativeListener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setPositiveButton(confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                if (positiveListener != null)
                    positiveListener.onClick(dialog, which);
            }
        });
        builder.setNegativeButton(nagative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (negativeListener != null)
                    negativeListener.onClick(dialog, which);
            }
        });
        if (!activity.isFinishing()) {
            builder.create().show();
        }
    }

    /**
     * Every text here (title, message and both labels) is a String, so no resource is needed.
     */
    public static void showAllTextTwoButtonDialog(Activity activity, String title, String message, String confirm,
                                                  final DialogInterface.OnClickListener positiveListener,String nagative,
                                                  final DialogInterface.OnClickListener negativeListener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setPositiveButton(confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                if (positiveListener != null)
                    positiveListener.onClick(dialog, which);
            }
        });
        builder.setNegativeButton(nagative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (negativeListener != null)
                    negativeListener.onClick(dialog, which);
            }
        });
        if (!activity.isFinishing()) {
            builder.create().show();
        }
    }

    /**
     * Builder dialogs are cancelable by default, so a back press closes this one without calling
     * positiveListener.
     */
    public static void showResOneButtonDialog(Activity activity, int title, int message, int confirm,
                                              final DialogInterface.OnClickListener positiveListener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setPositiveButton(confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (positiveListener != null)
                    positiveListener.onClick(dialog, which);
            }
        });
        if (!activity.isFinishing()) {
            builder.create().show();
        }
    }

    /**
     * Like showResOneButtonDialog with a String message; the label's resource id comes in as
     * positive.
     */
    public static void showTextOneButtonDialog(Activity activity, int title, String message, int positive,
                                               final DialogInterface.OnClickListener positiveListener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (positiveListener != null)
                    positiveListener.onClick(dialog, which);
            }
        });
        if (!activity.isFinishing()) {
            builder.create().show();
        }
    }


    /**
     * Adds a neutral button between confirm and cancel. Each listener runs after the dismiss, with
     * which set to DialogInterface.BUTTON_POSITIVE, BUTTON_NEUTRAL or BUTTON_NEGATIVE (-1, -3 or
     * -2) for the button pressed.
     */
    public static void showThreeButtonDialog(Activity activity, int title, String message, int confirm,
                                             final DialogInterface.OnClickListener positiveListener,
                                             int neutral,
                                             final DialogInterface.OnClickListener neutralListener,
                                             int cancel,
                                             final DialogInterface.OnClickListener negativeListener
    ) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setPositiveButton(confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                if (positiveListener != null)
                    positiveListener.onClick(dialog, which);
            }
        });
        builder.setNeutralButton(neutral, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (neutralListener != null)
                    neutralListener.onClick(dialog, which);
            }
        });
        builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (negativeListener != null)
                    negativeListener.onClick(dialog, which);
            }
        });
        if (!activity.isFinishing()) {
            builder.create().show();
        }
    }
}
