/*
 * Parses a winner entry directly in the constructor. Missing keys fall back to "" and a null
 * object leaves all fields null. Only JSONException is caught here, so other runtime exceptions
 * reach the caller.
 */
package com.talvator.lottery.bean;

import org.json.JSONException;
import org.json.JSONObject;

import com.talvator.common.utils.JsonUtil;

public class WinnerItem {
	public String tid;
	public String pid;
	public String name;
	public String issue;
	public String ossMd5Url;
	public String ossMd5Etag;
	public String total;
	public String rest;
	public String sortNo;

	public WinnerItem(JSONObject json) {
		if (null == json) {
			return;
		}
		try {
			tid = JsonUtil.getStringOrDefault(json, "tid", "");
			pid = JsonUtil.getStringOrDefault(json, "pid", "");
			name = JsonUtil.getStringOrDefault(json, "name", "");
			issue = JsonUtil.getStringOrDefault(json, "issue", "");
			ossMd5Url = JsonUtil.getStringOrDefault(json, "ossMd5Url", "");
			ossMd5Etag = JsonUtil.getStringOrDefault(json, "ossMd5Etag", "");
			total = JsonUtil.getStringOrDefault(json, "total", "");
			rest = JsonUtil.getStringOrDefault(json, "rest", "");
			sortNo = JsonUtil.getStringOrDefault(json, "sortNo", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
