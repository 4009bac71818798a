package com.oz.api.data;

import com.oz.api.util.OZUtil;

import org.json.JSONObject;

/**
 * The clip a new moment is cut from: the URL of its video and where the clip starts in it, in
 * milliseconds.
 */
public class MomentGenerationClip extends OZObject2 {

    private String videoSource;
    private long offset;

    public long getOffset() {
        return offset;
    }

    public String getVideoSource() {
        return videoSource;
    }

    /**
     * Reads {"videoSource": url, "offset": ms}, under "data" when hasData is true.
     */
    public MomentGenerationClip parse(JSONObject json, boolean hasData) {
        try {
            if (hasData) {
                json = json.getJSONObject("data");
            }
            videoSource = OZUtil.jsonNullableOptString(json, "videoSource");
            offset = json.optLong("offset", 0L);
        } catch (Exception e) {
        }
        return this;
    }
}
