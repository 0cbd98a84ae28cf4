/*
 * Parses a pinned notice's topic: time, title, content, url, and paired full-size and thumbnail
 * image lists whose key names come from AppConstants.
 */
package com.talvator.lottery.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.talvator.common.utils.JsonUtil;

/**
 * 置顶公告的话题信息
 */
public class StickyInfo {
	public String title;
	public String url;
	public String time;
	public String content;

	public ArrayList<ImageRef> md5Images;
	public ArrayList<ImageRef> thumbImages;

	public StickyInfo(JSONObject posts) {
		this.parse(posts);
	}

	public void parse(JSONObject posts) {
		try {
			this.time = JsonUtil.getStringOrDefault(posts, "time", "");
			this.title = JsonUtil.getStringOrDefault(posts, "title", "");
			// Turns each backslash followed by n in the text into a real line break.
			this.content = JsonUtil.getStringOrDefault(posts, "content", "").replace("\\n", "\n");
			this.url = JsonUtil.getStringOrDefault(posts, "url", "");
			this.thumbImages = new ArrayList<ImageRef>();
			this.md5Images = new ArrayList<ImageRef>();
			// Image keys are read with getString, so a missing key in any image throws. That ends
			// the loop and keeps only the images added before it. Only JSONException is caught
			// here.
			if (!posts.isNull("imgs")) {
				JSONArray imgs = posts.getJSONArray("imgs");
				for (int i = 0; i < imgs.length(); i++) {
					JSONObject img = imgs.getJSONObject(i);
					this.md5Images.add(new ImageRef(img.getString(AppConstants.OSS_MD5_URL_KEY), img
							.getString(AppConstants.OSS_MD5_ETAG_KEY)));
					this.thumbImages.add(new ImageRef(img.getString(AppConstants.OSS_THUMB_URL_KEY), img
							.getString(AppConstants.OSS_THUMB_ETAG_KEY)));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
