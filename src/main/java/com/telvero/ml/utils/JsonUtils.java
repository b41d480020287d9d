/*
 * Null-tolerant JSON lookups that return "", null or 0 when the object is null or the key is
 * absent.
 */
package com.telvero.ml.utils;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {

    /**
     * A key that is present but holds a value of the wrong type still throws JSONException.
     */
    public static String getStringOrEmpty(JSONObject jsonObject, String key) throws JSONException {
        if (hasKey(jsonObject, key)) {
            return jsonObject.getString(key);
        }

        return "";
    }

    public static JSONObject getJsonObjectOrNull(JSONObject jsonObject, String key) throws JSONException {
        if (hasKey(jsonObject, key)) {
            return jsonObject.getJSONObject(key);
        }

        return null;
    }

    private static boolean hasKey(JSONObject jsonObject, String key) {
        return jsonObject != null && jsonObject.has(key);
    }

    /**
     * JSON null or non-numeric text under the key throws instead of returning 0.
     */
    public static Integer getIntOrZero(JSONObject jsonObject, String key) throws JSONException {
        if (hasKey(jsonObject, key)) {
            return jsonObject.getInt(key);
        }

        return 0;
    }
}
