/*
 * Parses a lottery detail object into string fields, paired image lists and participant UserInfo
 * objects. Null input leaves everything null. Any exception is caught and printed, so fields after
 * the failing step stay null while earlier ones keep their values.
 */
package com.talvator.lottery.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.talvator.common.utils.JsonUtil;

/**
 * 
 * @ClassName LotteryDetail
 * @Description 抽奖详情
 */
public class LotteryDetail {
	public String tid;
	public String pid;
	public String issue;
	public String name;
	public String desc;
	public ArrayList<ImageRef> images;
	public ArrayList<ImageRef> thumbs;
	public String totalDemand;
	public String rest;
	public String countdown;
	public String luckyNum;
	public String luckyUserId;
	public String luckyUserName;
	public String luckyUserImgUrl;
	public String luckyUserImgEtag;
	public String luckyTime;
	public String returnRate;
	public String luckyParticipate;
	public String participateAmount;
	public String participateLuckyNums;
	public ArrayList<UserInfo> participateUsers;
	public String startTime;
	public String detailUrl;
	public String ossLogoUrl;
	public String ossLogoEtag;
	public String shareUrl;
	public String oldUrl;

	public LotteryDetail(JSONObject json) {
		if (null == json) {
			return;
		}
		parseJson(json);
	}

	private void parseJson(JSONObject json) {
		try {
			tid = JsonUtil.getStringOrDefault(json, "tid", "");
			pid = JsonUtil.getStringOrDefault(json, "pid", "");
			issue = JsonUtil.getStringOrDefault(json, "issue", "");
			name = JsonUtil.getStringOrDefault(json, "name", "");
			desc = JsonUtil.getStringOrDefault(json, "desc", "");
			// images and thumbs are filled side by side from the same "imgs" entry. Index i in
			// both lists refers to the same picture: the full URL and etag go into images, the
			// thumbnail ones into thumbs.
			images = new ArrayList<ImageRef>();
			thumbs = new ArrayList<ImageRef>();
			// An absent "imgs" key leaves both lists empty. A present key whose value is not an
			// array throws, which skips every field parsed after this point, including the
			// participants and logo.
			if (json.has("imgs")) {
				JSONArray img = json.getJSONArray("imgs");
				int count = img.length();
				for (int i = 0; i < count; i++) {
					JSONObject item = img.getJSONObject(i);
					images.add(new ImageRef(JsonUtil.getStringOrDefault(item,
							"ossMd5Url", ""), JsonUtil.getStringOrDefault(item,
							"ossMd5Etag", "")));
					thumbs.add(new ImageRef(JsonUtil.getStringOrDefault(item,
							"ossThumbUrl", ""), JsonUtil.getStringOrDefault(
							item, "ossThumbEtag", "")));
				}
			}
			startTime = JsonUtil.getStringOrDefault(json, "startTime", "");
			detailUrl = JsonUtil.getStringOrDefault(json, "detailUrl", "");
			shareUrl = JsonUtil.getStringOrDefault(json, "shareUrl", "");
			oldUrl = JsonUtil.getStringOrDefault(json, "oldUrl", "");
			totalDemand = JsonUtil.getStringOrDefault(json, "totalDemand", "");
			rest = JsonUtil.getStringOrDefault(json, "rest", "");
			countdown = JsonUtil.getStringOrDefault(json, "countdown", "");
			luckyNum = JsonUtil.getStringOrDefault(json, "luckyNum", "");
			luckyUserId = JsonUtil.getStringOrDefault(json, "luckyUserId", "");
			luckyUserName = JsonUtil
					.getStringOrDefault(json, "luckyUserName", "");
			luckyUserImgUrl = JsonUtil.getStringOrDefault(json,
					"luckyUserImgUrl", "");
			luckyUserImgEtag = JsonUtil.getStringOrDefault(json,
					"luckyUserImgEtag", "");
			luckyTime = JsonUtil.getStringOrDefault(json, "luckyTime", "");
			returnRate = JsonUtil.getStringOrDefault(json, "returnRate", "");
			luckyParticipate = JsonUtil.getStringOrDefault(json,
					"luckyParticipate", "");
			participateAmount = JsonUtil.getStringOrDefault(json,
					"participateAmount", "");
			participateLuckyNums = JsonUtil.getStringOrDefault(json,
					"participateLuckyNums", "");
			// The JSON key is the singular "participateUser", while the field is the plural
			// participateUsers. The list is empty when the key is absent.
			participateUsers = new ArrayList<UserInfo>();
			if (json.has("participateUser")) {
				JSONArray items = json.getJSONArray("participateUser");
				int count = items.length();
				for (int i = 0; i < count; i++) {
					JSONObject item = items.getJSONObject(i);
					participateUsers.add(new UserInfo(item));
				}
			}
			// Logo fields are read last, so any earlier parse failure leaves them null rather than
			// "".
			ossLogoUrl = JsonUtil.getStringOrDefault(json, "ossLogoUrl", "");
			ossLogoEtag = JsonUtil.getStringOrDefault(json, "ossLogoEtag", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
