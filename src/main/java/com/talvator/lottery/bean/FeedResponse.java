/*
 * Builds one feed page from a server response: state and version strings, an optional pinned post,
 * and one IssueDetail for each element of the data array. Each element may receive ad data, a
 * user, post data and post appendices, depending on which keys it holds.
 */
package com.talvator.lottery.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.talvator.common.utils.JsonUtil;

public class FeedResponse {
	public String state;
	public String currentVersion;
	public String newestVersion;
	public String title;
	public String subtitle;
	public String hasDashi;
	public String type;
	public String isDashi;

	public StickyPost sticky;
	public ArrayList<IssueDetail> items;

	public FeedResponse(JSONObject rep) {
		try {
			// These four keys default to "0" rather than "".
			this.state = JsonUtil.getStringOrDefault(rep, "state", "0");
			this.currentVersion = JsonUtil.getStringOrDefault(rep, "currentVersion", "0");
			this.newestVersion = JsonUtil.getStringOrDefault(rep, "newestVersion", "0");
			this.hasDashi = JsonUtil.getStringOrDefault(rep, "hasDashi", "0");

			JSONObject stickyobj = rep.optJSONObject("sticky");
			// The pinned post is built only when sticky and its stickyInfo are both non-empty
			// objects; otherwise sticky stays null.
			if (stickyobj != null && stickyobj.length() > 0) {
				JSONObject stickyInfo = stickyobj.optJSONObject("stickyInfo");
				if (stickyInfo != null && stickyInfo.length() > 0)
					this.sticky = new StickyPost(stickyobj);
			}
			// Created before data is read, so a missing or null data key gives an empty list.
			this.items = new ArrayList<IssueDetail>();

			if (!rep.isNull("data")) {
				JSONArray datas = rep.getJSONArray("data");
				for (int i = 0; i < datas.length(); i++) {
					IssueDetail detail = new IssueDetail();
					JSONObject adjson = datas.getJSONObject(i);
					// Ad parsing runs when either ad or biz is non-null. It does not prevent the
					// post parsing below, so one element can carry both.
					if (!adjson.isNull("ad") || !adjson.isNull("biz"))
						detail.parseAd(adjson);
					detail.user = adjson.isNull("userinfo") ? null : new UserInfo2(adjson.getJSONObject("userinfo"));
					if (!adjson.isNull("postinfo")) {
						detail.parseFrom(adjson.getJSONObject("postinfo"));
						// postappend is read only for elements that also have postinfo.
						if (adjson.has("postappend"))
							detail.parsePostAppends(adjson.getJSONArray("postappend"));
					}
					this.items.add(detail);
				}
			}
		} catch (Exception e) {
			// An exception stops the loop; the entries added before it stay in items.
			e.printStackTrace();
		}
	}
}
