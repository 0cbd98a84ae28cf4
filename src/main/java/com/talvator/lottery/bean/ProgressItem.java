/*
 * Parses one progress entry from JSON into string fields. Each missing key falls back to "". A
 * null object leaves every field null. An exception in the try block is caught and printed, so
 * fields read after the failure stay null while the earlier ones keep their parsed values.
 */
package com.talvator.lottery.bean;

import org.json.JSONObject;

import com.talvator.common.utils.JsonUtil;

public class ProgressItem {
	public String tid;
	public String pid;
	public String time;
	public String ossLogoUrl;
	public String ossLogoEtag;
	public String name;
	public String issue;
	public String participateAmount;
	public String luckyNum;
	public String luckyUser;
	public String productType;
	public String progressState;
	public String choice;

	public ProgressItem(JSONObject json) {
		if (null == json) {
			return;
		}
		parseJson(json);
	}

	private void parseJson(JSONObject json) {
		try {
			tid = JsonUtil.getStringOrDefault(json, "tid", "");
			pid = JsonUtil.getStringOrDefault(json, "pid", "");
			time = JsonUtil.getStringOrDefault(json, "time", "");
			ossLogoUrl = JsonUtil.getStringOrDefault(json, "ossLogoUrl", "");
			ossLogoEtag = JsonUtil.getStringOrDefault(json, "ossLogoEtag", "");
			name = JsonUtil.getStringOrDefault(json, "name", "");
			issue = JsonUtil.getStringOrDefault(json, "issue", "");
			participateAmount = JsonUtil.getStringOrDefault(json,
					"participateAmount", "");
			luckyNum = JsonUtil.getStringOrDefault(json, "luckyNum", "");
			luckyUser = JsonUtil.getStringOrDefault(json, "luckyUser", "");
			productType = JsonUtil.getStringOrDefault(json, "productType", "");
			progressState = JsonUtil.getStringOrDefault(json, "progressState",
					"");
			choice = JsonUtil.getStringOrDefault(json, "choice", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
