package com.oz.api.data;

import org.json.JSONObject;

/**
 * One entry of a mixed list of videos and collections: exactly one of video and collection is set.
 */
public class CombinedVideoObject extends OZObject2 {

    private static final String TAG = CombinedVideoObject.class.getSimpleName();

    private Video video;
    private Collection collection;

    public Collection getCollection() {
        return collection;
    }

    public Video getVideo() {
        return video;
    }

    /**
     * Reads {"video": {...}} or {"collection": {...}}.
     */
    public CombinedVideoObject parse(JSONObject json, boolean hasData) {
        try {
            if (hasData) {
                json = json.getJSONObject("data");
            }
            if (json.optJSONObject("video") != null) {
                video = new Video().parse(json.optJSONObject("video"), false);
            } else if (json.optJSONObject("collection") != null) {
                collection = new Collection().parse(json.optJSONObject("collection"), false);
            }
        } catch (Exception e) {
        }
        return this;
    }
}
