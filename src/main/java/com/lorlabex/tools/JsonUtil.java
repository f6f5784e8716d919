/*
 * org.json helpers that do not throw: bad input gives an empty object, and put errors are logged.
 */
package com.lorlabex.tools;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtil {

    /**
     * An empty object for null or bad input, so that a later getString throws JSONException.
     */
    public static JSONObject buildJSONObject(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public static JSONObject put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            KGLog.w("[sdk-log]", "[JsonUtil|put]==> ", key, e);
        }
        return json;
    }

    public static JSONObject put(String key, Object value) {
        return put(new JSONObject(), key, value);
    }
}
