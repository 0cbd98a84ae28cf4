package com.talvator.dgjqxc.base;

import com.talvator.common.utils.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One plan type's masters (大师) in the masters summary: the type and its title, how many masters
 * it has, the text shown when it has none, and the first masters, each {userinfo, info}.
 */
public class DashiGroup {
    public String type;
    public String title;
    public String count;
    public String emptyDesc;
    public JSONArray entries;

    public DashiGroup(JSONObject json) throws JSONException {
        type = JsonUtil.getStringOrDefault(json, "type", "");
        title = JsonUtil.getStringOrDefault(json, "title", "");
        count = JsonUtil.getStringOrDefault(json, "count", "0");
        emptyDesc = JsonUtil.getStringOrDefault(json, "emptyDesc", "");
        entries = json.isNull("data") ? new JSONArray() : json.getJSONArray("data");
    }
}
