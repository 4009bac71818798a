/*
 * Holds one page of videos parsed from a list response, or the error that a failed response
 * carried. parse reads each element of the "data" array as a bare video object, while setError
 * builds an OZError from the response status and the "code" member of its body. equals and
 * hashCode use only the video list and additionalProperties, not the error.
 */
package com.oz.api.data;

import com.oz.api.OZResponseData;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Videos extends OZPagination {

    /**
     * Starts empty, so a response with no "data" or a failed parse leaves an empty list, not null.
     */
    private ArrayList<Video> videos = new ArrayList<>();
    /**
     * Stays null unless parse meets a non-success response.
     */
    private OZError error;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();
    private final static String TAG = "Videos";

    // ------------------------------------------------------------
    // Setters and getters
    // ------------------------------------------------------------
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public OZError getError() {
        return error;
    }

    public ArrayList<Video> getVideos() {
        return videos;
    }

    /**
     * Fills this instance and returns it; on a non-success response only the error is set and the
     * videos keep their earlier value.
     */
    public Videos parse(OZResponseData responseData) {
        try {
            JSONObject root;

            if (responseData.isSuccessResponse()) {
                root = responseData.getJsonData();
            } else {
                setError(responseData);
                return this;
            }

            if (!root.isNull("data")) {
                // getJSONArray throws when "data" is not an array, and getJSONObject throws on a
                // non-object element. The catch then leaves videos unchanged, because the list is
                // built locally and stored only after the whole loop.
                JSONArray videoJSONArray = root.getJSONArray("data");
                ArrayList<Video> arrayItems = new ArrayList<Video>();
                for (int i = 0; i < videoJSONArray.length(); i++) {
                    // A bad field inside one element is absorbed by Video.parse and does not stop
                    // the loop; that element is kept, partly filled.
                    arrayItems.add(new Video().parse(videoJSONArray.getJSONObject(i), false));
                }
                this.setVideos(arrayItems);
            }

        } catch (Exception e) {
            // malformed response: keep what was parsed so far
        }

        return this;
    }

    // ------------------------------------------------------------
    // Setters and getters
    // ------------------------------------------------------------
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    /**
     * The error is attached and its status code set before the body is read, so a body that is not
     * JSON still leaves an error with its status code and no error code.
     */
    public void setError(OZResponseData responseData) {
        OZError error = new OZError();
        this.error = error;
        error.setStatusCode(responseData.getStatus().getCode());
        String errorString = responseData.getStatus().getBody();
        try {
            JSONObject errorJson = new JSONObject(errorString);
            // optString gives an empty string when "code" is missing.
            error.setErrorCode(errorJson.optString("code"));
        } catch (Exception e) {
            // error body is not a JSON object
        }
    }

    public void setVideos(ArrayList<Video> videos) {
        this.videos = videos;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    /**
     * Matches equals by covering only videos and additionalProperties, so two pages with the same
     * videos but different errors compare and hash alike.
     */
    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(videos);
        builder.append(additionalProperties);
        return builder.toHashCode();
    }
    
    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof Videos)) return false;
        Videos rhs = ((Videos) other);
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(videos, rhs.videos);
        builder.append(additionalProperties, rhs.additionalProperties);
        return builder.isEquals();
    }
}
