/*
 * Thin JSON helpers for the FunStore code; they delegate to org.json and JsonUtil.
 */
package com.fun.sdk.base.utils;

import com.lorlabex.tools.JsonUtil;

import org.json.JSONObject;

public final class FunJson {

    /**
     * The value as a string, "" when it is missing.
     */
    public static String optString(JSONObject json, String key) {
        return json.optString(key);
    }

    /**
     * The object under the key, null when there is none.
     */
    public static JSONObject optJObject(JSONObject json, String key) {
        return json.optJSONObject(key);
    }

    public static JSONObject put(JSONObject json, String key, Object value) {
        // Returns the same object, and a failed put is logged instead of thrown, so calls can be
        // chained.
        return JsonUtil.put(json, key, value);
    }
}
