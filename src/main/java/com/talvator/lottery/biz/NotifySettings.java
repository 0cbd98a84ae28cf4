/*
 * Holds the notification-setting keys and the on/off switches for them. The lifecycle and handler
 * methods have empty bodies. The advertise toggles do a read-modify-write of the per-user settings
 * JSON kept by UserSession. The static queries report every notification type and sound as
 * enabled.
 */
package com.talvator.lottery.biz;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifySettings {
	public static final String APP_NAME = "dgjqxc";
	
	/**
	 * Prefixed keys such as "dgjqxc_post" and "dgjqxc_advertise" are the field names inside the
	 * settings JSON returned by UserSession.getSettingUserTag.
	 */
	public static final String POST_KEY = APP_NAME + "_post";
	public static final String COMMENT_KEY = APP_NAME + "_comment";
	public static final String ATTENTION_KEY = APP_NAME + "_attention";
	public static final String ADVERTISE_KEY = APP_NAME + "_advertise";
	/**
	 * These keys carry no app prefix.
	 */
	public static final String NEW_POST_KEY = "new_post";
	public static final String NEW_COMMENT_KEY = "new_comment";
	public static final String NEW_ATTENTION_KEY = "new_attention";
	public static final String USE_SOUND_KEY = "use_sound";
	
	private class NotifyThread extends Thread {}

	public NotifySettings(Context act) {}
	
	public void init(Context act) {}
	
	public void start() {}
	
	public void stop() {}
	
	public void release(Context act) {}

	public void handleMessage(String pushMessage, boolean bClick) {}

	private void enablePostNotify() throws JSONException {}
	
	private void enableCommentNotify() throws JSONException {}
	
	private void enableAttentionNotify() throws JSONException {}
	
	private void enableAdvertise() throws JSONException {
		// The stored string defaults to "{}", so a user with no saved tags still parses. Existing
		// keys are kept, and only ADVERTISE_KEY is overwritten before saving back.
		String settingUserTag = UserSession.getSettingUserTag();
		JSONObject jSettingTag = new JSONObject(settingUserTag);
		jSettingTag.put(ADVERTISE_KEY, "1");
		UserSession.setSettingUserTag(jSettingTag.toString());
	}
	
	private void disablePostNotify() throws JSONException {}
	
	private void disableCommentNotify() throws JSONException {}
	
	private void disableAttentionNotify() throws JSONException {}
	
	private void disableAdvertise() throws JSONException {
		String settingUserTag = UserSession.getSettingUserTag();
		JSONObject jSettingTag = new JSONObject(settingUserTag);
		// Same round trip as enableAdvertise, but it writes "0".
		jSettingTag.put(ADVERTISE_KEY, "0");
		UserSession.setSettingUserTag(jSettingTag.toString());
	}

	public static boolean isPostNotifyEnabled() {
		// Returns true whatever the saved tags contain, as do the three queries below.
		return true;
	}

	public static boolean isCommentNotifyEnabled() {
		return true;
	}
	
	public static boolean isAttentionNotifyEnabled() {
		return true;
	}
	
	public static boolean isSoundEnabled() {
		return true;
	}

}
