/*
 * Builds a link entry from JSON: title, url, a cover image read through the key names in
 * AppConstants, and action, desc and status strings. Any JSONException from the reads goes to the
 * caller.
 */
package com.talvator.lottery.bean;

import android.text.TextUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import com.talvator.common.utils.JsonUtil;

public class LinkItem {
	public String title;
    public String url;
    public ImageRef cover;
    public String action;
    public String desc;
    public String status;

	public LinkItem(JSONObject json) throws JSONException {
		this.title = JsonUtil.getStringOrDefault(json, "title", "");
		this.url = JsonUtil.getStringOrDefault(json, "url", "");
		this.cover = new ImageRef(JsonUtil.getStringOrDefault(json, AppConstants.OSS_MD5_URL_KEY, ""), JsonUtil
				.getStringOrDefault(json, AppConstants.OSS_MD5_ETAG_KEY, ""));
		if (!TextUtils.isEmpty(this.url) && !this.url.toLowerCase(Locale.CHINA).startsWith("http://")
				&& !this.url.toLowerCase(Locale.CHINA).startsWith("https://")) {
			this.url = "http://" + this.url;
		}
        this.action = JsonUtil.getStringOrDefault(json, "action", "");
        this.desc = JsonUtil.getStringOrDefault(json, "desc", "");
        this.status = JsonUtil.getStringOrDefault(json, "status", "");
	}
}
