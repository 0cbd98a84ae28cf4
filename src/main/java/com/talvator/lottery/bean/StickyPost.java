/*
 * Pairs a pinned post's author with its topic. Both userinfo and stickyInfo are read with
 * getJSONObject, so a missing userinfo throws first; the exception is logged and both fields stay
 * null.
 */
package com.talvator.lottery.bean;

import org.json.JSONObject;

public class StickyPost {
	public UserInfo2 userInfo;
	public StickyInfo stickyInfo;

	public StickyPost(JSONObject posts) {
		this.parse(posts);
	}

	public void parse(JSONObject posts) {
		try {
			this.userInfo = new UserInfo2(posts.getJSONObject("userinfo"));
			JSONObject stickyInfoobj = posts.getJSONObject("stickyInfo");
			if (stickyInfoobj != null && stickyInfoobj.length() > 0)
				this.stickyInfo = new StickyInfo(stickyInfoobj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
