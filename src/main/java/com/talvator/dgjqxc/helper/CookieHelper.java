package com.talvator.dgjqxc.helper;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.talvator.lottery.bean.ApiEndpoints;

/**
 * Keeps the web pages' cookies in step with the app.
 */
public class CookieHelper {

	/**
	 * Sets the given cookies ("name=value; name2=value2") for the activity pages; no cookies
	 * clears the ones the web pages hold.
	 */
	public static void syncCookies(Context context, String cookies) {
		CookieManager manager = CookieManager.getInstance();
		if (TextUtils.isEmpty(cookies)) {
			manager.removeAllCookies(null);
		} else {
			for (String cookie : cookies.split(";")) {
				manager.setCookie(ApiEndpoints.getActivityBaseUrl(), cookie.trim());
			}
		}
		manager.flush();
	}
}
