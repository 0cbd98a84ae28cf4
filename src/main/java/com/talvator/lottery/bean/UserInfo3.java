/*
 * Holds a user's id, name, sex, thumbnail reference, VIP state, count and time parsed from JSON. A
 * null JSON object leaves every field null. Missing keys give "" for the text fields and "0" for
 * count and time.
 */
package com.talvator.lottery.bean;

import com.talvator.common.utils.JsonUtil;

import org.json.JSONObject;

public class UserInfo3 {
	public UserInfo3(JSONObject json){
		if (json == null) return;
		parse(json);
	}
	public String uid;
	public String name;
	public String sex ;
    public String ossThumbUrl;
	public String ossThumbEtag;
	public String isVip ;
	public String count;
	public String time ;
	public void parse(JSONObject json){
		try{
			uid = JsonUtil.getStringOrDefault(json, "uid", "");
			name = JsonUtil.getStringOrDefault(json, "name", "");

			sex = JsonUtil.getStringOrDefault(json, "sex", "");

			ossThumbUrl = JsonUtil.getStringOrDefault(json, "ossThumbUrl", "");
			ossThumbEtag = JsonUtil.getStringOrDefault(json, "ossThumbEtag", "");

			// Read from the key "isVIP", with a capital VIP, although the field is named isVip.
			isVip = JsonUtil.getStringOrDefault(json, "isVIP", "");
			count = JsonUtil.getStringOrDefault(json, "count", "0");
			time = JsonUtil.getStringOrDefault(json, "time", "0");

		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
