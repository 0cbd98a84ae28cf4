/*
 * Keeps a server-supplied configuration as one JSON string in system preferences and reads single
 * settings back from it. syncConfig replaces the whole cached object with the response from the
 * all-config endpoint. Each fetch method instead asks the single-config endpoint for one key and
 * merges it into the cached object by reading, changing and saving it. Nested settings are stored
 * as JSON text under their key, so getters parse twice: first the cached object, then the key's
 * string. Getters fall back to a fixed default on a missing key or a caught parse failure, and
 * network work runs in inner AsyncTask classes created on a lazily built instance.
 */
package com.talvator.lottery.biz;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.talvator.common.net.HttpClient;
import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.JsonUtil;
import com.talvator.common.utils.SystemPrefs;
import com.talvator.lottery.bean.ApiEndpoints;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineConfig {
    /**
     * The single preferences key that holds the whole config JSON; every getter and every fetch
     * task reads or rewrites this one string.
     */
    private static final String configKey = "onlineconfig_all";

    private static OnlineConfig instance;

    private OnlineConfig() {
    }

    /**
     * Lazily creates the instance that is needed only as the outer object for the non-static inner
     * task classes; it holds no state of its own.
     */
    private static OnlineConfig getInstance() {
        if (instance == null) {
            instance = new OnlineConfig();
        }
        return instance;
    }

    //********************辅助函数开始***********************
    public static String getCachedConfig() {
        // Falls back to "{}" when nothing has been saved, so getters parse an empty object and
        // return their defaults instead of failing.
        return SystemPrefs.getSystemString(configKey, "{}");
    }

    public static void saveConfig(String config) {
        // Null or empty input leaves the stored config unchanged rather than clearing it.
        if (TextUtils.isEmpty(config)) {
            return;
        }
        //保存
        SystemPrefs.putSystemString(configKey, config);
    }
    //********************辅助函数结束***********************

    //********************具体项开始***********************

    /**
     * 同步统一配置
     */
    public static void syncConfig(Activity activity) {
        OnlineConfig.getInstance().new ConfigSyncTask().execute(activity);
    }

    /**
     * Fetches the full config in the background; the result is discarded and failures are only
     * printed, so callers get no completion signal.
     */
    private class ConfigSyncTask extends AsyncTask<Activity, Void, Void> {
        @Override
        protected Void doInBackground(Activity... activities) {
            try {
                // Only the first Activity argument is used, for the device id; calling execute
                // without one makes this index throw, and the catch below swallows it.
                Activity activity = activities[0];
                JSONObject params = new JSONObject();
                // Every fetch task sends these same four request fields; the single-key tasks add
                // only a "key" entry.
                params.put("upk", UserSession.getUserId());
                params.put("deviceType", "1");
                params.put("deviceId", DeviceUtils.getDeviceId(activity));
                params.put("token", UserSession.getToken());

                String url = ApiEndpoints.configAllUrl();
                JSONObject jsonObject = HttpClient.request(url, "POST", params);
                // A missing code defaults to "-1", so a response without one is treated as failure
                // and nothing is saved.
                String code = JsonUtil.getStringOrDefault(jsonObject, "code", "-1");
                if ("200".equals(code)) {
                    String ret = JsonUtil.getStringOrDefault(jsonObject, "ret", "{}");
                    JSONObject retObject = new JSONObject(ret);
                    String state = JsonUtil.getStringOrDefault(retObject, "state", "0");
                    // Only state "1" is accepted. The whole ret string, including its state field,
                    // becomes the new cache, so keys absent from it are lost, including those
                    // merged earlier by the single-key fetches.
                    if ("1".equals(state)) {
                        saveConfig(ret);
                        // Runs only after the new config has been saved, and is skipped when the
                        // response is rejected.
                        ApiEndpoints.loadBaseUrls();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * 获取在线配置-a_show_zb
     */
    public static int getShowZb() {
        try {
            String str = getCachedConfig();
            JSONObject jsonObject = new JSONObject(str);

            // isNull is true both for an absent key and for a JSON null value, so both give the
            // default.
            if (!jsonObject.isNull("a_show_zb")) {
                String value = jsonObject.getString("a_show_zb");
                // An empty string maps to 0. Other non-numeric text such as "abc" makes parseInt
                // throw, which the catch below also turns into 0, while "3" returns 3.
                if ("".equals(value)) {
                    return 0;
                }
                return Integer.parseInt(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }



    /**
     * 获取在线配置-pay_way
     */
    public static JSONObject getPayWay() {
        // Starts as an empty object, so callers always get a non-null JSONObject even when the key
        // is absent or unparsable.
        JSONObject rtn = new JSONObject();
        try {
            String str = getCachedConfig();
            JSONObject jsonObject = new JSONObject(str);
            // The value is stored as JSON text, so it is parsed a second time; invalid text leaves
            // rtn as the empty object.
            if (!jsonObject.isNull("a_pay_way")) {
                String value = jsonObject.getString("a_pay_way");
                rtn = new JSONObject(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rtn;
    }

    /**
     * 同步支付 pay_way
     */
    public static void fetchPayWay(Activity activity, Runnable callback) {
        // Each call creates a fresh task, since an AsyncTask instance can be executed only once.
        OnlineConfig.getInstance().new PayWayFetchTask(callback).execute(activity);
    }

    private class PayWayFetchTask extends AsyncTask<Activity, Void, Boolean> {
        Runnable callback;

        private PayWayFetchTask(Runnable callback) {
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(Activity... activities) {
            try {
                Activity activity = activities[0];
                JSONObject params = new JSONObject();
                params.put("upk", UserSession.getUserId());
                params.put("deviceType", "1");
                params.put("deviceId", DeviceUtils.getDeviceId(activity));
                params.put("token", UserSession.getToken());
                params.put("key", "a_pay_way");

                String url = ApiEndpoints.configOneUrl();
                JSONObject jsonObject = HttpClient.request(url, "POST", params);
                String code = JsonUtil.getStringOrDefault(jsonObject, "code", "-1");
                if ("200".equals(code)) {
                    String ret = JsonUtil.getStringOrDefault(jsonObject, "ret", "{}");
                    JSONObject retObject = new JSONObject(ret);
                    String state = JsonUtil.getStringOrDefault(retObject, "state", "0");
                    if ("1".equals(state)) {
                        // Only a_pay_way is replaced in the cached object; all other cached keys
                        // are written back unchanged.
                        String str = getCachedConfig();
                        JSONObject cachedJsonObject = new JSONObject(str);
                        String data = JsonUtil.getStringOrDefault(retObject, "data", "{}");
                        // The data is parsed and serialized back to text, so a non-object value
                        // throws and nothing is saved, while a missing data field stores "{}".
                        cachedJsonObject.put("a_pay_way", new JSONObject(data).toString());
                        saveConfig(cachedJsonObject.toString());
                    }
                    // True means code "200" was received, even when state was not "1" and the
                    // cache was left untouched.
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * The Boolean result is ignored. The callback runs on the UI thread whether the fetch
         * succeeded, was rejected or threw, so it must re-read the cache to learn the outcome.
         */
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (callback != null) {
                callback.run();
            }
        }
    }

    /**
     * 获取在线配置-dsby
     */
    public static boolean isDsbyEnabled() {
        // Defaults to true: only the exact value "0" disables it, so "1", "no" or a missing key
        // all leave it enabled.
        boolean rtn = true;
        try {
            String str = getCachedConfig();
            JSONObject jsonObject = new JSONObject(str);
            if (!jsonObject.isNull("a_dsby")) {
                String value = jsonObject.getString("a_dsby");
                if ("0".equalsIgnoreCase(value)) {
                    rtn = false;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rtn;
    }
    /**
     * 获取钻石android总开关
     */
    public static boolean isDiamondAndroidEnabled() {
        // Defaults to false: only "yes" in any letter case, for example "YES", enables it; "1"
        // does not.
        boolean rtn = false;
        try {
            String str = getCachedConfig();
            JSONObject jsonObject = new JSONObject(str);
            if (!jsonObject.isNull("diamond_android_switch")) {
                String value = jsonObject.getString("diamond_android_switch");
                if ("yes".equalsIgnoreCase(value)) {
                    rtn = true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rtn;
    }
    /**
     * 获取在线配置-zhibo
     */
    public static JSONObject getZhibo() {
        JSONObject rtn = new JSONObject();
        try {
            String str = getCachedConfig();
            JSONObject jsonObject = new JSONObject(str);
            // Same double parse as getPayWay, but only JSONException is caught, which covers a
            // malformed cache or nested value.
            if (!jsonObject.isNull("a_zhibo")) {
                String value = jsonObject.getString("a_zhibo");
                rtn = new JSONObject(value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rtn;
    }

    /**
     * 异步同步直播
     */
    public static void fetchZhibo(Activity activity, Runnable callback) {
        OnlineConfig.getInstance().new ZhiboFetchTask(callback).execute(activity);
    }

    private class ZhiboFetchTask extends AsyncTask<Activity, Void, Boolean> {
        Runnable callback;

        private ZhiboFetchTask(Runnable callback) {
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(Activity... activities) {
            try {
                Activity activity = activities[0];
                JSONObject params = new JSONObject();
                params.put("upk", UserSession.getUserId());
                params.put("deviceType", "1");
                params.put("deviceId", DeviceUtils.getDeviceId(activity));
                params.put("token", UserSession.getToken());
                params.put("key", "a_zhibo");

                String url = ApiEndpoints.configOneUrl();
                JSONObject jsonObject = HttpClient.request(url, "POST", params);
                String code = JsonUtil.getStringOrDefault(jsonObject, "code", "-1");
                if ("200".equals(code)) {
                    String ret = JsonUtil.getStringOrDefault(jsonObject, "ret", "{}");
                    JSONObject retObject = new JSONObject(ret);
                    String state = JsonUtil.getStringOrDefault(retObject, "state", "0");
                    if ("1".equals(state)) {
                        String str = getCachedConfig();
                        JSONObject cachedJsonObject = new JSONObject(str);
                        String data = JsonUtil.getStringOrDefault(retObject, "data", "{}");
                        cachedJsonObject.put("a_zhibo", new JSONObject(data).toString());
                        saveConfig(cachedJsonObject.toString());
                    }
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (callback != null) {
                callback.run();
            }
        }
    }

    /**
     * 获取在线配置-vip_baoyue
     */
    public static boolean isVipBaoyue() {
        try {
            String str = getCachedConfig();
            JSONObject jsonObject = new JSONObject(str);
            if (!jsonObject.isNull("a_vip_baoyue")) {
                String value = jsonObject.getString("a_vip_baoyue");
                // Only "1" counts as true; "0", other text or an absent key give false.
                return "1".equalsIgnoreCase(value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 异步同步支付vip
     */
    public static void fetchVipBaoyue(Activity activity, Runnable callback) {
        OnlineConfig.getInstance().new VipFetchTask(callback).execute(activity);
    }

    private class VipFetchTask extends AsyncTask<Activity, Void, Boolean> {
        Runnable callback;

        private VipFetchTask(Runnable callback) {
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(Activity... activities) {
            try {
                Activity activity = activities[0];
                JSONObject params = new JSONObject();
                params.put("upk", UserSession.getUserId());
                params.put("deviceType", "1");
                params.put("deviceId", DeviceUtils.getDeviceId(activity));
                params.put("token", UserSession.getToken());
                params.put("key", "a_vip_baoyue");

                String url = ApiEndpoints.configOneUrl();
                JSONObject jsonObject = HttpClient.request(url, "POST", params);
                String code = JsonUtil.getStringOrDefault(jsonObject, "code", "-1");
                if ("200".equals(code)) {
                    String ret = JsonUtil.getStringOrDefault(jsonObject, "ret", "{}");
                    JSONObject retObject = new JSONObject(ret);
                    String state = JsonUtil.getStringOrDefault(retObject, "state", "0");
                    if ("1".equals(state)) {
                        String str = getCachedConfig();
                        JSONObject cachedJsonObject = new JSONObject(str);
                        // Unlike the object-valued keys, data is stored as a plain string. When it
                        // is missing it defaults to "0", which isVipBaoyue reads as false.
                        cachedJsonObject.put("a_vip_baoyue", JsonUtil.getStringOrDefault(retObject, "data", "0"));
                        saveConfig(cachedJsonObject.toString());
                    }
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (callback != null) {
                callback.run();
            }
        }
    }

    /**
     * 获取在线配置-a_share_url
     */
    public static String getShareUrl() {
        JSONObject rtn = new JSONObject();
        try {
            String str = getCachedConfig();
            JSONObject jsonObject = new JSONObject(str);
            // Returns the stored text as it is; an absent or null key gives the empty string.
            if (!jsonObject.isNull("a_share_url")) {
                return jsonObject.getString("a_share_url");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }
    /**
     * 获取在线配置-a_gdt_pos
     */
    public static JSONObject getGdtPos() {
        // Like a_uri_setting, android_update_setting, android_version_setting, a_show_zb, a_dsby
        // and diamond_android_switch, this key has no single-key fetch here and changes only when
        // syncConfig replaces the whole cache.
        JSONObject rtn = new JSONObject();
        try {
            String str = getCachedConfig();
            JSONObject jsonObject = new JSONObject(str);
            if (!jsonObject.isNull("a_gdt_pos")) {
                String value =  jsonObject.getString("a_gdt_pos");
                rtn = new JSONObject(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rtn;
    }
    /**
     * 获取在线配置-a_uri_setting
     */
    public static JSONObject getUriSetting() {
        JSONObject rtn = new JSONObject();
        try {
            String str = getCachedConfig();
            JSONObject jsonObject = new JSONObject(str);
            if (!jsonObject.isNull("a_uri_setting")) {
                String value =  jsonObject.getString("a_uri_setting");
                rtn = new JSONObject(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rtn;
    }
    /**
     * 获取版本更新配置
     */
    public static JSONObject getUpdateSetting() {
        JSONObject rtn = new JSONObject();
        try {
            String str = getCachedConfig();
            JSONObject jsonObject = new JSONObject(str);
            if (!jsonObject.isNull("android_update_setting")) {
                String value =  jsonObject.getString("android_update_setting");
                rtn = new JSONObject(value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rtn;
    }

    /**
     * 获取版本配置 android_version_setting
     */
    public static JSONObject getVersionSetting() {
        JSONObject rtn = new JSONObject();
        try {
            String str = getCachedConfig();
            JSONObject jsonObject = new JSONObject(str);
            if (!jsonObject.isNull("android_version_setting")) {
                String value =  jsonObject.getString("android_version_setting");
                rtn = new JSONObject(value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rtn;
    }

    /**
     * 异步同步分享地址
     */
    public static void fetchShareUrl(Activity activity, Runnable callback) {
        OnlineConfig.getInstance().new ShareUrlFetchTask(callback).execute(activity);
    }

    private class ShareUrlFetchTask extends AsyncTask<Activity, Void, Boolean> {
        Runnable callback;

        private ShareUrlFetchTask(Runnable callback) {
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(Activity... activities) {
            try {
                Activity activity = activities[0];
                JSONObject params = new JSONObject();
                params.put("upk", UserSession.getUserId());
                params.put("deviceType", "1");
                params.put("deviceId", DeviceUtils.getDeviceId(activity));
                params.put("token", UserSession.getToken());
                params.put("key", "a_share_url");

                String url = ApiEndpoints.configOneUrl();
                JSONObject jsonObject = HttpClient.request(url, "POST", params);
                String code = JsonUtil.getStringOrDefault(jsonObject, "code", "-1");
                if ("200".equals(code)) {
                    String ret = JsonUtil.getStringOrDefault(jsonObject, "ret", "{}");
                    JSONObject retObject = new JSONObject(ret);
                    String state = JsonUtil.getStringOrDefault(retObject, "state", "0");
                    if ("1".equals(state)) {
                        String str = getCachedConfig();
                        JSONObject cachedJsonObject = new JSONObject(str);
                        // Missing data stores an empty string, which getShareUrl returns just as
                        // it does for an absent key.
                        cachedJsonObject.put("a_share_url", JsonUtil.getStringOrDefault(retObject, "data", ""));
                        saveConfig(cachedJsonObject.toString());
                    }
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (callback != null) {
                callback.run();
            }
        }
    }

    //********************具体项结束***********************
}
