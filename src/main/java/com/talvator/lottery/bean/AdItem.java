/*
 * Describes one ad entry. It can be built from explicit URL values, from a type plus two ids, or
 * from JSON, and it can be written back to a JSON string. toJson writes the same eight keys that
 * the JSON constructor reads, so a string from toJson can be parsed back into an AdItem.
 */
package com.talvator.lottery.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import com.talvator.common.utils.JsonUtil;

public class AdItem implements Serializable {
    private static final long serialVersionUID = 7710761869814990376L;
    public String type;
    public String url;
    public String etag;
    public String clickUrl;
    public String countUrl;
    public String time;
    public String appId;
    public String posId;

    /**
     * Leaves appId and posId null, so toJson omits those two keys, because org.json's put removes
     * a key whose value is null.
     */
    public AdItem(String type, String url, String etag, String clickUrl, String countUrl, String time) {
        this.type = type;
        this.url = url;
        this.etag = etag;
        this.clickUrl = clickUrl;
        this.countUrl = countUrl;
        this.time = time;
    }

    /**
     * Leaves url, etag, clickUrl, countUrl and time null, so toJson writes only type, appId and
     * posId.
     */
    public AdItem(String type, String appId, String posId) {
        this.type = type;
        this.appId = appId;
        this.posId = posId;
    }

    /**
     * Reads all eight keys with "" as the default. An exception partway through leaves the fields
     * after it null.
     */
    public AdItem(JSONObject json) {
        try {
            this.type = JsonUtil.getStringOrDefault(json, "type", "");
            this.url = JsonUtil.getStringOrDefault(json, "url", "");
            this.etag = JsonUtil.getStringOrDefault(json, "etag", "");
            this.clickUrl = JsonUtil.getStringOrDefault(json, "clickUrl", "");
            this.countUrl = JsonUtil.getStringOrDefault(json, "countUrl", "");
            this.time = JsonUtil.getStringOrDefault(json, "time", "");
            this.appId = JsonUtil.getStringOrDefault(json, "appId", "");
            this.posId = JsonUtil.getStringOrDefault(json, "posId", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new object on each call. If put fails, the keys added before the failure are still
     * returned.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", this.type);
            json.put("url", this.url);
            json.put("etag", this.etag);
            json.put("clickUrl", this.clickUrl);
            json.put("countUrl", this.countUrl);
            json.put("time", this.time);
            json.put("appId", this.appId);
            json.put("posId", this.posId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
