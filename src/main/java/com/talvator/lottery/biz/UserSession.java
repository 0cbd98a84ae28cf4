/*
 * Static store for the logged-in user and per-user preferences, backed by SystemPrefs. The user is
 * saved as Base64-encoded JSON under "current_user" and cached in cachedUser. Most per-user values
 * use a key prefix plus getUserId(), so each account gets its own entry and signed-out reads use
 * the "0" suffix. A stored user version equal to UserInfo2.SEX_OTHER is required before getUserId,
 * isLoggedIn, isVipUser and getGrade treat the cached user as valid. saveUserVersion sets it, and
 * logout resets it to 0.
 */
package com.talvator.lottery.biz;

import android.app.Activity;
import android.os.Message;
import android.text.TextUtils;

import com.talvator.common.utils.Base64Utils;
import com.talvator.common.utils.DateUtils;
import com.talvator.common.utils.DbManager;
import com.talvator.common.utils.DialogUtils;
import com.talvator.common.utils.SystemPrefs;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.UnreadCount;
import com.talvator.lottery.bean.UserInfo2;

import java.util.Date;

import org.json.JSONException;

public class UserSession {
	
	/**
	 * In-memory copy of the stored user. getCurrentUser reloads it whenever it is null or has no
	 * userPk2.
	 */
	private static UserInfo2 cachedUser;
	
	private static final String KEY_CURRENT_USER = "current_user";
	/**
	 * Prefixes ending in "_" get the user id appended, e.g. "last_sign_date_" plus user "42"
	 * becomes "last_sign_date_42".
	 */
	private static final String KEY_LAST_SIGN_DATE = "last_sign_date_";
	private static final String KEY_LAST_MY_MSG_LOAD_TIME = "last_my_msg_load_time_";
	private static final String KEY_USER_MSG_TIPS = "user_msg_tips_";
	private static final String KEY_LAST_ACTIVITY_VIEWED_TIME = "last_activity_viewd_time_";
	private static final String KEY_LAST_SYNC_DATE = "last_sync_date_";
	
	private static final String KEY_ADDRESS_LIST = "address_list_";
	
	private static final String KEY_POST_SOCIAL_ACTION = "post_social_action_";
	private static final String KEY_SETTING_USER_TAG = "setting_user_tag_";
	/**
	 * These two keys are shared by all accounts on the device.
	 */
	private static final String KEY_LAST_PAY_WAY = "last_pay_way";
	private static final String KEY_USER_VERSION = "user_version";

	/**
	 * 设置社交行为已经执行
	 * @param nActionId
	 * @param pk
	 */
	public static void setSocialActionDone(int nActionId, String pk) {
		// For example, action 3 on pk "abc" stores "1" under "post_social_action_3_abc" in the
		// user-data store, not the system store.
		SystemPrefs.putUserDataString(KEY_POST_SOCIAL_ACTION + nActionId + "_" + pk, "1");
	}
	
	public static void setAvatarUrl(String avatarUrl){
		UserInfo2 user = getCurrentUser();
		if (user != null) {
			if (user.userPk2 != null) {
				// The avatar URL is kept in the user's score field, and only a user with an id is
				// updated and persisted.
				user.score = avatarUrl;
				saveCurrentUser(user);
			}
		}
	}
	
	public static void setLastSignDate(){
		String todayDate = DateUtils.formatDay(new Date());
		// Stores today's formatted day, which hasSignedInToday compares for the same user id.
		SystemPrefs.putSystemString(KEY_LAST_SIGN_DATE + getUserId(), todayDate);
	}
	
	/**
	 * 用户地址列表
	 * @param addressList
	 */
	public static void setAddressList(String addressList){
		SystemPrefs.putSystemString(KEY_ADDRESS_LIST + getUserId(), addressList);
	}
	
	/**
	 * 用户tags
	 * @param settingUserTag 用户Tag
	 */
	public static void setSettingUserTag(String settingUserTag){
		SystemPrefs.putSystemString(KEY_SETTING_USER_TAG + getUserId(), settingUserTag);
	}
	
	/**
	 * 等级
	 * @param grade
	 */
	public static void setGrade(String grade) {
		UserInfo2 user = getCurrentUser();
		if (user != null) {
			if (user.userPk2 != null) {
				// The grade lives in the vipScore field, which getGrade reads back.
				user.vipScore = grade;
				saveCurrentUser(user);
			}
		}
	}

	private static boolean isVersionCurrent(){
		return UserInfo2.SEX_OTHER == getUserVersion();
	}
	
	public static void logout() {
		// Clears the stored user and resets the version to 0 so isVersionCurrent fails. Nulling
		// the cache afterward makes the next getCurrentUser read the emptied entry.
		AppPreferences.saveLoginPhone("0");
		SystemPrefs.putSystemString(KEY_CURRENT_USER, "");
		SystemPrefs.putSystemLong(KEY_USER_VERSION, 0L);
		cachedUser = null;
	}
	
	/**
	 * 注销，清理个人信息,弹出提示框
	 * @param activity
	 * @param logoutInfo
	 */
	public static void logoutWithDialog(Activity activity, Message logoutInfo){
		// Notifications are stopped and cached data removed before logout() clears the user. The
		// dialog casts logoutInfo.obj to String, so the message must carry a String.
		new NotifySettings(activity).stop();
		AppPreferences.saveDarenLastViewTime(0L);
		//清除数据库中的达人
		DbManager.getInstance().delete("table_recommanddomain_v5", " 1=1 ", null);
		
		logout();
		
		if (logoutInfo != null) {
			DialogUtils.showTextOneButtonDialog(activity, R.string.atff_title_logout,
				(String)logoutInfo.obj, R.string.dialog_btn_ok, null);
		}
	}
	
	/**
	 * 判断当前的是否为VIP用户
	 * @return
	 */
	public static boolean isVipUser(){
		// A user saved under an older version is never reported as VIP.
		if (!isVersionCurrent()) {
			return false;
		}
		UserInfo2 user = getCurrentUser();
		if (user != null) {
			return "1".equals(user.isVip);
		}
		return false;
	}
	
	public static String getLastMyMsgLoadTime(){
		// "0" is returned when no load time has been saved for this user.
		return SystemPrefs.getSystemString(KEY_LAST_MY_MSG_LOAD_TIME + getUserId(), "0");
	}
	
	/**
	 * 获取上次支付方式
	 */
	public static String getLastPayWay(){
		// Falls back to "4" when no pay way was ever saved.
		return SystemPrefs.getSystemString(KEY_LAST_PAY_WAY, "4");
	}
	
	/**
	 * 获取最近一次同步时间
	 */
	public static String getLastSyncDate(){
		return SystemPrefs.getSystemString(KEY_LAST_SYNC_DATE + getUserId(), "0");
	}
	
	public static Long getUserVersion(){
		return SystemPrefs.getSystemLong(KEY_USER_VERSION, 0L);
	}
	
	/**
	 * 获取消息提示
	 * 
	 */
	public static UnreadCount getUserMsgTips(){
		// A missing entry parses as "{}". Null is returned only if parsing throws.
		String notifyInfo = SystemPrefs.getSystemString(KEY_USER_MSG_TIPS + getUserId(), "{}");
		try {
			return new UnreadCount(notifyInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static String getSocialActionState(int nActionId, String pk) {
		return SystemPrefs.getUserDataString(KEY_POST_SOCIAL_ACTION + nActionId + "_" + pk, "0");
	}
	
	/**
	 * 读头像地址
	 * @return
	 */
	public static String getAvatarUrl() {
		UserInfo2 user = getCurrentUser();
		if (user != null) {
			return user.score;
		}
		return null;
	}
	
	public static String getToken(){
		// Logged-out callers get "0", the same placeholder getUserId uses.
		String token = "0";
		if (isLoggedIn()) {
			token = getCurrentUser().token;
		}
		
		return token;
	}
	
	/**
	 * @return 返回已登录用户的userPk，如果无用户登录则返回0
	 */
	public static String getUserId(){
		// "0" is returned on a version mismatch, with no user, or with an empty userPk2.
		if( false == isVersionCurrent()){
			return "0";
		}
		String userPk = "0";
		UserInfo2 userInfo = getCurrentUser();
		if(userInfo!= null){
			String id = userInfo.userPk2;
			if (id != null && id.length() > 0) {
				if(!TextUtils.isEmpty(userInfo.userPk2)){
					userPk = userInfo.userPk2;
				}
			
			}
		}
		return userPk;
	}
	
	/**
	 * 用户地址列表
	 * @return 
	 */
	public static String getAddressList(){
		return SystemPrefs.getSystemString(KEY_ADDRESS_LIST + getUserId(), "[]");
	}
	
	
	
	public static UserInfo2 getCurrentUser(){
		// On a JSONException the cache keeps its previous value, which may still be null.
		if (cachedUser == null || cachedUser.userPk2 == null || cachedUser.userPk2.length() == 0) {
			try {
				String userInfo = SystemPrefs.getSystemString(KEY_CURRENT_USER, "");
				String jInfo = Base64Utils.decodeBase64(userInfo);
				cachedUser = new UserInfo2(jInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return cachedUser;
	}
	
	/**
	 * 返回用户设置的tag信息
	 * @return tag信息：{"dgjqxc_post":"0", "dgjqxc_comment":"1","dgjqxc_attention":"1","dgjqxc_advertise":"1"}
	 */
	public static String getSettingUserTag(){
		// The "{}" default lets NotifySettings parse it as an empty JSON object.
		return SystemPrefs.getSystemString(KEY_SETTING_USER_TAG + getUserId(), "{}");
	}
	
	/**
	 * 获取等级
	 * @return
	 */
	public static String getGrade(){
		if (!isVersionCurrent()) {
			return "0";
		}
		String grade = "0";
		UserInfo2 user = getCurrentUser();
		if (user != null){
			String scoreStr = user.vipScore;
			if (!TextUtils.isEmpty(scoreStr)) {
				grade = scoreStr;
			}
		}
		return grade;
	}
	
	public static boolean hasSignedInToday(){
		// An unsaved date is "", which is compared against today's formatted day.
		String date = SystemPrefs.getSystemString(KEY_LAST_SIGN_DATE + getUserId(), "");
		String todayDate = DateUtils.formatDay(new Date());
		return todayDate.equals(date);
	}
	
	public static boolean isLoggedIn(){
		boolean bo = isVersionCurrent();
		if( false == bo){
			return false;
		}
		UserInfo2 userInfo = getCurrentUser();
		if( userInfo != null){
			String userPk = userInfo.userPk2;
			return (userPk != null && userPk.length() > 0);
		}
		return false;
	}
	
	public static void saveCurrentUser(UserInfo2 user){
		try {
			// Rebuilding from JSON gives the cache its own instance, separate from the caller's
			// object.
			cachedUser = new UserInfo2(user.toJson());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Written in the same Base64 form that getCurrentUser decodes.
		SystemPrefs.putSystemString(KEY_CURRENT_USER, Base64Utils.encodeBase64(cachedUser.toJson()));
	}
	
	public static void setLastMyMsgLoadTime(String msg){
		// Non-numeric strings are ignored, leaving the previous load time.
		if(TextUtils.isDigitsOnly(msg))
		SystemPrefs.putSystemString(KEY_LAST_MY_MSG_LOAD_TIME + getUserId(), msg);
	}
	
	/**
	 * 保存默认支付方式
	 */
	public static void setLastPayWay(String payWay){
		SystemPrefs.putSystemString(KEY_LAST_PAY_WAY, payWay);
	}
	
	/**
	 * 保存最近一次同步时间
	 * @param syncDate
	 */
	public static void setLastSyncDate(String syncDate){
		SystemPrefs.putSystemString(KEY_LAST_SYNC_DATE + getUserId(), syncDate);
	}
	
	public static void saveUserVersion(){
		// Must be called after a login is saved, or isVersionCurrent stays false and the user
		// reads as logged out.
		SystemPrefs.putSystemLong(KEY_USER_VERSION, UserInfo2.SEX_OTHER);
	}
	
	/**
	 * 保存消息提示
	 * 
	 */
	public static void setUserMsgTips(String msgTips){
		SystemPrefs.putSystemString(KEY_USER_MSG_TIPS + getUserId(), msgTips);
	}
	
	public static void clearSocialAction(int nActionId, String pk) {
		// Writes "0", the same value getSocialActionState returns when nothing is stored.
		SystemPrefs.putUserDataString(KEY_POST_SOCIAL_ACTION + nActionId + "_" + pk, "0");
	}

}
