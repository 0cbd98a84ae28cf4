/*
 * Models a paid post or plan read from JSON. fromJson copies scalar fields and paired full-size
 * and thumbnail image refs, then sets spannedContent to the content plus extContent. It then calls
 * highlightMatches, which may replace spannedContent with a rendering of the plans in dataJson,
 * coloring the digit ranges that match num. toJson writes most fields back under the keys fromJson
 * reads, pairing imageList and thumbList by index.
 */
package com.talvator.lottery.bean;

import android.graphics.Color;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.talvator.common.components.SerializableSpannable;
import com.talvator.common.utils.JsonUtil;

public class Post implements Serializable {

	private static final long serialVersionUID = 7996883983208938970L;
	public String resourceId;// 对应的方案、帖子、专家ID
	public String payState;// 0:未付费,1:已付费
	public String price;// 购买帖子所需金幣
	public String extContent;// 引导购买链接
	public String imgPayState;// 图片收费状态
	public String imgPrice;// 图片购买所需金幣
	public String content;// 内容
	public String highlightWords;// 需高亮的类型，以";"分隔
	public String pubTime;// 发布时间
	public String type;// 内容类型
	public String subType; //内容子类型
	public ArrayList<ImageRef> imageList;
	public ArrayList<ImageRef> thumbList;// 缩略图
	public String num;
	public String dataJson;

	public String state;

	/**
	 * 高亮内容（方案、帖子通用）
	 */
 	public SerializableSpannable spannedContent;
	
	/**
	 * 将需高亮类型的方案拼成文本，并给其中命中的号码着色
	 */
	private void highlightMatches() {
		// Runs only when both highlightWords and num are non-empty; otherwise spannedContent keeps
		// the text built in fromJson. When it does produce text, that text comes from the plans in
		// dataJson and not from content.
		if (!TextUtils.isEmpty(highlightWords) && !TextUtils.isEmpty(num)) {
			// Each token is matched exactly, with equals, against a plan's type; surrounding
			// spaces would prevent a match.
			String[] highlightTypes = highlightWords.split(";");
			try {
				JSONArray allMatchArray;
				allMatchArray = new JSONArray(dataJson);
				// An empty plan array returns early, leaving the content-based spannedContent.
				if (allMatchArray.length() == 0)
					return;
				ArrayList<DigitPlan> allPlanList = new ArrayList<DigitPlan>();
				for (int i = 0; i < allMatchArray.length(); i++) {
					DigitPlan thisPlan = new DigitPlan();
					thisPlan.parseFrom(allMatchArray.getJSONObject(i));
					allPlanList.add(thisPlan);
				}
				// A flat list read as start/end pairs by the span loop below: entries 2k and 2k+1
				// bound one colored range.
				ArrayList<Integer> highlightRanges = new ArrayList<Integer>();
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < allPlanList.size(); i++) {
					DigitPlan digitPlan = allPlanList.get(i);
					boolean isToHighlight = false;
					for (String hlt : highlightTypes) {
						if(hlt.equals(digitPlan.type)){
							isToHighlight = true;
						}
					}
				
					// Plans of a type that isn't listed still add their text, so the offsets of
					// later plans account for it, but they add no ranges.
					if (!isToHighlight) {
						sb.append(digitPlan.format(true));
						sb.append("\n");
						sb.append("\n");
						continue;
					}

					ArrayList<Integer> thisRanges = digitPlan.getHighlightRanges(num);
					// Ranges are shifted by the buffer length taken before this plan is appended.
					// For example, if sb holds 12 chars and the plan yields [3, 5], the stored
					// range is [15, 17].
					int currLength = sb.length();
					for (int j = 0; j < thisRanges.size(); j++) {
						thisRanges.set(j, thisRanges.get(j) + currLength);
					}
					highlightRanges.addAll(thisRanges);

					sb.append(digitPlan.format(true));
					sb.append("\n");
					sb.append("\n");
				}

				// format to SpannableString

				String plainText = sb.toString();
				// 删除末尾的两个"\n"
				if (!TextUtils.isEmpty(plainText)) {
					// Drops the "\n\n" that follows the last plan. Non-empty text always ends with
					// it, because every plan appends one.
					plainText = plainText.substring(0, plainText.length() - 2);
					SerializableSpannable ss = null;
					// extContent goes after the plan text, so the computed offsets still point
					// into the plan text.
					if (!TextUtils.isEmpty(extContent))
						ss = new SerializableSpannable(plainText + "\n" + extContent);
					else
						ss = new SerializableSpannable(plainText);
					// Integer division pairs up the entries; an odd trailing entry would be
					// ignored.
					for (int i = 0; i < highlightRanges.size() / 2; i++) {
						ForegroundColorSpan span = new ForegroundColorSpan(Color.rgb(232, 90, 101));
						ss.setSpan(span, highlightRanges.get(i * 2), highlightRanges.get(i * 2 + 1),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					
					// spannedContent is only replaced here, so a JSON error raised earlier leaves
					// the fromJson value in place.
					spannedContent = ss;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A missing image key or a malformed "imgs" entry throws out of this method, leaving the post
	 * partly filled and highlighting not run.
	 */
	public void fromJson(JSONObject json) throws Exception {
		// fields
		type = JsonUtil.getStringOrDefault(json, "type", "");
		subType = JsonUtil.getStringOrDefault(json, "subType", "");
		resourceId = JsonUtil.getStringOrDefault(json, "rid", "");
		payState = JsonUtil.getStringOrDefault(json, "payState", "0");
		price = JsonUtil.getStringOrDefault(json, "price", "0");
		extContent = JsonUtil.getStringOrDefault(json, "extContent", "");
		imgPayState = JsonUtil.getStringOrDefault(json, "imgPayState", "0");// 图片收费状态
		imgPrice = JsonUtil.getStringOrDefault(json, "imgPrice", "0");// 图片收费金额
		if (!json.isNull("content"))
			content = json.getString("content").replace("\\n", "\n");

		if (!json.isNull("pubtime"))
			pubTime = json.getString("pubtime");
		if (!json.isNull("state"))
			state = json.getString("state");
		// 高亮投注数字相关
		num = JsonUtil.getStringOrDefault(json, "num", "");
		dataJson = JsonUtil.getStringOrDefault(json, "dataJson", "[]");
		highlightWords = JsonUtil.getStringOrDefault(json, "miaohong", "");

		// Both lists are recreated on each call and filled in step, one full-size and one
		// thumbnail ref per entry, so they always have equal length.
		imageList = new ArrayList<ImageRef>();
		thumbList = new ArrayList<ImageRef>();
		if (!json.isNull("imgs")) {
			JSONArray imgsJsonArray = json.getJSONArray("imgs");
			for (int i = 0; i < imgsJsonArray.length(); i++) {
				JSONObject imgJson = imgsJsonArray.getJSONObject(i);
				ImageRef imageRef = new ImageRef(
						imgJson.getString(AppConstants.OSS_MD5_URL_KEY),
						imgJson.getString(AppConstants.OSS_MD5_ETAG_KEY));
				imageList.add(imageRef);

				ImageRef thumbImageRef = new ImageRef(
						imgJson.getString(AppConstants.OSS_THUMB_URL_KEY),
						imgJson.getString(AppConstants.OSS_THUMB_ETAG_KEY));
				thumbList.add(thumbImageRef);
			}
		}
		
		// A null content becomes an empty string, so spannedContent is never built from "null".
		String text = content == null ? "" : content;
		if (!TextUtils.isEmpty(extContent))
			spannedContent = new SerializableSpannable(text + "\n" + extContent);
		else
			spannedContent = new SerializableSpannable(text);

		highlightMatches();
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("rid", resourceId);
			json.put("payState", payState);
			json.put("price", price);
			json.put("extContent", extContent);// 引导购买链接
			json.put("imgPayState", imgPayState);// 图片收费状态
			json.put("imgPrice", imgPrice);// 图片收费金额
			json.put("content", content);
			json.put("pubtime", pubTime);
			json.put("type", type);
			json.put("subType", subType);

			JSONArray imgsJsonArray = new JSONArray();
			// Indexes thumbList with imageList's index, relying on the equal lengths that fromJson
			// produces.
			for (int i = 0; i < imageList.size(); i++) {
				ImageRef imageRef = imageList.get(i);
				ImageRef thumbImageRef = thumbList.get(i);
				JSONObject imgJson = new JSONObject();
				imgJson.put(AppConstants.OSS_MD5_URL_KEY, imageRef.url);
				imgJson.put(AppConstants.OSS_MD5_ETAG_KEY, imageRef.etag);
				imgJson.put(AppConstants.OSS_THUMB_URL_KEY, thumbImageRef.url);
				imgJson.put(AppConstants.OSS_THUMB_ETAG_KEY, thumbImageRef.etag);
				imgsJsonArray.put(imgJson);
			}
			json.put("imgs", imgsJsonArray);

			// 高亮投注数字相关
			if (!TextUtils.isEmpty(num))
				json.put("num", num);
			if (!TextUtils.isEmpty(dataJson))
				json.put("dataJson", dataJson);
			if (!TextUtils.isEmpty(highlightWords))
				json.put("miaohong", highlightWords);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

}
