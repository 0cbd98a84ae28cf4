/*
 * Sends the user-configuration requests to the server. Each method builds a POST body from the
 * UserSession user id and token, the device id and device type "1". It calls HttpClient.request
 * and returns the "ret" field as a string when "code" is "200". A different code, or any
 * exception, returns "{}" instead.
 */
package com.talvator.lottery.biz;

import android.app.Activity;
import android.text.TextUtils;

import com.talvator.common.net.HttpClient;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.JsonUtil;
import com.talvator.lottery.bean.ApiEndpoints;

import org.json.JSONObject;

public class UserApi {

	public static String fetchUserInfo(Activity activity){
		try {
			JSONObject params = new JSONObject();
			params.put("upk", UserSession.getUserId());
			params.put("deviceType", "1");
			params.put("deviceId", DeviceUtils.getDeviceId(activity));
			params.put("token", UserSession.getToken());

			// Runs the network call on the calling thread.
			JSONObject json = HttpClient.request(
					ApiEndpoints.getUserConfigAllUrl(), "POST", params);

			// A missing code defaults to "-1", so it counts as a failure.
			if (!"200".equals(JsonUtil.getStringOrDefault(json, "code", "-1"))) {
				return "{}";
			}
			return JsonUtil.getStringOrDefault(json, "ret", "{}");
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return "{}";
	}
	
	/**
	 * 配置通知
	 * @param activity
	 * @param _1
	 * @param _2
	 * @param _3
	 * @param _4
	 * @param _5
	 * @return
	 */
	public static String updateSettings(Activity activity, String _1, String _2, String _3, String _4, String _5){
		try {
			JSONObject params = new JSONObject();
			params.put("upk", UserSession.getUserId());
			params.put("deviceType", "1");
			params.put("deviceId", DeviceUtils.getDeviceId(activity));
			params.put("token", UserSession.getToken());
			
			// Only non-empty arguments are added. For example, passing just _5 = "0" sends
			// "advertise" alongside the four identity fields.
			if(!TextUtils.isEmpty(_1))
				params.put("newPost", _1);
			if(!TextUtils.isEmpty(_2))
				params.put("newComment", _2);
			if(!TextUtils.isEmpty(_3))
				params.put("newAtte", _3);
			if(!TextUtils.isEmpty(_4))
				params.put("useSound", _4);
			if(!TextUtils.isEmpty(_5))
				params.put("advertise", _5);

			JSONObject json = HttpClient.request(
					ApiEndpoints.setUserConfigTuisongUrl(), "POST", params);

			if (!"200".equals(JsonUtil.getStringOrDefault(json, "code", "-1"))) {
				return "{}";
			}
			// A successful response without "ret" also falls back to "{}".
			return JsonUtil.getStringOrDefault(json, "ret", "{}");
		}catch (Exception e) {
			e.printStackTrace();
		}
		return "{}";
	}
}
