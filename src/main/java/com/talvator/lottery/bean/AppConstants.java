/*
 * Gathers shared constants: string keys whose names end in SWITCH or KEY, digit-string codes in
 * several named groups, int modes and limits, payment channel names, and a CacheType enum that
 * pairs each cache kind with a string. Most fields are final compile-time constants that get
 * copied into the classes using them. The non-final static fields are read at run time and can be
 * reassigned by any code.
 */
package com.talvator.lottery.bean;

public class AppConstants {

    public static final String UPDATE_SETTING_SWITCH = "android_update_setting";
    public static final String VERSION_SETTING_SWITCH = "android_version_setting";
    public static final String STARTUP_SCREEN_SWITCH = "android_startup_screen";
    public static final String PRO_REDENVELOPE_SWITCH = "android_pro_redenvelope";
    public static final String SHOW_LIVE_SWITCH = "a_show_zb";
    public static final String DSBY_ENABLED = "a_dsby";
    public static final String DIAMOND_SWITCH = "diamond_android_switch";
    public static final String GDT_POSITION_SWITCH = "a_gdt_pos";
    public static final String VIP_MONTHLY_SWITCH = "a_vip_baoyue";
    public static final String LIVE_SWITCH = "a_zhibo";
    public static final String PAY_WAY_SWITCH = "a_pay_way";
    public static final String URI_SETTING_SWITCH = "a_uri_setting";
    public static final String SHARE_URL_SWITCH = "a_share_url";

    public static final String DAREN_SUMMARY_KEY = "daren_summary";
    public static final String DASHI_SUMMARY_KEY = "dashi_summary";

    /**
     * These OSS key pairs are plain static fields rather than final ones, so any class can
     * reassign them, and readers see the current value instead of one fixed at compile time.
     */
    public static String OSS_LOGO_URL_KEY = "ossLogoUrl";
    public static String OSS_LOGO_ETAG_KEY = "ossLogoEtag";

    public static String OSS_THUMB_URL_KEY = "ossThumbUrl";
    public static String OSS_THUMB_ETAG_KEY = "ossThumbEtag";

    public static String OSS_MD5_URL_KEY = "ossMd5Url";
    public static String OSS_MD5_ETAG_KEY = "ossMd5Etag";

    public static final String LEVEL_TWO = "2";
    public static final String LEVEL_ONE = "1";
    public static final String APP_VERSION = "7.0.0";

    /**
     * KIND_, STATE_, CODE_, FLAG_, TYPE_ and LEVEL_ fields reuse the same digit strings; for
     * example, KIND_ONE, STATE_ONE, CODE_ONE, FLAG_ONE and LEVEL_ONE are all "1". Compare them
     * with equals(), because a string built at run time is a different object from the constant.
     */
    public static final String KIND_ZERO = "0";
    public static final String KIND_ONE = "1";
    public static final String KIND_TWO = "2";
    public static final String KIND_3 = "3";

    public static final String STATE_ONE = "1";
    public static final String STATE_TWO = "2";
    public static final String STATE_THREE = "3";
    public static final String STATE_FOUR = "4";
    public static final String CODE_ZERO = "0";
    public static final String CODE_ONE = "1";
    public static final String CODE_TWO = "2";
    public static final String CODE_THREE = "3";
    public static final String CODE_FOUR = "4";
    public static final String CODE_FIVE = "5";
    /**
     * MODE_ values are ints while the CODE_ values around them are strings, so the two groups
     * cannot be compared without converting one side.
     */
    public static final int MODE_1 = 1;

    public static final String CODE_SEVEN = "7";
    public static final int MODE_2 = 2;
    public static final int MODE_3 = 3;
    public static final int MODE_4 = 4;
    public static final int MODE_5 = 5;

    public static final String TYPE_TWO = "2";
    public static final String TYPE_THREE = "3";

    public static final String PAY_CHANNEL_WFT = "wft";
    public static final String PAY_CHANNEL_PINGPP = "pingpp";

    public static final String FLAG_ZERO = "0";
    public static final String FLAG_ONE = "1";
    public static final String FLAG_TWO = "2";
    public static final String FLAG_THREE = "3";

    /**
     * Non-final, so these three values can be replaced at run time; code that reads them earlier
     * gets the initial strings.
     */
    public static String APP_ID = "YOUR_APP_ID";
    public static String APP_SECRET = "YOUR_APP_SECRET";
    public static String APP_KEY = "YOUR_APP_KEY";
    public static final String PUSH_CHANNEL_SYSTEM = "push_channel_system";

    public static final int MAX_COUNT = 6;

    /**
     * Mutable int starting at 10, so code that reads it after a reassignment gets the new value.
     */
    public static int PAGE_LIMIT = 10;

    public static String POST_COMMENT_LIKE_KEY = "POST_COMMENT_ZAN";

    /**
     * An int, unlike the string LEVEL_TWO, so it compares with numbers rather than with the LEVEL_
     * strings.
     */
    public static int DEFAULT_LEVEL = 2;
    public static final String DEFAULT_TITLE = "系统提醒";

    /**
     * Each constant passes its string to the constructor, which stores it once; getValue returns
     * that string, e.g. AD_CACHE gives "ad_cache".
     */
    public enum CacheType {
        SYSTEM_CACHE("system_cache"),
        HEAD_CACHE("head_cache"),
        APP_CACHE("app_cache"),
        AD_CACHE("ad_cache");

        private String value;

        CacheType(String val) {
            this.value = val;
        }

        public String getValue() {
            return value;
        }
    }
}
