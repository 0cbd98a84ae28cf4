/*
 * Holds a card's number, password and validity time read from JSON. A null JSON object leaves all
 * three null, while missing keys become empty strings.
 */
package com.talvator.lottery.bean;

import com.talvator.common.utils.JsonUtil;

import org.json.JSONObject;

public class CardInfo {
	public CardInfo(JSONObject json){
		if (json == null) return;
		parse(json);
	}
	public String cardNo;
	public String cardPass;
	public String validTime; 
	
	private void parse(JSONObject json){
		try{
			cardNo = JsonUtil.getStringOrDefault(json, "cardNo", "");
			cardPass = JsonUtil.getStringOrDefault(json, "cardPass", "");
			validTime = JsonUtil.getStringOrDefault(json, "validTime", "");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
