package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

/**
 * Stand-in for the Ping++ payment SDK, a billing service that cannot be had here. It takes no
 * money and opens no payment screen: each createPayment answers the calling activity, through
 * onActivityResult with REQUEST_CODE_PAYMENT, as a payment the user cancelled ("pay_result" =
 * "cancel"), i.e. unpaid. Only a test's own call to answerPaidOnceForTest() makes the next
 * payment answer "success".
 */
public class Pingpp {

    public static final int REQUEST_CODE_PAYMENT = 100;

    private static boolean paidOnce = false;

    /** For tests only: the next createPayment answers "success". */
    public static synchronized void answerPaidOnceForTest() {
        paidOnce = true;
    }

    private static synchronized String nextResult() {
        String result = paidOnce ? "success" : "cancel";
        paidOnce = false;
        return result;
    }

    public static void createPayment(final Activity activity, String charge) {
        final Intent data = new Intent();
        String result = nextResult();
        data.putExtra("pay_result", result);
        data.putExtra("error_msg", "success".equals(result) ? "" : "user_cancelled");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    m.setAccessible(true);
                    m.invoke(activity, REQUEST_CODE_PAYMENT, Activity.RESULT_OK, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
