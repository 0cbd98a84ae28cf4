/*
 * Builds the full request URLs the app calls, each made of a per-service base URL, a fixed path
 * segment and an endpoint path. The fifteen base URLs are kept in static fields that loadBaseUrls
 * fills from OnlineConfig's URI setting, with built-in fallback hosts. Each base getter calls
 * loadBaseUrls itself the first time its field is empty, so callers need no setup step before
 * asking for any URL. Setters and getters each strip a trailing slash, so a base ending in a
 * single slash does not produce "//" when joined with the segment, which begins with a slash. All
 * builders read the same static fields, so a later reload changes every URL built after it.
 */
package com.talvator.lottery.bean;

import android.text.TextUtils;

import com.talvator.common.utils.JsonUtil;
import com.talvator.lottery.biz.OnlineConfig;

import org.json.JSONObject;

public class ApiEndpoints {

	private static final boolean enabled = false;

	/**
	 * Used by seniorUrl alone; every other builder joins with appSegment. Both segments start and
	 * end with a slash, so the base must have no trailing slash and the path no leading one.
	 */
	private static final String regularSegment = "/regular/";
	private static final String appSegment = "/dgjqxc/";

	/**
	 * Base URL for each service, null until loadBaseUrls runs. The private setters write these
	 * fields, are called only from loadBaseUrls, and store each value with one trailing slash
	 * removed.
	 */
	private static String advertiseBaseUrl;
	private static String activityBaseUrl;
	private static String ctBaseUrl;
	private static String circleBaseUrl;
	private static String dreamBaseUrl;
	private static String numBaseUrl;
	private static String professorBaseUrl;
	private static String qxcBaseUrl;
	private static String secBaseUrl;
	private static String smartregularBaseUrl;
	private static String regularBaseUrl;
	private static String systemBaseUrl;
	private static String userBaseUrl;
	private static String formBaseUrl;
	private static String shareBaseUrl;

	/**
	 * Public, and used by getShareDownUrl only when the online config gives no usable share URL.
	 */
	public static final String shareDownPath = "help/sharedown";

	/**
	 * Endpoint paths carry no leading slash because appSegment ends with one. Their first element
	 * matches the service whose base getter the builder uses, and the version element sits inside
	 * the path, so changing it affects only that one endpoint.
	 */
	private static final String newFiveDataPath = "dream/v7/get/new/five/data";

	private static final String dreamQueryPath = "dream/v7/query";

	private static final String getQxcSummaryPath = "qxc/v7/get/summary";

	private static final String getListPath = "ct/v7/get/list";
	private static final String getInfosPath = "ct/v7/get/infos";
	private static final String getItemHistoryPath = "ct/v7/get/item/history";

	private static final String staticsBasicPath = "ct/v7/statics/basic";
	private static final String staticsCombinePath = "ct/v7/statics/combine";
	private static final String staticsHotcoldGetPath = "ct/v7/statics/hotcold/get";
	private static final String staticsItemHistoryPath = "ct/v7/statics/item/history";
	private static final String staticsCombineItemHistoryPath = "ct/v7/statics/combine/item/history";
	private static final String staticsCustomPath = "ct/v7/statics/custom";

	private static final String getVipPricePath = "user/v7/get/vip/price";
	private static final String getVipListPath = "ct/v7/get/vip/list";

	private static final String getNumPath = "num/v7/get/num";
	private static final String getRecommandInfoPath = "num/v7/get/recommand/info";
	private static final String setRecommandInfoStaticsPath = "num/v7/set/num/recommand/info/statics";

	private static final String getVipScoreHistoryPath = "user/v7/get/vip/score/history";

	private static final String getLotteryUrlListPath = "professor/v7/get/lottery/url/list";

	private static final String getFansListPath = "user/v7/get/fans/list";
	private static final String getAttsListPath = "user/v7/get/atts/list";
	private static final String getBillPath = "user/v7/get/bill";
	private static final String getEggDetailPath = "user/v7/get/egg/detail";

	private static final String getMsgSystemListPath = "user/v7/get/msg/system/list";
	private static final String getMsgAtmeListPath = "user/v7/get/msg/atme/list";

	private static final String updateContactPath = "user/v7/update/contact";
	private static final String blacklistQueryPath = "user/v7/blacklist/query";
	private static final String blacklistRemoveApplyPath = "circle/v7/blacklist/remove/apply";

	private static final String buyRechargePath = "user/v7/buy/recharge";
	private static final String getEggExchangeHistoryDetailPath = "user/v7/get/egg/exchange/history/detail";
	/**
	 * This path carries the v7_1 version while buyVipOtherPath stays on v7, so the two purchase
	 * calls can go to different versions on the same user host.
	 */
	private static final String buyVipPath = "user/v7_1/buy/vip";
	private static final String buyVipOtherPath = "user/v7/buy/vip/other";

	private static final String getRechargePricePath = "user/v7/get/recharge/price";
	private static final String eggExchangeLinePath = "user/v7/eggexchangeline";
	private static final String setEggExchangePath = "user/v7/set/egg/exchange";
	private static final String getEggExchangeHistoryPath = "user/v7/get/egg/exchange/history";

	private static final String getShouyiInfoPath = "user/v7_1/get/shouyi/info";
	private static final String setShouyiDuihuanPath = "user/v7_1/set/shouyi/duihuan";
	private static final String setShouyiTixianPath = "user/v7_1/set/shouyi/tixian";
	private static final String getShouyiTixianHistoryPath = "user/v7_1/get/shouyi/tixian/history";

	/**
	 * seniorUrl joins this path to regularBaseUrl through regularSegment; despite its smartregular
	 * prefix, it does not use smartregularBaseUrl.
	 */
	private static final String regularSmartRegularPath = "smartregular/v7/senior";
	
	private static final String getZhouyuebangCurrentSummaryPath = "circle/v7/get/zhouyuebang/current/summary";
	private static final String getZhouyuebangPersionPostListPath = "circle/v7/get/zhouyuebang/persion/post/list";
	private static final String getZhouyuebangDetailPath = "circle/v7/get/zhouyuebang/detail";
	private static final String getZhouyuebangPastListPath = "circle/v7/get/zhouyuebang/past/list";
	private static final String getZhouyuebangPersionListPath = "circle/v7/get/zhouyuebang/persion/list";
	private static final String getZhouyuebangPersionSummaryPath = "circle/v7/get/zhouyuebang/persion/summary";
	private static final String validateSmsPath = "user/v7/validate/sms";
	private static final String loginTelPath = "user/v7/login/tel";
	private static final String setUserConfigTuisongPath = "user/v7/set/user/config/tuisong";
	private static final String delUserPostPath = "circle/v7/del/user/post";
	private static final String getDashiDetailPath = "circle/v7/get/dashi/detail";
	private static final String getBlacklistListPath = "circle/v7/get/blacklist/list";
	private static final String getPostItemPath = "circle/v7/get/post/item";
	private static final String resetPwdSmsPath = "user/v7/reset/pwd/sms";
	private static final String getUserAbilityPath = "user/v7/get/user/ability";
	private static final String setPostEvaluateCountPath = "circle/v7/set/post/evaluate/count";
	private static final String reportPostPath = "circle/v7/report/post";
	private static final String modifyAttsPath = "user/v7/modify/atts";
	private static final String setEstimatePostTimePath = "circle/v7/set/estimate/post/time";
	private static final String getUserInfoPublicPath = "user/v7/get/user/info/public";
	private static final String addBlacklistPath = "circle/v7/add/blacklist";
	private static final String getUserInfoPath = "user/v7_1/get/user/info";
	private static final String getUserPostPath = "circle/v7/get/user/post";
	private static final String setPostCommentZanPath = "circle/v7/set/post/comment/zan";
	private static final String setPostCommentPath = "circle/v7/set/post/comment";
	private static final String deletePostCommentPath = "circle/v7/delete/post/comment";
	private static final String getUserCommentListPath = "circle/v7/get/user/comment/list";
	private static final String queryPostUserCommentPath = "circle/v7/query/post/user/comment";
	private static final String getPostCommentListPath = "circle/v7/get/post/comment/list";
	private static final String reportPostCommentPath = "circle/v7/report/post/comment";
	private static final String getFavoritePostListPath = "circle/v7/get/favorite/post/list";
	private static final String getUserConfigAllPath = "user/v7/get/user/config/all";
	private static final String updateInfoPath = "user/v7/update/info";
	private static final String reviseNicknamePath = "user/v7/revise/nickname";
	private static final String changePostFavoriteStatusPath = "circle/v7/change/post/favorite/status";
	private static final String blacklistRemovePath = "circle/v7/blacklist/remove";
	private static final String getSmsUserNewPath = "user/v7/get/sms/user/new";
	private static final String resetPwdPath = "user/v7/reset/pwd";
	private static final String registryPath = "user/v7/registry";
	private static final String logoutPath = "user/v7/logout";
	private static final String setAttRemarkPath = "user/v7/set/att/remark";
	private static final String queryFansListPath = "user/v7/query/fans/list";
	private static final String searchPath = "user/v7/search";
	private static final String queryAttsListPath = "user/v7/query/atts/list";
	private static final String getDashiSummaryPath = "circle/v7/get/dashi/summary";
	private static final String getDashiListPath = "circle/v7/get/dashi/list";
	private static final String getHotContentListPath = "circle/v7/get/hot/content/list";
	private static final String getOtherContentListPath = "circle/v7/get/other/content/list";
	private static final String checkHotContentPath = "circle/v7/check/hot/content";
	private static final String checkOtherContentPath = "circle/v7/check/other/content";
	private static final String getDarenListPath = "circle/v7/get/daren/list";

	private static final String getFavoriteListPath = "smartregular/v7/get/favorite/list";
	private static final String setFavoritePath = "smartregular/v7/set/favorite";
	private static final String getYunguiPath = "smartregular/v7/get/yungui";
	private static final String delFavoritePath = "smartregular/v7/del/favorite";

	private static final String secGetListPath = "sec/v7/get/list";
	private static final String getActivityListPath = "activity/v7/get/list";
	private static final String queryScreenPath = "advertise/v7/query/screen";
	private static final String queryOtherPath = "advertise/v7/query/other";

	private static final String getSmsUserOldPath = "user/v7/get/sms/user/old";
	private static final String configAllPath = "system/v7/config/all";
	private static final String configOnePath = "system/v7/config/one";

	private static final String getShimingInfoPath = "user/v7_1/get/shiming/info";
	private static final String setShimingInfoIdcardPath = "user/v7_1/set/shiming/info/idcard";
	private static final String setShimingInfoZfbPath = "user/v7_1/set/shiming/info/zfb";

	private static final String buyBaoshiPath = "user/v7_1/buy/baoshi";
	private static final String getUserBaoshiInfoPath = "user/v7_1/get/user/baoshiinfo";
	private static final String getBaoshiPricePath = "user/v7/get/baoshi/price";

	private static final String buyPostPath = "circle/v7_1/buy/post";
	private static final String buyPostPicPath = "circle/v7_1/buy/post/pic";
	private static final String setRewardUserPath = "user/v7_1/set/reward/user";
	private static final String queryFilterListPath = "circle/v7/query/filter/list";

	private static final String uploadShimingIdcardImgPath = "form/v7_1/upload/shiming/info/idcardimg";
	private static final String formPostPath = "form/v7/post";
	private static final String setAvatarPath = "form/v7/set/avatar";

	/**
	 * Every builder concatenates base, segment and path. For a base B this gives B + "/dgjqxc/" +
	 * "circle/v7/get/user/post", that is B/dgjqxc/circle/v7/get/user/post. The base getter may
	 * trigger loadBaseUrls on first use.
	 */
	public static String getUserPostUrl() {
		return getCircleBaseUrl() + appSegment + getUserPostPath;
	}

	/**
	 * The system service host holds both config endpoints, the all-in-one fetch and the
	 * single-entry fetch.
	 */
	public static String configAllUrl() {
		return getSystemBaseUrl() + appSegment + configAllPath;
	}

	public static String updateInfoUrl() {
		return getUserBaseUrl() + appSegment + updateInfoPath;
	}

	public static String getZhouyuebangCurrentSummaryUrl() {
		return getCircleBaseUrl() + appSegment + getZhouyuebangCurrentSummaryPath;
	}

	public static String configOneUrl() {
		return getSystemBaseUrl() + appSegment + configOnePath;
	}

	public static String validateSmsUrl() {
		return getUserBaseUrl()  + appSegment + validateSmsPath;
	}

	public static String getZhouyuebangDetailUrl() {
		return getCircleBaseUrl() + appSegment + getZhouyuebangDetailPath;
	}

	/**
	 * If the field is null or empty, it reloads every base, not just the system one. It then
	 * strips one more trailing slash; the setter already removed one, so a configured base ending
	 * in two slashes comes back with none. For example, "B//" becomes "B/" in the setter and "B"
	 * here.
	 */
	private static String getSystemBaseUrl() {
		if (TextUtils.isEmpty(systemBaseUrl)) loadBaseUrls();
		String url = systemBaseUrl.endsWith("/") ?
				systemBaseUrl.substring(0, systemBaseUrl.length() - 1) : systemBaseUrl;
		return url;
	}

	// Reads the per-service base URLs from the online config, falling back to the built-in hosts.
	public static void loadBaseUrls() {
		// Gives the JSON object holding one base URL per service key. Every lookup below goes
		// through JsonUtil with a fallback, so a key that is not there falls back to the built-in
		// host.
		JSONObject json = OnlineConfig.getUriSetting();

		// All fifteen values are read before any field is assigned. An exception during the reads
		// therefore leaves every field as it was, rather than a mix of old and new hosts.
		try {
			// Shared fallback for thirteen of the keys. Only the regular and share bases have
			// hosts of their own.
			String defaultServer = "https://system.appserver.example";
			String advertise = JsonUtil.getStringOrDefault(json, "advertise", defaultServer);
			String activity = JsonUtil.getStringOrDefault(json, "activity", defaultServer);
			String ct = JsonUtil.getStringOrDefault(json, "ct", defaultServer);
			String circle = JsonUtil.getStringOrDefault(json, "circle", defaultServer);
			String dream = JsonUtil.getStringOrDefault(json, "dream", defaultServer);
			String num = JsonUtil.getStringOrDefault(json, "num", defaultServer);
			String professor = JsonUtil.getStringOrDefault(json, "professor", defaultServer);
			String qxc = JsonUtil.getStringOrDefault(json, "qxc", defaultServer);
			String sec = JsonUtil.getStringOrDefault(json, "sec", defaultServer);
			String smartregular = JsonUtil.getStringOrDefault(json, "smartregular", defaultServer);
			// The config key is smartregular_2, not regular, and it feeds regularBaseUrl.
			// seniorUrl is the only builder that reads this base.
			String regular = JsonUtil.getStringOrDefault(json, "smartregular_2", "https://zhinenggui.appserver.example");
			String system = JsonUtil.getStringOrDefault(json, "system", defaultServer);
			String user = JsonUtil.getStringOrDefault(json, "user", defaultServer);
			String form = JsonUtil.getStringOrDefault(json, "form", defaultServer);
			// Used by getShareBaseUrl and, through it, as the fallback for getShareDownUrl.
			String share = JsonUtil.getStringOrDefault(json, "share", "https://www.appserver.example");

			// Each setter ignores an empty value and keeps the field's previous content. So when
			// loadBaseUrls runs again, it overwrites only the bases that got a non-empty new
			// value.
			setAdvertiseBaseUrl(advertise);
			setActivityBaseUrl(activity);
			setCtBaseUrl(ct);
			setCircleBaseUrl(circle);
			setDreamBaseUrl(dream);
			setNumBaseUrl(num);
			setProfessorBaseUrl(professor);
			setQxcBaseUrl(qxc);
			setSecBaseUrl(sec);
			setSmartregularBaseUrl(smartregular);
			setRegularBaseUrl(regular);
			setSystemBaseUrl(system);
			setUserBaseUrl(user);
			setFormBaseUrl(form);
			setShareBaseUrl(share);


		} catch (Exception e) {
			// The exception is printed and swallowed, so callers get no signal that loading
			// failed. Fields assigned before the throw keep their new values and the rest keep
			// their old ones.
			e.printStackTrace();
		}
	}

	/**
	 * Like the other circle endpoints, this goes through getCircleBaseUrl, which strips the
	 * trailing slash.
	 */
	public static String getZhouyuebangPastListUrl() {
		return getCircleBaseUrl() + appSegment + getZhouyuebangPastListPath;
	}

	public static String buyBaoshiUrl() {
		return getUserBaseUrl() + appSegment + buyBaoshiPath;
	}

	/**
	 * An empty or null argument returns early. Otherwise one trailing slash is dropped, so "B/" is
	 * stored as "B", while "B//" is stored as "B/" and is cut to "B" only when getActivityBaseUrl
	 * strips again.
	 */
	private static void setActivityBaseUrl(String baseUrl) {
		if (TextUtils.isEmpty(baseUrl)) return;
		activityBaseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
	}

	public static String getZhouyuebangPersionListUrl() {
		return getCircleBaseUrl() + appSegment + getZhouyuebangPersionListPath;
	}

	public static String buyRechargeUrl() {
		return getUserBaseUrl()  + appSegment + buyRechargePath;
	}

	/**
	 * Feeds queryScreenUrl and queryOtherUrl through getAdvertiseBaseUrl.
	 */
	private static void setAdvertiseBaseUrl(String baseUrl) {
		if (TextUtils.isEmpty(baseUrl)) return;
		advertiseBaseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
	}

	public static String getZhouyuebangPersionPostListUrl() {
		return getCircleBaseUrl() + appSegment + getZhouyuebangPersionPostListPath;
	}

	public static String buyVipUrl() {
		return getUserBaseUrl() + appSegment + buyVipPath;
	}

	/**
	 * The circle base serves the largest group of builders here, so a wrong value for it breaks
	 * most of the post, comment and blacklist endpoints at once.
	 */
	private static void setCircleBaseUrl(String baseUrl) {
		if (TextUtils.isEmpty(baseUrl)) return;
		circleBaseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
	}

	public static String getZhouyuebangPersionSummaryUrl() {
		return getCircleBaseUrl() + appSegment + getZhouyuebangPersionSummaryPath;
	}

	public static String buyVipOtherUrl() {
		return getUserBaseUrl() + appSegment + buyVipOtherPath;
	}

	/**
	 * Feeds every statics and list builder on the ct service, and also getVipListUrl.
	 */
	private static void setCtBaseUrl(String baseUrl) {
		if (TextUtils.isEmpty(baseUrl)) return;
		ctBaseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
	}


	/**
	 * Lazy loading means the first circle URL requested can trigger the full config read. The
	 * extra strip here removes a second trailing slash left after the setter's one.
	 */
	private static String getCircleBaseUrl() {
		if (TextUtils.isEmpty(circleBaseUrl)) loadBaseUrls();
		String url = circleBaseUrl.endsWith("/") ?
				circleBaseUrl.substring(0, circleBaseUrl.length() - 1) : circleBaseUrl;
		return url;
	}


	public static String getAttsListUrl() {
		return getUserBaseUrl() + appSegment + getAttsListPath;
	}

	/**
	 * Feeds getNewFiveDataUrl and dreamQueryUrl.
	 */
	private static void setDreamBaseUrl(String baseUrl) {
		if (TextUtils.isEmpty(baseUrl)) return;
		dreamBaseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
	}


	public static String queryFilterListUrl() {
		return getCircleBaseUrl() + appSegment + queryFilterListPath;
	}

	public static String getBaoshiPriceUrl() {
		return getUserBaseUrl() + appSegment + getBaoshiPricePath;
	}

	/**
	 * The form base is used for uploads: formPostUrl, setAvatarUrl and uploadShimingIdcardImgUrl.
	 */
	private static void setFormBaseUrl(String baseUrl) {
		if (TextUtils.isEmpty(baseUrl)) return;
		formBaseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
	}


	public static String queryPostUserCommentUrl() {
		return getCircleBaseUrl() + appSegment + queryPostUserCommentPath;
	}

	public static String getBillUrl() {
		return getUserBaseUrl() + appSegment + getBillPath;
	}

	/**
	 * Feeds getNumUrl, getRecommandInfoUrl and setRecommandInfoStaticsUrl.
	 */
	private static void setNumBaseUrl(String baseUrl) {
		if (TextUtils.isEmpty(baseUrl)) return;
		numBaseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
	}


	public static String reportPostUrl() {
		return getCircleBaseUrl() + appSegment + reportPostPath;
	}

	public static String getEggDetailUrl() {
		return getUserBaseUrl() + appSegment + getEggDetailPath;
	}

	/**
	 * Feeds getLotteryUrlListUrl, the only builder on the professor service.
	 */
	private static void setProfessorBaseUrl(String baseUrl) {
		if (TextUtils.isEmpty(baseUrl)) return;
		professorBaseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
	}


	public static String reportPostCommentUrl() {
		return getCircleBaseUrl() + appSegment + reportPostCommentPath;
	}

	public static String eggExchangeLineUrl() {
		return getUserBaseUrl() + appSegment + eggExchangeLinePath;
	}

	/**
	 * Feeds getQxcSummaryUrl, the only qxc builder.
	 */
	private static void setQxcBaseUrl(String baseUrl) {
		if (TextUtils.isEmpty(baseUrl)) return;
		qxcBaseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
	}


	public static String setEstimatePostTimeUrl() {
		return getCircleBaseUrl() + appSegment + setEstimatePostTimePath;
	}

	public static String getEggExchangeHistoryUrl() {
		return getUserBaseUrl() + appSegment + getEggExchangeHistoryPath;
	}

	/**
	 * Feeds getSecListUrl, the only sec builder.
	 */
	private static void setSecBaseUrl(String baseUrl) {
		if (TextUtils.isEmpty(baseUrl)) return;
		secBaseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
	}


	public static String setPostCommentUrl() {
		return getCircleBaseUrl() + appSegment + setPostCommentPath;
	}

	public static String getEggExchangeHistoryDetailUrl() {
		return getUserBaseUrl() + appSegment + getEggExchangeHistoryDetailPath;
	}

	/**
	 * The stored value reaches callers only through getShareBaseUrl, which is public, and through
	 * the fallback branch of getShareDownUrl.
	 */
	private static void setShareBaseUrl(String baseUrl) {
		if (TextUtils.isEmpty(baseUrl)) return;
		shareBaseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
	}

	public static String setPostCommentZanUrl() {
		return getCircleBaseUrl()  + appSegment + setPostCommentZanPath;
	}

	public static String getFansListUrl() {
		return getUserBaseUrl() + appSegment + getFansListPath;
	}

	/**
	 * Feeds the four favorite and yungui builders; it is separate from regularBaseUrl, which has
	 * its own config key.
	 */
	private static void setSmartregularBaseUrl(String baseUrl) {
		if (TextUtils.isEmpty(baseUrl)) return;
		smartregularBaseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
	}

	public static String setPostEvaluateCountUrl() {
		return getCircleBaseUrl() + appSegment + setPostEvaluateCountPath;
	}

	public static String getMsgAtmeListUrl() {
		return getUserBaseUrl() + appSegment + getMsgAtmeListPath;
	}

	/**
	 * Filled from the smartregular_2 key. It has its own fallback host, so it can differ from
	 * smartregularBaseUrl even when the config is missing.
	 */
	private static void setRegularBaseUrl(String baseUrl) {
		if (TextUtils.isEmpty(baseUrl)) return;
		regularBaseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
	}


	/**
	 * Like the other ct builders, this reads getCtBaseUrl, so the ct key controls it even though
	 * the same path prefix could be served elsewhere.
	 */
	public static String getInfosUrl() {
		return getCtBaseUrl() + appSegment + getInfosPath;
	}

	public static String getItemHistoryUrl() {
		return getCtBaseUrl() + appSegment + getItemHistoryPath;
	}

	public static String getMsgSystemListUrl() {
		return getUserBaseUrl()  + appSegment + getMsgSystemListPath;
	}

	/**
	 * configAllUrl and configOneUrl depend on this field.
	 */
	private static void setSystemBaseUrl(String baseUrl) {
		if (TextUtils.isEmpty(baseUrl)) return;
		systemBaseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
	}


	public static String getRechargePriceUrl() {
		return getUserBaseUrl() + appSegment + getRechargePricePath;
	}

	/**
	 * The user base backs most of the account, payment, messaging and verification builders. An
	 * empty config value here leaves the previous user host in place.
	 */
	private static void setUserBaseUrl(String baseUrl) {
		if (TextUtils.isEmpty(baseUrl)) return;
		userBaseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
	}


	public static String getListUrl() {
		return getCtBaseUrl() + appSegment + getListPath;
	}

	public static String getShimingInfoUrl() {
		return getUserBaseUrl() + appSegment + getShimingInfoPath;
	}

	public static String getVipListUrl() {
		return getCtBaseUrl()  + appSegment + getVipListPath;
	}

	/**
	 * Follows the same base + segment + path pattern on a single line; its path is on v7_1.
	 */
	public static String getShouyiInfoUrl() { return getUserBaseUrl() + appSegment + getShouyiInfoPath;}

	/**
	 * If ctBaseUrl is empty, it runs the full loadBaseUrls, then strips at most one trailing slash
	 * before returning.
	 */
	private static String getCtBaseUrl() {
		if (TextUtils.isEmpty(ctBaseUrl)) loadBaseUrls();
		String url = ctBaseUrl.endsWith("/") ?
				ctBaseUrl.substring(0, ctBaseUrl.length() - 1) : ctBaseUrl;
		return url;
	}

	public static String getShouyiTixianHistoryUrl() { return getUserBaseUrl() + appSegment + getShouyiTixianHistoryPath;}

	public static String staticsCombineItemHistoryUrl() {
		return getCtBaseUrl() + appSegment + staticsCombineItemHistoryPath;
	}

	public static String getSmsUserNewUrl() {
		return getUserBaseUrl() + appSegment + getSmsUserNewPath;
	}

	public static String staticsItemHistoryUrl() {
		return getCtBaseUrl() + appSegment + staticsItemHistoryPath;
	}

	public static String getSmsUserOldUrl() {
		return getUserBaseUrl() + appSegment + getSmsUserOldPath;
	}

	public static String staticsBasicUrl() {
		return getCtBaseUrl() + appSegment + staticsBasicPath;
	}

	public static String getUserAbilityUrl() {
		return getUserBaseUrl() + appSegment + getUserAbilityPath;
	}

	public static String staticsCombineUrl() {
		return getCtBaseUrl() + appSegment + staticsCombinePath;
	}

	public static String getUserBaoshiInfoUrl() {
		return getUserBaseUrl()  + appSegment + getUserBaoshiInfoPath;
	}

	public static String staticsCustomUrl() {
		return getCtBaseUrl() + appSegment + staticsCustomPath;
	}

	public static String getUserConfigAllUrl() {
		return getUserBaseUrl() + appSegment + getUserConfigAllPath;
	}

	/**
	 * This is the only builder on the activity base.
	 */
	public static String getActivityListUrl() {
		return getActivityBaseUrl() + appSegment + getActivityListPath;
	}

	public static String staticsHotcoldGetUrl() {
		return getCtBaseUrl() + appSegment + staticsHotcoldGetPath;
	}

	public static String getUserInfoUrl() {
		return getUserBaseUrl() + appSegment + getUserInfoPath;
	}

	/**
	 * Unlike most base getters it is public, so code outside this class can read the activity host
	 * directly; it is still filled lazily on first call.
	 */
	public static String getActivityBaseUrl() {
		if (TextUtils.isEmpty(activityBaseUrl)) loadBaseUrls();
		String url = activityBaseUrl.endsWith("/") ?
				activityBaseUrl.substring(0, activityBaseUrl.length() - 1) : activityBaseUrl;
		return url;
	}

	/**
	 * Goes through getDreamBaseUrl; the result has the form B/dgjqxc/dream/v7/get/new/five/data
	 * for a dream base B.
	 */
	public static String getNewFiveDataUrl() {
		return getDreamBaseUrl() + appSegment + newFiveDataPath;
	}

	public static String getUserInfoPublicUrl() {
		return getUserBaseUrl()  + appSegment + getUserInfoPublicPath;
	}

	/**
	 * Lazily loads all bases if the advertise field is empty, then trims one trailing slash like
	 * the other getters.
	 */
	private static String getAdvertiseBaseUrl() {
		if (TextUtils.isEmpty(advertiseBaseUrl)) loadBaseUrls();

		String url = advertiseBaseUrl.endsWith("/") ?
				advertiseBaseUrl.substring(0, advertiseBaseUrl.length() - 1) : advertiseBaseUrl;
		return url;
	}

	/**
	 * Same lazy-load and trim rule as the other base getters, applied to the dream field.
	 */
	private static String getDreamBaseUrl() {
		if (TextUtils.isEmpty(dreamBaseUrl)) loadBaseUrls();

		String url = dreamBaseUrl.endsWith("/") ?
				dreamBaseUrl.substring(0, dreamBaseUrl.length() - 1) : dreamBaseUrl;
		return url;
	}

	public static String getVipPriceUrl() {
		return getUserBaseUrl() + appSegment + getVipPricePath;
	}

	/**
	 * queryOtherUrl and queryScreenUrl are the only two builders that read the advertise base.
	 */
	public static String queryOtherUrl() {
		return getAdvertiseBaseUrl() + appSegment + queryOtherPath;
	}

	public static String dreamQueryUrl() {
		return getDreamBaseUrl() + appSegment + dreamQueryPath;
	}

	public static String getVipScoreHistoryUrl() {
		return getUserBaseUrl() + appSegment + getVipScoreHistoryPath;
	}

	public static String queryScreenUrl() {
		return getAdvertiseBaseUrl() + appSegment + queryScreenPath;
	}

	/**
	 * The three form builders share this base, so moving uploads to another host needs only the
	 * form config key.
	 */
	public static String formPostUrl() {
		return getFormBaseUrl() + appSegment + formPostPath;
	}

	public static String logoutUrl() {
		return getUserBaseUrl() + appSegment + logoutPath;
	}

	public static String addBlacklistUrl() {
		return getCircleBaseUrl() + appSegment + addBlacklistPath;
	}

	/**
	 * The first form URL requested can trigger the full config read if no other builder has done
	 * it yet.
	 */
	private static String getFormBaseUrl() {
		if (TextUtils.isEmpty(formBaseUrl)) loadBaseUrls();
		String url = formBaseUrl.endsWith("/") ?
				formBaseUrl.substring(0, formBaseUrl.length() - 1) : formBaseUrl;
		return url;
	}

	public static String modifyAttsUrl() {
		return getUserBaseUrl() + appSegment + modifyAttsPath;
	}

	public static String blacklistRemoveUrl() {
		return getCircleBaseUrl() + appSegment + blacklistRemovePath;
	}

	public static String uploadShimingIdcardImgUrl() {
		return getFormBaseUrl() + appSegment + uploadShimingIdcardImgPath;
	}

	/**
	 * Shared by more builders than any getter except getCircleBaseUrl. The lazy load here reloads
	 * all fifteen bases, not only the user one.
	 */
	private static String getUserBaseUrl() {
		if (TextUtils.isEmpty(userBaseUrl)) loadBaseUrls();
		String url = userBaseUrl.endsWith("/") ?
				userBaseUrl.substring(0, userBaseUrl.length() - 1) : userBaseUrl;
		return url;
	}

	public static String blacklistRemoveApplyUrl() {
		return getCircleBaseUrl() + appSegment + blacklistRemoveApplyPath;
	}

	/**
	 * Number endpoints go through getNumBaseUrl; for a num base B this yields
	 * B/dgjqxc/num/v7/get/num.
	 */
	public static String getNumUrl() {
		return getNumBaseUrl() + appSegment + getNumPath;
	}

	public static String queryAttsListUrl() {
		return getUserBaseUrl() + appSegment + queryAttsListPath;
	}

	public static String buyPostUrl() {
		return getCircleBaseUrl() + appSegment + buyPostPath;
	}

	public static String getRecommandInfoUrl() {
		return getNumBaseUrl() + appSegment + getRecommandInfoPath;
	}

	public static String blacklistQueryUrl() {
		return getUserBaseUrl() + appSegment + blacklistQueryPath;
	}

	public static String buyPostPicUrl() {
		return getCircleBaseUrl() + appSegment + buyPostPicPath;
	}

	/**
	 * Same pattern as the other getters: load on empty, then drop one trailing slash.
	 */
	private static String getNumBaseUrl() {
		if (TextUtils.isEmpty(numBaseUrl)) loadBaseUrls();
		String url = numBaseUrl.endsWith("/") ?
				numBaseUrl.substring(0, numBaseUrl.length() - 1) : numBaseUrl;
		return url;
	}

	public static String queryFansListUrl() {
		return getUserBaseUrl() + appSegment + queryFansListPath;
	}

	public static String changePostFavoriteStatusUrl() {
		return getCircleBaseUrl() + appSegment + changePostFavoriteStatusPath;
	}

	public static String setRecommandInfoStaticsUrl() {
		return getNumBaseUrl() + appSegment + setRecommandInfoStaticsPath;
	}

	public static String registryUrl() {
		return getUserBaseUrl() + appSegment + registryPath;
	}

	public static String checkHotContentUrl() {
		return getCircleBaseUrl() + appSegment + checkHotContentPath;
	}

	/**
	 * The lottery URL list sits on the professor service, the only use of that base.
	 */
	public static String getLotteryUrlListUrl() {
		return getProfessorBaseUrl() + appSegment + getLotteryUrlListPath;
	}

	public static String resetPwdUrl() {
		return getUserBaseUrl() + appSegment + resetPwdPath;
	}

	public static String checkOtherContentUrl() {
		return getCircleBaseUrl() + appSegment + checkOtherContentPath;
	}

	/**
	 * Lazily reloads if the professor field is empty; a second trailing slash left by the setter
	 * is removed here.
	 */
	private static String getProfessorBaseUrl() {
		if (TextUtils.isEmpty(professorBaseUrl)) loadBaseUrls();
		String url = professorBaseUrl.endsWith("/") ?
				professorBaseUrl.substring(0, professorBaseUrl.length() - 1) : professorBaseUrl;
		return url;
	}

	public static String resetPwdSmsUrl() {
		return getUserBaseUrl() + appSegment + resetPwdSmsPath;
	}

	public static String delUserPostUrl() {
		return getCircleBaseUrl() + appSegment + delUserPostPath;
	}

	/**
	 * Built from the qxc base; for base B this gives B/dgjqxc/qxc/v7/get/summary.
	 */
	public static String getQxcSummaryUrl() {
		return getQxcBaseUrl() + appSegment + getQxcSummaryPath;
	}

	public static String reviseNicknameUrl() {
		return getUserBaseUrl() + appSegment + reviseNicknamePath;
	}

	public static String deletePostCommentUrl() {
		return getCircleBaseUrl() + appSegment + deletePostCommentPath;
	}

	/**
	 * Same load-on-empty and trim rule, applied to the qxc field.
	 */
	private static String getQxcBaseUrl() {
		if (TextUtils.isEmpty(qxcBaseUrl)) loadBaseUrls();

		String url = qxcBaseUrl.endsWith("/") ?
				qxcBaseUrl.substring(0, qxcBaseUrl.length() - 1) : qxcBaseUrl;
		return url;
	}

	public static String searchUrl() {
		return getUserBaseUrl()  + appSegment + searchPath;
	}

	public static String getBlacklistListUrl() {
		return getCircleBaseUrl() + appSegment + getBlacklistListPath;
	}

	/**
	 * The sec list path is named secGetListPath to keep it apart from the ct getListPath; the two
	 * differ in service prefix and base host.
	 */
	public static String getSecListUrl() {
		return getSecBaseUrl() + appSegment + secGetListPath;
	}

	public static String setAttRemarkUrl() {
		return getUserBaseUrl() + appSegment + setAttRemarkPath;
	}

	public static String getDarenListUrl() {
		return getCircleBaseUrl() + appSegment + getDarenListPath;
	}

	/**
	 * Same load-on-empty and trim rule, applied to the sec field.
	 */
	private static String getSecBaseUrl() {
		if (TextUtils.isEmpty(secBaseUrl)) loadBaseUrls();

		String url = secBaseUrl.endsWith("/") ?
				secBaseUrl.substring(0, secBaseUrl.length() - 1) : secBaseUrl;
		return url;
	}

	public static String setAvatarUrl() {
		return getFormBaseUrl() + appSegment + setAvatarPath;
	}

	public static String getDashiDetailUrl() {
		return getCircleBaseUrl() + appSegment + getDashiDetailPath;
	}

	/**
	 * Public like getActivityBaseUrl. If the share field is empty it reloads all bases, whose
	 * fallback gives share its own host, then trims one trailing slash.
	 */
	public static String getShareBaseUrl() {
		if (TextUtils.isEmpty(shareBaseUrl)) loadBaseUrls();

		String url = shareBaseUrl.endsWith("/") ?
				shareBaseUrl.substring(0, shareBaseUrl.length() - 1) : shareBaseUrl;
		return url;
	}

	public static String setEggExchangeUrl() {
		return getUserBaseUrl() + appSegment + setEggExchangePath;
	}

	public static String getDashiListUrl() {
		return getCircleBaseUrl() + appSegment + getDashiListPath;
	}

	/**
	 * Prefers the full share URL from OnlineConfig as given, with no trimming or joining. It
	 * builds share base + appSegment + shareDownPath only when that value is unusable.
	 */
	public static String getShareDownUrl() {
		String shareUrl = OnlineConfig.getShareUrl();
		// Also treats the literal two-character text of a pair of double quotes as empty, since
		// such a value carries no URL even though it is not empty.
		if (TextUtils.isEmpty(shareUrl)
				|| "\"\"".equals(shareUrl)) {
			shareUrl = getShareBaseUrl() + appSegment + shareDownPath;
		}
		return shareUrl;
	}

	public static String setRewardUserUrl() {
		return getUserBaseUrl() + appSegment + setRewardUserPath;
	}

	public static String getDashiSummaryUrl() {
		return getCircleBaseUrl() + appSegment + getDashiSummaryPath;
	}

	/**
	 * The smartregular favorite builders all share getSmartregularBaseUrl, never the regular base.
	 */
	public static String delFavoriteUrl() {
		return getSmartregularBaseUrl() + appSegment + delFavoritePath;
	}

	public static String setShimingInfoIdcardUrl() {
		return getUserBaseUrl() + appSegment + setShimingInfoIdcardPath;
	}

	public static String getFavoritePostListUrl() {
		return getCircleBaseUrl() + appSegment + getFavoritePostListPath;
	}

	public static String getFavoriteListUrl() {
		return getSmartregularBaseUrl() + appSegment + getFavoriteListPath;
	}

	public static String setShimingInfoZfbUrl() {
		return getUserBaseUrl()  + appSegment + setShimingInfoZfbPath;
	}

	public static String getHotContentListUrl() {
		return getCircleBaseUrl() + appSegment + getHotContentListPath;
	}

	public static String getYunguiUrl() {
		return getSmartregularBaseUrl() + appSegment + getYunguiPath;
	}

	public static String setShouyiDuihuanUrl() {
		return getUserBaseUrl() + appSegment + setShouyiDuihuanPath;
	}

	public static String getOtherContentListUrl() {
		return getCircleBaseUrl() + appSegment + getOtherContentListPath;
	}

	/**
	 * Same load-on-empty and trim rule, applied to the smartregular field.
	 */
	private static String getSmartregularBaseUrl() {
		if (TextUtils.isEmpty(smartregularBaseUrl)) loadBaseUrls();

		String url = smartregularBaseUrl.endsWith("/") ?
				smartregularBaseUrl.substring(0, smartregularBaseUrl.length() - 1) : smartregularBaseUrl;

		return url;
	}

	public static String setShouyiTixianUrl() {
		return getUserBaseUrl() + appSegment + setShouyiTixianPath;
	}

	public static String getPostCommentListUrl() {
		return getCircleBaseUrl() + appSegment + getPostCommentListPath;
	}


	/**
	 * Reads the field that loadBaseUrls fills from the smartregular_2 key. If that field is empty,
	 * all bases reload.
	 */
	private static String getRegularBaseUrl() {
		if (TextUtils.isEmpty(regularBaseUrl)) loadBaseUrls();

		String url = regularBaseUrl.endsWith("/") ?
				regularBaseUrl.substring(0, regularBaseUrl.length() - 1) : regularBaseUrl;

		return url;
	}


	public static String setUserConfigTuisongUrl() {
		return getUserBaseUrl() + appSegment + setUserConfigTuisongPath;
	}

	public static String getPostItemUrl() {
		return getCircleBaseUrl() + appSegment + getPostItemPath;
	}

	/**
	 * The only builder that uses regularSegment and the regular base. For a base B the result is
	 * B/regular/smartregular/v7/senior, with no appSegment anywhere in it.
	 */
	public static String seniorUrl() {
		return getRegularBaseUrl() + regularSegment + regularSmartRegularPath;
	}


	public static String loginTelUrl() {
		return getUserBaseUrl() + appSegment + loginTelPath;
	}

	public static String getUserCommentListUrl() {
		return getCircleBaseUrl() + appSegment + getUserCommentListPath;
	}

	/**
	 * Like delFavoriteUrl and getFavoriteListUrl, this goes through getSmartregularBaseUrl with
	 * appSegment.
	 */
	public static String setFavoriteUrl() {
		return getSmartregularBaseUrl() + appSegment + setFavoritePath;
	}

	/**
	 * The last user builder follows the same pattern; for a user base B it yields
	 * B/dgjqxc/user/v7/update/contact.
	 */
	public static String updateContactUrl() {
		return getUserBaseUrl() + appSegment + updateContactPath;
	}

}
