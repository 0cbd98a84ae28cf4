/*
 * Holds a user profile parsed from JSON and written back as a JSON string. All three constructors
 * go through parse, except that the String constructor skips it for null or empty input. The
 * no-arg constructor parses an empty object, so every field takes its fallback value. toJson
 * writes the fields back under the keys parse reads, including the four fields that are stored
 * under the "ranking", "returnRate", "prizeDesc" and "reason" keys.
 */
package com.talvator.lottery.bean;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import com.talvator.common.utils.JsonUtil;

public class UserInfo2 {
	public String userId;
	public String userId2;
	public String userPk;
	public String userPk2;
	public String name2;
	public String name;
	public String sex;
	public String sex2;
	public String score;
	public String fans;
	public String postCount;
	public String attentionCount;
	public ImageRef ossHead;
	public ImageRef ossThumb;
	public int loginType;
	public String vipExpireTime;
	public String isVip;
	public String egg;
	public String token;
	public String tokenExpireTime;
	public String inviteCode;
	public String isDaren;
	public String rel;
	public String vipLevel;
	public String reward;
	public String vipScore;
	public String isAdmin;
	public String isExpert;
	public String isDiamond;
	public String baoshiExpireTime;
	public String zhuanshiExpireTime;
	public String qq;
	public String weixin;
	public String email;
	public String joinCount;
	public String remark;
	public String joinDesc;
	public String loginName;
	public String loginPassword;
	/** "1" when the user may post paid content; off ("0") unless the server says so. */
	public String payEnabled = "0";
	/**
	 * Not assigned, so it holds Java's default 0.
	 */
	public static int SEX_UNKNOWN;
	public static int SEX_MALE = 1;
	public static int SEX_FEMALE = 2;
	public static int SEX_OTHER = 3;
	public int versionLoginByPhone;
	/**
	 * A null object is accepted: parse creates the two image refs and then returns.
	 */
	public UserInfo2(JSONObject infoJson) throws JSONException {
		parse(infoJson);
	}

	public UserInfo2(String userInfoJson) throws JSONException {
		// For null or empty input parse never runs, so ossHead and ossThumb stay null and userId2
		// stays null; toJson then returns null before touching the image refs.
		if (userInfoJson != null && userInfoJson.length() != 0) {
			JSONObject infoJson = new JSONObject(userInfoJson);
			parse(infoJson);
		}
	}

	public UserInfo2() {
		try {
			// An empty object makes parse take its fallback values; the catch is there only
			// because parse declares JSONException.
			JSONObject json = new JSONObject();
			parse(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void parse(JSONObject infoJson) throws JSONException {
		// Created before the null check, so after any parse call both refs are non-null.
		ossHead = new ImageRef();
		ossThumb = new ImageRef();

		if (infoJson == null) {
			return;
		}

		// The uid, upk, name and sex keys fill the fields suffixed with 2; the unsuffixed fields
		// are filled further down from other keys.
		userPk2 = JsonUtil.getStringOrDefault(infoJson, "upk", "0");
		userId2 = JsonUtil.getStringOrDefault(infoJson, "uid", "0");
		name2 = JsonUtil.getStringOrDefault(infoJson, "name", "");
		// Falls back to "nickname" when "name" yields an empty value.
		if (TextUtils.isEmpty(name2)) {
			name2 = JsonUtil.getStringOrDefault(infoJson, "nickname", "");
		}
		sex2 = JsonUtil.getStringOrDefault(infoJson, "sex", "1");
		if (!infoJson.isNull("score"))
			score = infoJson.getString("score");

		// Read as a long and narrowed with intValue, with 2 as the fallback.
		loginType = JsonUtil.getLongOrDefault(infoJson, "loginType", 2L).intValue();

		if (!infoJson.isNull("versionLoginByPhone"))
			versionLoginByPhone = infoJson.getInt("versionLoginByPhone");

		if (!infoJson.isNull("ossHead")) {
			// The value is read as a string and parsed again, so the nested block may also arrive
			// as a string holding JSON.
			JSONObject headJson = new JSONObject(infoJson.getString("ossHead"));
			if (!headJson.isNull("url"))
				ossHead.url = headJson.getString("url");
			if (!headJson.isNull("etag"))
				ossHead.etag = headJson.getString("etag");
		}
		if (!infoJson.isNull("ossThumb")) {
			JSONObject thumbJson = new JSONObject(infoJson.getString("ossThumb"));
			if (!thumbJson.isNull("url"))
				ossThumb.url = thumbJson.getString("url");
			if (!thumbJson.isNull("etag"))
				ossThumb.etag = thumbJson.getString("etag");
		}
		// The flat url and etag keys are read after the nested blocks, so when both forms are
		// present the flat values win.
		if (!infoJson.isNull("ossThumbUrl")) {
			ossThumb.url = infoJson.getString("ossThumbUrl");
		}
		if (!infoJson.isNull("ossThumbEtag")) {
			ossThumb.etag = infoJson.getString("ossThumbEtag");
		}
		if (!infoJson.isNull("ossMd5Url")) {
			ossHead.url = infoJson.getString("ossMd5Url");
		}
		if (!infoJson.isNull("ossMd5Etag")) {
			ossHead.etag = infoJson.getString("ossMd5Etag");
		}
		fans = JsonUtil.getStringOrDefault(infoJson, "fans", "0");
		postCount = JsonUtil.getStringOrDefault(infoJson, "post", "0");
		attentionCount = JsonUtil.getStringOrDefault(infoJson, "atte", "0");

		isVip = JsonUtil.getStringOrDefault(infoJson, "isVIP", "0");
		vipExpireTime = JsonUtil.getStringOrDefault(infoJson, "vipExpireTime", "0");
		egg = JsonUtil.getStringOrDefault(infoJson, "egg", "0");
		token = JsonUtil.getStringOrDefault(infoJson, "token", "0");
		if (!infoJson.isNull("tokenExpireTime"))
			tokenExpireTime = infoJson.getString("tokenExpireTime");
		inviteCode = JsonUtil.getStringOrDefault(infoJson, "inviteCode", "0");
		isDaren = JsonUtil.getStringOrDefault(infoJson, "isDaren", "0");

		if (!infoJson.isNull("rel"))
			rel = infoJson.getString("rel");

		vipLevel = JsonUtil.getStringOrDefault(infoJson, "vipLevel", "0");
		reward = JsonUtil.getStringOrDefault(infoJson, "reward", "0");
		vipScore = JsonUtil.getStringOrDefault(infoJson, "vipScore", "0");
		isAdmin = JsonUtil.getStringOrDefault(infoJson, "isAdmin", "0");

		baoshiExpireTime = JsonUtil.getStringOrDefault(infoJson, "baoshiExpireTime", "0");
		zhuanshiExpireTime = JsonUtil.getStringOrDefault(infoJson, "zhuanshiExpireTime", "0");

		// isExpert comes from "isDashi" and falls back to an empty string, not "0" like the other
		// flags.
		isExpert = JsonUtil.getStringOrDefault(infoJson, "isDashi", "");
		isDiamond = JsonUtil.getStringOrDefault(infoJson, "isDiamond", "0");

		qq = JsonUtil.getStringOrDefault(infoJson, "qq", "");
		weixin = JsonUtil.getStringOrDefault(infoJson, "weixin", "");
		email = JsonUtil.getStringOrDefault(infoJson, "email", "");
		joinCount = JsonUtil.getStringOrDefault(infoJson, "joinCount", "");
		// These four fields take values from "ranking", "returnRate", "prizeDesc" and "reason",
		// and toJson writes them back under the same keys.
		userPk = JsonUtil.getStringOrDefault(infoJson, "ranking", "");
		userId = JsonUtil.getStringOrDefault(infoJson, "returnRate", "");
		name = JsonUtil.getStringOrDefault(infoJson, "prizeDesc", "");
		sex = JsonUtil.getStringOrDefault(infoJson, "reason", "");
		remark = JsonUtil.getStringOrDefault(infoJson, "remark", "");
		joinDesc = JsonUtil.getStringOrDefault(infoJson, "joinDesc", "");
		payEnabled = JsonUtil.getStringOrDefault(infoJson, "payEnabled", "0");
	}

	public String toJson() {
		// userId2 is null only when parse never ran or was given null, so such an instance has no
		// JSON form.
		if (userId2 == null)
			return null;
		JSONObject json = new JSONObject();
		try {
			json.put("uid", userId2);
			json.put("upk", userPk2);
			json.put("name", name2);
			json.put("sex", sex2);
			// Under org.json, putting a null value removes the key, so a null score,
			// tokenExpireTime or rel is omitted and parse leaves it null again.
			json.put("score", score);
			json.put("loginType", loginType);
			json.put("versionLoginByPhone", versionLoginByPhone);
			// The image refs are nested through ImageRef.toJson; parse reads them back under the
			// same "ossHead" and "ossThumb" keys.
			json.put("ossHead", ossHead.toJson());
			json.put("ossThumb", ossThumb.toJson());
			json.put("fans", fans);
			json.put("post", postCount);
			json.put("atte", attentionCount);
			json.put("isVIP", isVip);
			json.put("vipExpireTime", vipExpireTime);
			json.put("egg", egg);
			json.put("token", token);
			json.put("tokenExpireTime", tokenExpireTime);
			json.put("inviteCode", inviteCode);
			json.put("isDaren", isDaren);
			json.put("rel", rel);
			json.put("vipLevel", vipLevel);
			json.put("reward", reward);
			json.put("vipScore", vipScore);
			json.put("isAdmin", isAdmin);
			// 专属礼包
			json.put("joinCount", joinCount);
			json.put("ranking", userPk);
			json.put("returnRate", userId);
			json.put("prizeDesc", name);
			json.put("reason", sex);
			// 专属礼包 end
			json.put("zhuanshiExpireTime", zhuanshiExpireTime);
			json.put("baoshiExpireTime", baoshiExpireTime);

			json.put("qq", qq);
			json.put("weixin", weixin);
			json.put("email", email);
			json.put("remark", remark);
			json.put("joinDesc", joinDesc);
			json.put("payEnabled", payEnabled);
			// isExpert goes out under "isDashi", the key parse reads it from, so it survives a
			// round trip.
			json.put("isDashi", isExpert);
			json.put("isDiamond", isDiamond);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
