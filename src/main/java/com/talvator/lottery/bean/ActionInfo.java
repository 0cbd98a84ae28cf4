package com.talvator.lottery.bean;

import org.json.JSONObject;

/**
 * One action a message, notification or banner carries: its text, the link to open and the
 * eventType code (with its params) that ActionRouter turns into a screen.
 */
public class ActionInfo {
	public String title;
	public String content;
	public String time;
	public String url;
	public String eventType;
	public JSONObject params;

	public ActionInfo(String title, String content, String time, String url, String eventType, JSONObject params) {
		this.title = title;
		this.content = content;
		this.time = time;
		this.url = url;
		this.eventType = eventType;
		this.params = params;
	}
}
