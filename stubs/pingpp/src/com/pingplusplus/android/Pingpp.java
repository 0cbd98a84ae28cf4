package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the Ping++ payment SDK, a billing service that cannot be had here. It takes no
 * money and opens no payment screen: each createPayment answers the calling activity, through
 * onActivityResult with REQUEST_CODE_PAYMENT, as a payment the user cancelled ("pay_result" =
 * "cancel"), i.e. unpaid. Only a test's own call to answerPaidOnceForTest() makes the next
 * payment answer "success"; that one is first reported to the merchant's server, as the billing
 * service does: a "charge.succeeded" event with the charge, posted to the charge's notify_url.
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

    public static void createPayment(final Activity activity, final String charge) {
        final Intent data = new Intent();
        String result = nextResult();
        data.putExtra("pay_result", result);
        data.putExtra("error_msg", "success".equals(result) ? "" : "user_cancelled");
        if ("success".equals(result)) {
            new Thread() {
                @Override
                public void run() {
                    reportPaid(charge);
                    answer(activity, data);
                }
            }.start();
        } else {
            answer(activity, data);
        }
    }

    private static void reportPaid(String charge) {
        try {
            JSONObject object = new JSONObject(charge).put("paid", true);
            HttpURLConnection conn = (HttpURLConnection) new URL(object.getString("notify_url")).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(new JSONObject().put("type", "charge.succeeded").put("data", new JSONObject().put("object", object))
                        .toString().getBytes(StandardCharsets.UTF_8));
            }
            conn.getResponseCode();
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void answer(final Activity activity, final Intent data) {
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
