/*
 * Parses one balance entry from JSON. A null object leaves all three fields null; otherwise
 * missing desc falls back to "", amount and time to "0".
 */
package com.talvator.lottery.bean;

import org.json.JSONObject;

import com.talvator.common.utils.JsonUtil;

/**
 * 
 * @ClassName AmountRecord
 * @Description 余额明细
 */
public class AmountRecord {
	public String time;
	public String amount;
	public String desc;

	public AmountRecord(JSONObject json) {
		if (null == json) {
			return;
		}
		parseJson(json);
	}

	private void parseJson(JSONObject json) {
		try {
			desc = JsonUtil.getStringOrDefault(json, "desc", "");
			amount = JsonUtil.getStringOrDefault(json, "amount", "0");
			time = JsonUtil.getStringOrDefault(json, "time", "0");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
