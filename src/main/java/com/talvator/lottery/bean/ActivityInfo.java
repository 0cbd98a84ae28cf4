/*
 * Holds one lottery activity as thirteen string fields copied from a JSON object. A null object
 * skips parsing and leaves every field null. Otherwise parse reads each key through
 * JsonUtil.getStringOrDefault, with "" as the default.
 */
package com.talvator.lottery.bean;

import org.json.JSONObject;

import com.talvator.common.utils.JsonUtil;

public class ActivityInfo {
	public String tid;
	public String pid;
	public String time;
	public String ossLogoUrl;
	public String ossLogoEtag;
	public String name;
	public String issue;
	public String participateAmount;
	public String totalDemand;
	public String rest;
    public String countdown;
	public String luckyNum;
	public String luckyUser;

	public ActivityInfo(JSONObject obj) {
		if (obj == null)
			return;
		this.parse(obj);
	}

	/**
	 * Every read sits in one try block. An exception on any key stops the remaining reads, so that
	 * field and the fields after it stay null.
	 */
	private void parse(JSONObject object) {
		try {
			this.tid = JsonUtil.getStringOrDefault(object, "tid", "");
			this.pid = JsonUtil.getStringOrDefault(object, "pid", "");
			this.time = JsonUtil.getStringOrDefault(object, "time", "");
			this.ossLogoUrl = JsonUtil.getStringOrDefault(object, "ossLogoUrl", "");
			this.ossLogoEtag = JsonUtil.getStringOrDefault(object, "ossLogoEtag", "");
			this.name = JsonUtil.getStringOrDefault(object, "name", "");
			this.issue = JsonUtil.getStringOrDefault(object, "issue", "");
			this.participateAmount = JsonUtil.getStringOrDefault(object, "participateAmount", "");
			this.totalDemand = JsonUtil.getStringOrDefault(object, "totalDemand", "");
			this.rest = JsonUtil.getStringOrDefault(object, "rest", "");
            this.countdown = JsonUtil.getStringOrDefault(object, "countdown", "");
			this.luckyNum = JsonUtil.getStringOrDefault(object, "luckyNum", "");
			this.luckyUser = JsonUtil.getStringOrDefault(object, "luckyUser", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
