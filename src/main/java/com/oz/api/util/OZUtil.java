package com.oz.api.util;

import org.json.JSONObject;

/**
 * JSON helpers for the API models.
 */
public class OZUtil {

    /**
     * The string under key, or null when the key is absent or JSON null. optString alone would
     * give "" and "null" for those.
     */
    public static String jsonNullableOptString(JSONObject json, String key) {
        if (json.isNull(key)) {
            return null;
        }
        return json.optString(key, null);
    }
}
