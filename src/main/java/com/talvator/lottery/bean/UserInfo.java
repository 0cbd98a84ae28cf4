/*
 * Parses a user's profile fields from JSON. Each field is read in its own try block, so a failure
 * on one key is logged and the remaining keys are still read.
 */
package com.talvator.lottery.bean;

import org.json.JSONObject;

import com.talvator.common.utils.JsonUtil;

public class UserInfo {
	public String uid;
	public String name;
	public String sex;
	public String ossMd5Url;
	public String ossMd5Etag;
	public String ossThumbUrl;
	public String ossThumbEtag;
	public String isVip;
	public String time;
	public String region;
	public String ip;
	public String participateAmount;

	public UserInfo(JSONObject obj) {
		// A null object leaves every field null.
		if (obj == null)
			return;
		this.parse(obj);
	}

	public void parse(JSONObject obj) {
		try {
			this.uid = JsonUtil.getStringOrDefault(obj, "uid", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			this.name = JsonUtil.getStringOrDefault(obj, "name", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			this.sex = JsonUtil.getStringOrDefault(obj, "sex", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			this.ossMd5Url = JsonUtil.getStringOrDefault(obj, "ossMd5Url", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			this.ossMd5Etag = JsonUtil.getStringOrDefault(obj, "ossMd5Etag", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			this.ossThumbUrl = JsonUtil.getStringOrDefault(obj, "ossThumbUrl", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			this.ossThumbEtag = JsonUtil.getStringOrDefault(obj, "ossThumbEtag", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// The JSON key is "isVIP" in upper case. This field and time, region and ip fall back
			// to "0", while the other fields fall back to "".
			this.isVip = JsonUtil.getStringOrDefault(obj, "isVIP", "0");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			this.time = JsonUtil.getStringOrDefault(obj, "time", "0");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			this.region = JsonUtil.getStringOrDefault(obj, "region", "0");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			this.ip = JsonUtil.getStringOrDefault(obj, "ip", "0");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			this.participateAmount = JsonUtil.getStringOrDefault(obj, "participateAmount", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
