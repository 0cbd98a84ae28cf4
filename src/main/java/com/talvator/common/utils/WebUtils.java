/*
 * Builds Intents that show a page either inside ActWebView or in an installed browser, and keeps
 * lastActionTime, the wall-clock millisecond time of the latest call to any mark method. The
 * Intent methods only build and return the Intent, and the caller starts the activity.
 */
package com.talvator.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.talvator.dgjqxc.act.ActWebView;

import java.util.ArrayList;

/**
 * 网页视图工具。方便Web视图的加载和打开
 *
 */
public class WebUtils {

    public static long lastActionTime = 0;

    /**
     * 30 * 60 * 1000 is 1,800,000 ms, thirty minutes.
     */
    private static final long SESSION_TIMEOUT_MS = 30 * 60 * 1000;

    public static void attachFragmentPage(Fragment fragment, String pageName) {
    }

    public static void detachFragmentPage(Fragment fragment, String pageName) {
    }

    /**
     * Each mark method, whatever its arguments, just stamps the current time into lastActionTime.
     */
    public static void markClick(Context context, String eventName) {
        lastActionTime = System.currentTimeMillis();
    }

    public static void markShow(Context context, String eventName) {
        lastActionTime = System.currentTimeMillis();
    }

    public static void markLoad(Context context, String eventName) {
        lastActionTime = System.currentTimeMillis();
    }

    public static void markRefresh(Context context, String eventName) {
        lastActionTime = System.currentTimeMillis();
    }

    public static void markResume(Context context) {
        lastActionTime = System.currentTimeMillis();
    }

    public static void markPause(Context context) {
        lastActionTime = System.currentTimeMillis();
    }

    /**
     * 打开浏览器浏览网页
     *
     * @param activity 上下文Activity
     * @param url      网页地址
     */
    public static Intent openWebView(Activity activity, String url) {
        Intent intent = new Intent();
        intent.setClass(activity, ActWebView.class);
        intent.putExtra("allowResetTitle", true);
        intent.putExtra("url", url);
        return intent;
    }




    /**
     * 打开浏览器，优先使用已安装的常见浏览器
     */
    public static Intent openInBrowser(Activity activity, String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);

        ArrayList<String> mPackageNames = DeviceUtils.getInstalledPackageNames(activity);
        // Checked in this order, so the first listed browser that is installed wins.
        String[] otherBrowser = {"com.tencent.mtt", "com.UCMobile", "sogou.mobile.explorer", "com.ijinshan.browser_fast",
                "com.android.chrome", "com.browser2345", "com.baidu.browser.apps", "com.android.browser"};
        for (int i = 0; i < 8; i++) {
            if (mPackageNames.contains(otherBrowser[i])) {
                try {
                    PackageManager pm = activity.getApplicationContext().getPackageManager();
                    // getLaunchIntentForPackage gives null for a package with no launcher
                    // activity; the NullPointerException lands in the catch, and the loop tries
                    // the next browser.
                    String packageName = pm.getLaunchIntentForPackage(otherBrowser[i]).resolveActivity(pm).getClassName();
                    if (!TextUtils.isEmpty(packageName)) {
                        intent.setClassName(otherBrowser[i], packageName);
                    }
                    // Once an installed browser resolves, the intent is returned even if the class
                    // name came back empty, which leaves it a plain ACTION_VIEW intent.
                    return intent;
                } catch (Exception e) {
                }
            }
        }
        // With no listed browser installed, the implicit ACTION_VIEW intent lets the system pick a
        // handler.
        return intent;
    }
}
