package com.oz.api.data;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of the API models. Serializable, so models that are not Parcelable can still be written to a
 * Parcel with writeValue.
 */
public abstract class OZObject2 implements Serializable {

    /**
     * The strings of the array under key. An absent, null or non-array value gives an empty list.
     */
    protected ArrayList<String> getJsonDataStringArray(String key, JSONObject json) {
        ArrayList<String> values = new ArrayList<>();
        JSONArray array = json.optJSONArray(key);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                values.add(array.optString(i));
            }
        }
        return values;
    }
}
