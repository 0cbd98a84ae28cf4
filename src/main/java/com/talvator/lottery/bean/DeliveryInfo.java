/*
 * Turns a delivery JSON object into string fields and a list of CardInfo. The constructor parses
 * only non-null input; null leaves every field, including cards, null. Parsing runs top to bottom
 * inside one try block, so an exception leaves the fields after the failing step null. Fields
 * before it keep their values.
 */
package com.talvator.lottery.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.talvator.common.utils.JsonUtil;

public class DeliveryInfo {
	public String productType;
	public String state;
	public String awardTime;
	public String addr;
	public String receiver;
	public String contact;
	public String confirmAddrTime;
	public String exchangeType;
	public String exchangeTypeTime;
	public String cardCount;
	public String cardDesc;
	public ArrayList<CardInfo> cards;
	public String sendGoodContent;
	public String trackName;
	public String trackNo;
	public String sendGoodTime;
	public String confirmTime;
	public String shaidanTime;

	public DeliveryInfo(JSONObject json) {
		if (null == json) {
			return;
		}
		parseJson(json);
	}

	private void parseJson(JSONObject json) {
		try {
			productType = JsonUtil.getStringOrDefault(json, "productType", "");
			state = JsonUtil.getStringOrDefault(json, "state", "");
			awardTime = JsonUtil.getStringOrDefault(json, "awardTime", "");
			addr = JsonUtil.getStringOrDefault(json, "addr", "");
			receiver = JsonUtil.getStringOrDefault(json, "receiver", "");
			contact = JsonUtil.getStringOrDefault(json, "contact", "");
			confirmAddrTime = JsonUtil.getStringOrDefault(json,
					"confirmAddrTime", "");
			exchangeType = JsonUtil.getStringOrDefault(json, "exchangeType", "");
			exchangeTypeTime = JsonUtil.getStringOrDefault(json,
					"exchangeTypeTime", "");
			cardCount = JsonUtil.getStringOrDefault(json, "cardCount", "");
			cardDesc = JsonUtil.getStringOrDefault(json, "cardDesc", "");
			sendGoodContent = JsonUtil.getStringOrDefault(json,
					"sendGoodContent", "");
			// Turns the two-character sequence backslash-n into a real line break. For example,
			// the received text a\nb becomes two lines, "a" and "b".
			sendGoodContent = sendGoodContent.replace("\\n", "\n");
			trackName = JsonUtil.getStringOrDefault(json, "trackName", "");
			trackNo = JsonUtil.getStringOrDefault(json, "trackNo", "");
			sendGoodTime = JsonUtil.getStringOrDefault(json, "sendGoodTime", "");
			confirmTime = JsonUtil.getStringOrDefault(json, "confirmTime", "");
			shaidanTime = JsonUtil.getStringOrDefault(json, "shaidanTime", "");
			// cards is always created once parsing reaches here, empty when "cards" is absent. If
			// an element is not an object, getJSONObject throws and the list keeps only the
			// earlier entries.
			cards = new ArrayList<CardInfo>();
			if (json.has("cards")) {
				JSONArray items = json.getJSONArray("cards");
				int count = items.length();
				for (int i = 0; i < count; i++) {
					JSONObject item = items.getJSONObject(i);
					cards.add(new CardInfo(item));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
