/*
 * Holds one ad entry read from a JSON object. The constructor gives each instance a random UUID,
 * and parse fills the placement fields from a nested "ad" object and the display fields from a
 * nested "biz" object.
 */
package com.talvator.lottery.bean;

import java.util.UUID;

import org.json.JSONObject;

import com.talvator.common.utils.JsonUtil;

public class Ad {

	// ad tag

	public String appId;
	public String posId;
	public String width;
	public String height;

	// biz tag

	public String imgUrl;
	public String imgEtag;
	public String ossThumbUrl;
	public String ossThumbEtag;
	public String title;
	public String desc;
	public String countUrl;
	public String clickUrl;
	public String ossUrl;

	public boolean shown = false;
	public String uuid;

	public String eleType;

	public Ad() {
		// A fresh random UUID per instance, so two ads parsed from identical JSON still differ by
		// uuid.
		uuid = UUID.randomUUID().toString();
	}

	public void parse(JSONObject json) {
		try {

			eleType = JsonUtil.getStringOrDefault(json, "eletype", "-1");

			// ad tag

			if (json.has("ad") && !json.isNull("ad")) {
				JSONObject adTagJson = json.getJSONObject("ad");
				appId = JsonUtil.getStringOrDefault(adTagJson, "appId", "0");
				posId = JsonUtil.getStringOrDefault(adTagJson, "posId", "0");
				width = JsonUtil.getStringOrDefault(adTagJson, "width", "0");
				height = JsonUtil.getStringOrDefault(adTagJson, "height", "0");
			}

			// biz tag

			if (json.has("biz") && !json.isNull("biz")) {
				JSONObject adTagJson = json.getJSONObject("biz");
				imgUrl = JsonUtil.getStringOrDefault(adTagJson, "imgUrl", "");
				imgEtag = JsonUtil.getStringOrDefault(adTagJson, "imgEtag", "");
				desc = JsonUtil.getStringOrDefault(adTagJson, "desc", "");
				ossThumbUrl = JsonUtil.getStringOrDefault(adTagJson, "ossThumbUrl", "");
				ossThumbEtag = JsonUtil.getStringOrDefault(adTagJson, "ossThumbEtag",
						"");
				clickUrl = JsonUtil.getStringOrDefault(adTagJson, "clickUrl", "");
				countUrl = JsonUtil.getStringOrDefault(adTagJson, "countUrl", "");
				title = JsonUtil.getStringOrDefault(adTagJson, "title", "");

			}

		} catch (Exception e) {
			// Any exception is printed and swallowed, so fields assigned before the failure keep
			// their values and the rest stay as they were.
			e.printStackTrace();
		}
	}

}
