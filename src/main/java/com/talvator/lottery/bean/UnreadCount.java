/*
 * Holds two unread-message counters as strings and converts them to and from a JSON string with
 * the keys systemCount and atMeCount.
 */
package com.talvator.lottery.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class UnreadCount {
	public String systemCount;
	public String atMeCount;

	public UnreadCount() {
	}

	/**
	 * Null or empty text leaves both fields null without throwing. Invalid JSON throws
	 * JSONException to the caller. A counter that is absent or JSON null stays null.
	 */
	public UnreadCount(String json) throws JSONException {
		if (json == null || json.length() == 0) {
			return;
		}

		JSONObject obj = new JSONObject(json);
		if (!obj.isNull("systemCount")) {
			systemCount = obj.getString("systemCount");
		}
		if (!obj.isNull("atMeCount")) {
			atMeCount = obj.getString("atMeCount");
		}
	}

	/**
	 * Null fields are dropped by put, so a default instance gives "{}".
	 */
	public String toJson() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("systemCount", systemCount);
			obj.put("atMeCount", atMeCount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
}
