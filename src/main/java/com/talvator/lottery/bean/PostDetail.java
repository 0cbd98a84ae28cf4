/*
 * Parses a post's fields and its images from JSON. Each imgs element yields two ImageRefs at the
 * same index: the full-size pair in md5Images and the thumbnail pair in thumbImages. After a
 * complete parse, both lists have equal length and matching order.
 */
package com.talvator.lottery.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.talvator.common.utils.JsonUtil;

public class PostDetail {
	public String id;
	public String time;
	public String pid;
	public String state;
	public String issue;
	public String name;
	public String content;
	public ArrayList<ImageRef> md5Images;
	public ArrayList<ImageRef> thumbImages;

	public PostDetail(JSONObject obj) {
		// A null object leaves every field null, including both image lists.
		if (obj == null)
			return;
		this.parse(obj);
	}

	/**
	 * Public and callable again; it replaces both lists with new ones rather than appending to
	 * them.
	 */
	public void parse(JSONObject obj) {
		try {
			this.id = JsonUtil.getStringOrDefault(obj, "id", "");
			this.pid = JsonUtil.getStringOrDefault(obj, "pid", "");
			this.time = JsonUtil.getStringOrDefault(obj, "time", "");
			this.state = JsonUtil.getStringOrDefault(obj, "state", "");
			this.issue = JsonUtil.getStringOrDefault(obj, "issue", "");
			this.name = JsonUtil.getStringOrDefault(obj, "name", "");
			this.content = JsonUtil.getStringOrDefault(obj, "content", "");
			this.md5Images = new ArrayList<ImageRef>();
			this.thumbImages = new ArrayList<ImageRef>();
			// has is true even for a key holding JSON null. In that case getJSONArray throws, the
			// catch below handles it, and both lists stay empty because they were created just
			// before.
			if (obj.has("imgs")) {
				JSONArray images = obj.getJSONArray("imgs");
				for (int i = 0, count = images.length(); i < count; i++) {
					JSONObject photo = images.getJSONObject(i);
					this.md5Images.add(new ImageRef(
							JsonUtil.getStringOrDefault(photo, "ossMd5Url", ""),
							JsonUtil.getStringOrDefault(photo, "ossMd5Etag", "")));
					this.thumbImages.add(new ImageRef(JsonUtil.getStringOrDefault(photo, "ossThumbUrl", ""), JsonUtil
							.getStringOrDefault(photo, "ossThumbEtag", "")));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
