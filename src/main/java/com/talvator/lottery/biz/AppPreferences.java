/*
 * Static accessors over the SystemPrefs key/value store, with no state of their own. Each setting
 * pairs a save method with a read method that use the same key constant, and the read method
 * supplies a fixed default when nothing has been saved yet. Some keys are built by appending a
 * suffix (the current user id, a tag id or a play type) to a prefix, so one constant covers many
 * stored entries. Screen size and the start-screen ad are kept as JSON text and rebuilt on read.
 * Several setters ignore empty or non-numeric input, leaving the previously stored value in place.
 */
package com.talvator.lottery.biz;

import android.content.Context;
import android.text.TextUtils;

import com.talvator.common.utils.SystemPrefs;
import com.talvator.lottery.bean.AdItem;
import com.talvator.lottery.bean.ScreenSize;

import org.json.JSONObject;

public class AppPreferences {

    /**
     * Keys are matched by exact string, so changing any of these values makes entries already
     * saved under the old text unreachable, and readers fall back to their defaults.
     */
    private static final String myScoreViewed = "my_score_viewd";
    private static final String loginPhone = "login_phone";
    private static final String lastLocation = "last_location";
    private static final String urlZhiboDirect = "url_zhibo_direct";
    private static final String circleLastViewingTag = "circle_last_viewing_tag";
    private static final String changtiaoTjViewMode = "changtiao_tj_view_mode";
    /**
     * Used as a prefix: the tag id is appended, giving one entry per tag, for example
     * circle_tag_newest_issue_5 for tag "5".
     */
    private static final String circleTagNewestIssuePrefix = "circle_tag_newest_issue_";
    private static final String lastActivitySystemTime = "last_activity_system_time";
    private static final String viewXiaomishuTag = "view_xiaomishu_tag";
    private static final String viewChangtiaoTag = "view_changtiao_tag";
    private static final String notifyList = "notify_list";
    private static final String activityViewdTime = "activity_viewd_time";
    /**
     * The current user id from UserSession is appended, so each user id has its own entry; saving
     * and reading use whatever user id is current at the time of the call.
     */
    private static final String changtiaoTjCustomCountPrefix = "changtiao_tj_custom_count_";
    private static final String dashiLastTime = "dashi_last_time";
    private static final String dashiTimeParamV2 = "dashi_time_param_v2";
    private static final String darenTimeParamV2 = "daren_time_param_v2";
    private static final String zhoubangLastTime = "zhoubang_last_time";
    private static final String yuebangLastTime = "yuebang_last_time";
    private static final String historyYuebangLastTime = "history_yuebang_last_time";
    private static final String historyZhoubangLastTime = "history_zhoubang_last_time";
    private static final String userConfigSyncVersion = "user_config_sync_version_61";
    private static final String zhiboNormalOpenTime = "zhibo_normal_open_time";
    private static final String zhiboRestStartDate = "zhibo_rest_start_date";
    private static final String zhiboRestEndDate = "zhibo_rest_end_date";
    private static final String existsNewVersion = "exists_new_version";
    private static final String viewNewNum = "view_new_num";
    private static final String urlZhiboJcw = "url_zhibo_jcw";
    private static final String urlZhiboZgtcw = "url_zhibo_zgtcw";
    private static final String urlZhiboTencent = "url_zhibo_tencent";
    private static final String suoshuiStrategy = "suoshui_strategy";

    private static final String startScreenAd = "start_screen_ad";

    // 华桂相关
    private static final String huaguiSkinSetting = "huagui_skin_setting";
    private static final String huaguiClickTypeSetting = "huagui_click_type_setting";
    private static final String huaguiIssueCountSetting = "huagui_issue_count_setting";
    private static final String huaguiColorSetting = "huagui_color_setting";
    private static final String huaguiSizeSetting = "huagui_size_setting";
    private static final String huaguiDefaultDrawTypeSetting = "huagui_default_draw_type_setting";
    private static final String huaguiSettingDefaultNumModeTag = "huagui_setting_default_num_mode_tag";
    private static final String huaguiDefaultModeTag = "huagui_default_mode_tag";
    private static final String huaguiSettingKinkedLineSetting = "huagui_setting_kinked_line_setting";

    private static final String viewNewYungui = "view_new_yungui";

    private static final String screenResolution = "screen_resolution";
    private static final String darenLastViewTime = "daren_last_view_time";

    private static final String circleToutiaoMaxVersion = "circle_toutiao_max_version";

    // 定义tag表对应的最新期次
    private static final String circleTagMaxIssuePrefix = "circle_tag_max_issue_";
    private static final String circleTagMaxTimePrefix = "circle_tag_max_time_";

    // 圈子访问时间
    private static final String circleLastViewTime = "circle_last_view_time";

    /**
     * Read and written as a long; a value of 0 means nothing has been saved yet.
     */
    private static final String lastCachecClearTimeTag = "last_cachec_clear_time_tag";// 记录上次清理缓存的时间


    public static long getLastCacheClearTime() {
        return SystemPrefs.getSystemLong(lastCachecClearTimeTag, 0);
    }

    /**
     * The three values are packed into one ScreenSize and stored as its JSON text under a single
     * key; getScreenResolution reads them back.
     */
    public static void saveScreenResolution(int height, int width, float density) {
        ScreenSize size = new ScreenSize(height, width, density);
        SystemPrefs.putSystemString(screenResolution, size.toJson());

    }

    public static String getLoginPhone() {
        return SystemPrefs.getSystemString(loginPhone, "");
    }

    /**
     * 给推图进行缓存
     */
    public static void saveStartScreenAd(AdItem ad) {
        // Stored as the JSON text from ad.toJson(); getStartScreenAd parses that text back into an
        // AdItem.
        SystemPrefs.putSystemString(startScreenAd, ad.toJson());
    }

    public static boolean isMyScoreViewed() {
        return SystemPrefs.getSystemBoolean(myScoreViewed, false);
    }

    public static void saveSuoshuiStrategy(String strategy) {
        // Null or empty input is stored as "[]", the same text getSuoshuiStrategy returns when
        // nothing was saved, so readers see one value for both cases.
        if (strategy == null || "".equals(strategy)) {
            strategy = "[]";
        }
        SystemPrefs.putSystemString(suoshuiStrategy, strategy);
    }

    public static boolean isViewNewNum() {
        return SystemPrefs.getSystemBoolean(viewNewNum, false);
    }

    public static void saveLastActivitySystemTime(String lastActivitySystemTimeStr) {
        // Only strings made entirely of digits are stored; anything else leaves the earlier value.
        // An empty string also passes this check.
        if (TextUtils.isDigitsOnly(lastActivitySystemTimeStr)) {
            SystemPrefs.putSystemString(lastActivitySystemTime, lastActivitySystemTimeStr);
        }
    }

    public static String getNotifyList() {
        // Defaults to the text of an empty JSON array.
        return SystemPrefs.getSystemString(notifyList, "[]");
    }

    public static void saveUserConfigSyncVersion(String syncVersion) {
        SystemPrefs.putSystemString(userConfigSyncVersion, syncVersion);
    }

    public static ScreenSize getScreenResolution() {
        // When nothing is saved, the text "{}" is handed to ScreenSize.parse.
        return ScreenSize.parse(SystemPrefs.getSystemString(screenResolution, "{}"));
    }

    public static void saveYuebangLastTime(long lastTime) {
        SystemPrefs.putSystemLong(yuebangLastTime, lastTime);
    }

    /**
     * Parses the saved JSON into an AdItem, or parses "{}" when nothing was saved. Any exception
     * from parsing or from the AdItem constructor is caught and turns into null, so callers must
     * handle a null result.
     */
    public static AdItem getStartScreenAd(Context mContext) {
        String imgInfoJson = SystemPrefs.getSystemString(startScreenAd, "{}");
        AdItem item = null;
        try {
            item = new AdItem(new JSONObject(imgInfoJson));
        } catch (Exception e) {
            e.printStackTrace();
            item = null;
        }
        return item;
    }

    public static void saveViewNewYungui(boolean isView) {
        SystemPrefs.putSystemBoolean(viewNewYungui, isView);
    }

    public static String getSuoshuiStrategy() {
        return SystemPrefs.getSystemString(suoshuiStrategy, "[]");
    }

    public static void saveUrlZhiboDirect(String urlZhiboDji) {
        SystemPrefs.putSystemString(urlZhiboDirect, urlZhiboDji);
    }

    public static String getLastActivitySystemTime() {
        // Defaults to "0", which fits the digits-only format enforced by
        // saveLastActivitySystemTime.
        return SystemPrefs.getSystemString(lastActivitySystemTime, "0");
    }

    public static void saveUrlZhiboJcw(String urlZhiboJcw) {
        SystemPrefs.putSystemString(AppPreferences.urlZhiboJcw, urlZhiboJcw);
    }

    public static String getUserConfigSyncVersion() {
        return SystemPrefs.getSystemString(userConfigSyncVersion, "");
    }

    public static void saveZhiboNormalOpenTime(String openTime) {
        SystemPrefs.putSystemString(zhiboNormalOpenTime, openTime);
    }

    public static long getYuebangLastTime() {
        return SystemPrefs.getSystemLong(yuebangLastTime, 0);
    }

    public static void saveZhiboRestEndDate(String restEndDate) {
        SystemPrefs.putSystemString(zhiboRestEndDate, restEndDate);
    }

    public static boolean isViewNewYungui() {
        return SystemPrefs.getSystemBoolean(viewNewYungui, false);
    }

    public static void saveZhiboRestStartDate(String restStartDate) {
        SystemPrefs.putSystemString(zhiboRestStartDate, restStartDate);
    }

    public static String getUrlZhiboDirect() {
        // Falls back to a fixed stream address when no address has been saved; the other
        // live-address readers below do the same with their own defaults.
        return SystemPrefs.getSystemString(urlZhiboDirect,
                "https://livevideopull.lottery.gov.cn/live/lottery_PAL.flv");
    }

    public static void saveUrlZhiboTencent(String urlZhiboTencent) {
        SystemPrefs.putSystemString(AppPreferences.urlZhiboTencent, urlZhiboTencent);
    }

    public static String getUrlZhiboJcw() {
        return SystemPrefs.getSystemString(urlZhiboJcw, "http://www.sporttery.cn/video/kj_live.html");
    }

    public static void saveUrlZhiboZgtcw(String zgtcwUrl) {
        SystemPrefs.putSystemString(urlZhiboZgtcw, zgtcwUrl);
    }

    public static String getZhiboNormalOpenTime() {
        return SystemPrefs.getSystemString(zhiboNormalOpenTime, "");
    }

    public static void saveZhoubangLastTime(long lastTime) {
        SystemPrefs.putSystemLong(zhoubangLastTime, lastTime);
    }

    public static String getZhiboRestEndDate() {
        return SystemPrefs.getSystemString(zhiboRestEndDate, "");
    }

    public static String getZhiboRestStartDate() {
        return SystemPrefs.getSystemString(zhiboRestStartDate, "");
    }

    public static String getUrlZhiboTencent() {
        return SystemPrefs.getSystemString(urlZhiboTencent, "http://sports.qq.com/zt2013/ticailive/");
    }

    public static String getUrlZhiboZgtcw() {
        return SystemPrefs.getSystemString(urlZhiboZgtcw,
                "http://www.lottery.gov.cn/live/index.aspx");
    }

    public static long getZhoubangLastTime() {
        return SystemPrefs.getSystemLong(zhoubangLastTime, 0);
    }

    public static void saveChangtiaoTjCustomCount(String value) {
        // The entry belongs to the current user id. After a change of user,
        // getChangtiaoTjCustomCount reads a different key and returns "" until this user saves a
        // value.
        SystemPrefs.putSystemString(changtiaoTjCustomCountPrefix + UserSession.getUserId(), value);
    }

    public static void saveChangtiaoTjViewMode(String moudeTag) {
        SystemPrefs.putSystemString(changtiaoTjViewMode, moudeTag);
    }

    public static void saveViewChangtiaoTag(boolean isViewd) {
        SystemPrefs.putSystemBoolean(viewChangtiaoTag, isViewd);
    }

    public static void saveCircleLastViewTime(long lastTime) {
        SystemPrefs.putSystemLong(circleLastViewTime, lastTime);
    }

    public static void saveCircleLastViewingTag(int tag) {
        SystemPrefs.putSystemInt(circleLastViewingTag, tag);
    }

    public static void saveCircleTagNewestIssue(String tagId, String lastIssue) {
        // Saves only when both the tag id and the issue are non-empty; otherwise the call does
        // nothing and the previous value remains.
        if (!TextUtils.isEmpty(tagId) && !TextUtils.isEmpty(lastIssue)) {
            SystemPrefs.putSystemString(circleTagNewestIssuePrefix + tagId, lastIssue);
        }
    }

    public static String getChangtiaoTjCustomCount() {
        return SystemPrefs.getSystemString(changtiaoTjCustomCountPrefix + UserSession.getUserId(), "");
    }

    public static void saveCircleTagMaxIssue(String tagId, String maxIssue) {
        // Same guard as saveCircleTagNewestIssue: an empty tag id or max issue is ignored.
        if (!TextUtils.isEmpty(tagId) && !TextUtils.isEmpty(maxIssue)) {
            SystemPrefs.putSystemString(circleTagMaxIssuePrefix + tagId, maxIssue);
        }
    }

    public static String getChangtiaoTjViewMode() {
        return SystemPrefs.getSystemString(changtiaoTjViewMode, "0");
    }

    public static void saveCircleTagMaxTime(String tagId, String maxTime) {
        // Stores the value under the tag-specific key without any emptiness check.
        SystemPrefs.putSystemString(circleTagMaxTimePrefix + tagId, maxTime);
    }

    public static boolean isViewChangtiaoTag() {
        // Defaults to true, unlike most flags here, so it reads true until false has been saved.
        return SystemPrefs.getSystemBoolean(viewChangtiaoTag, true);
    }

    public static void saveCircleToutiaoMaxVersion(String Version) {
        // Empty versions are ignored, so the last non-empty version remains stored.
        if (!TextUtils.isEmpty(Version)) {
            SystemPrefs.putSystemString(circleToutiaoMaxVersion, Version);
        }
    }

    public static int getCircleLastViewingTag() {
        // Returns 1 when no tag has been saved.
        return SystemPrefs.getSystemInt(circleLastViewingTag, 1);
    }

    public static void saveDarenLastViewTime(long lastTime) {
        SystemPrefs.putSystemLong(darenLastViewTime, lastTime);
    }

    public static long getCircleLastViewTime() {
        return SystemPrefs.getSystemLong(circleLastViewTime, 0);
    }

    public static void saveDarenTimeParamV2(String param) {
        SystemPrefs.putSystemString(darenTimeParamV2, param);
    }

    public static String getCircleTagNewestIssue(String tagId) {
        // An unsaved tag reads as "1700"; for example, tag "5" is looked up under
        // circle_tag_newest_issue_5 and yields "1700" if never written.
        return SystemPrefs.getSystemString(circleTagNewestIssuePrefix + tagId, "1700");
    }

    public static void saveDashiTimeParamV2(String param) {
        SystemPrefs.putSystemString(dashiTimeParamV2, param);
    }

    public static String getCircleTagMaxIssue(String tagId) {
        // An unsaved tag reads as "0", as it does in getCircleTagMaxTime.
        return SystemPrefs.getSystemString(circleTagMaxIssuePrefix + tagId, "0");
    }

    public static void saveExistsNewVersion(boolean isNew) {
        SystemPrefs.putSystemBoolean(existsNewVersion, isNew);
    }

    public static String getCircleTagMaxTime(String tagId) {
        return SystemPrefs.getSystemString(circleTagMaxTimePrefix + tagId, "0");
    }

    public static void saveViewXiaomishuTag(boolean viewed) {
        SystemPrefs.putSystemBoolean(viewXiaomishuTag, viewed);
    }

    public static String getCircleToutiaoMaxVersion() {
        return SystemPrefs.getSystemString(circleToutiaoMaxVersion, "0");
    }

    public static void saveHistoryYuebangLastTime(long lastTime) {
        SystemPrefs.putSystemLong(historyYuebangLastTime, lastTime);
    }

    public static long getDarenLastViewTime() {
        return SystemPrefs.getSystemLong(darenLastViewTime, 0);
    }

    public static void saveHistoryZhoubangLastTime(long lastTime) {
        SystemPrefs.putSystemLong(historyZhoubangLastTime, lastTime);
    }

    public static String getDarenTimeParamV2() {
        return SystemPrefs.getSystemString(darenTimeParamV2, "0");
    }

    /**
     * Writes two entries per play type: the strategy text and the issue it belongs to. Each save
     * overwrites both, so only one issue is cached per play type. The issue key has no separator,
     * so play type "p" uses huagui_cache_data_p and huagui_cache_issuep.
     */
    public static void saveHuaguiCache(String issue, String playType, String strategy) {
        SystemPrefs.putSystemString(huaguiCacheDataPrefix + playType, strategy);
        SystemPrefs.putSystemString(huaguiCacheIssue + playType, issue);
    }

    public static long getDashiLastTime() {
        return SystemPrefs.getSystemLong(dashiLastTime, 0);
    }

    public static void saveHuaguiClickType(int value) {
        SystemPrefs.putSystemInt(huaguiClickTypeSetting, value);
    }

    public static void saveHuaguiColor(int value) {
        SystemPrefs.putSystemInt(huaguiColorSetting, value);
    }

    public static String getDashiTimeParamV2() {
        return SystemPrefs.getSystemString(dashiTimeParamV2, "0");
    }

    public static void saveHuaguiDefaultDrawType(int value) {
        SystemPrefs.putSystemInt(huaguiDefaultDrawTypeSetting, value);
    }

    public static boolean isExistsNewVersion() {
        return SystemPrefs.getSystemBoolean(existsNewVersion, false);
    }

    public static void saveHuaguiDefaultMode(int mode) {
        SystemPrefs.putSystemInt(huaguiDefaultModeTag, mode);
    }

    public static boolean isViewXiaomishuTag() {
        return SystemPrefs.getSystemBoolean(viewXiaomishuTag, true);
    }

    public static String getHuaguiCache(String issue, String playType) {
        String result = "{}";
        // Cached data is returned only when the stored issue matches the requested one. Example:
        // after saveHuaguiCache("100", "p", s), getHuaguiCache("100", "p") returns s, while
        // getHuaguiCache("101", "p") returns "{}".
        if (issue.equals(SystemPrefs.getSystemString(huaguiCacheIssue + playType, ""))) {
            result = SystemPrefs.getSystemString(huaguiCacheDataPrefix + playType, "{}");
        }
        return result;
    }

    public static void saveHuaguiDefaultNumModeTag(int mode) {
        SystemPrefs.putSystemInt(huaguiSettingDefaultNumModeTag, mode);
    }

    public static int getHuaguiClickType() {
        return SystemPrefs.getSystemInt(huaguiClickTypeSetting, 0);
    }

    public static void saveHuaguiIssueCount(int value) {
        SystemPrefs.putSystemInt(huaguiIssueCountSetting, value);
    }

    public static int getHuaguiColor() {
        return SystemPrefs.getSystemInt(huaguiColorSetting, 0);
    }

    public static void saveHuaguiKinkedLine(int value) {
        SystemPrefs.putSystemInt(huaguiSettingKinkedLineSetting, value);
    }

    public static int getHuaguiDefaultDrawType() {
        return SystemPrefs.getSystemInt(huaguiDefaultDrawTypeSetting, 0);
    }

    public static void saveHuaguiSkin(int value) {
        SystemPrefs.putSystemInt(huaguiSkinSetting, value);
    }

    public static int getHuaguiDefaultMode() {
        return SystemPrefs.getSystemInt(huaguiDefaultModeTag, 0);
    }

    public static void saveHuaguiSize(int value) {
        SystemPrefs.putSystemInt(huaguiSizeSetting, value);
    }

    public static int getHuaguiDefaultNumModeTag() {
        return SystemPrefs.getSystemInt(huaguiSettingDefaultNumModeTag, 0);
    }

    public static void saveActivityViewdTime(String lastTime) {
        // Same digits-only rule as saveLastActivitySystemTime; the reader defaults to "0".
        if (TextUtils.isDigitsOnly(lastTime)) {
            SystemPrefs.putSystemString(activityViewdTime, lastTime);
        }
    }

    public static int getHuaguiIssueCount() {
        // Returns 40 until another count is saved.
        return SystemPrefs.getSystemInt(huaguiIssueCountSetting, 40);
    }

    public static void saveLastCacheClearTime(long lastTime) {
        SystemPrefs.putSystemLong(lastCachecClearTimeTag, lastTime);
    }

    public static int getHuaguiKinkedLine() {
        // Returns 1 when unsaved, as getHuaguiSkin does; the other huagui int settings default to
        // 0.
        return SystemPrefs.getSystemInt(huaguiSettingKinkedLineSetting, 1);
    }

    public static void saveLoginPhone(String phoneNum) {
        SystemPrefs.putSystemString(loginPhone, phoneNum);
    }

    public static int getHuaguiSkin() {
        return SystemPrefs.getSystemInt(huaguiSkinSetting, 1);
    }

    public static void saveMyScoreViewed(boolean viewed) {
        SystemPrefs.putSystemBoolean(myScoreViewed, viewed);
    }

    public static int getHuaguiSize() {
        return SystemPrefs.getSystemInt(huaguiSizeSetting, 0);
    }

    public static void saveViewNewNum(boolean isUsed) {
        SystemPrefs.putSystemBoolean(viewNewNum, isUsed);
    }

    public static String getActivityViewdTime() {
        return SystemPrefs.getSystemString(activityViewdTime, "0");
    }

    public static void saveNotifyList(String list) {
        SystemPrefs.putSystemString(notifyList, list);
    }

    /**
     * These cache-key constants are declared here but are used by saveHuaguiCache and
     * getHuaguiCache above; as compile-time constants, their position in the class does not
     * matter.
     */
    private static final String huaguiCacheDataPrefix = "huagui_cache_data_";
    private static final String huaguiCacheIssue = "huagui_cache_issue";

}
