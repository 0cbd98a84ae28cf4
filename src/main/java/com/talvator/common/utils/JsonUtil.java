/*
 * Reads JSON fields with a fallback. A null object, a missing key or a JSON null gives the default
 * value.
 */
package com.talvator.common.utils;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    public static Long getLongOrDefault(JSONObject parser, String key, Long defaultValue) throws JSONException {
        if (parser == null)
            return defaultValue;
        // The value is turned into a string and then parsed, so both "42" and 42 give 42. An
        // unparsable value such as "4.5" is logged and the default is kept.
        if (!parser.isNull(key)) {
            String value = parser.get(key).toString();

            try {
                defaultValue = Long.parseLong(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return defaultValue;
    }

    public static boolean getBooleanOrDefault(JSONObject parser, String key, Boolean defaultValue) throws JSONException {
        if (parser == null)
            return defaultValue;

        // getBoolean accepts true/false or the strings "true"/"false". Any other value throws
        // JSONException to the caller.
        defaultValue = parser.isNull(key) ? defaultValue : parser.getBoolean(key);
        return defaultValue;
    }

    public static String getStringOrDefault(JSONObject parser, String key, String defaultValue) throws JSONException {
        if (parser == null)
            return defaultValue;

        String result = parser.isNull(key) ? defaultValue : parser.getString(key);
        // An empty string also falls back to the default.
        if (TextUtils.isEmpty(result))
            result = defaultValue;

        return result;
    }

}
