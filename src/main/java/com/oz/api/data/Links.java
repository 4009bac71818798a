/*
 * Holds the seven URLs of a model's "_links" object, each unwrapped from its {"href": url} wrapper
 * by href. parse fills the fields in one pass and returns the same object. equals, hashCode and
 * toString all read the same seven fields, so two Links parsed from equal links compare equal.
 */
package com.oz.api.data;

import com.oz.api.util.OZUtil;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The URLs under a model's "_links", each given as {"href": url}.
 */
public class Links implements Serializable {

    private String streamUrl;
    private String videosCollections;
    private String showcaseVideo;
    private String comments;
    private String moments;
    private String momentsV2;
    private String schedule;

    /**
     * Two Links are equal when every URL matches, with null matching null. The test is instanceof,
     * so an instance of a subclass can also match.
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof Links)) {
            return false;
        }
        Links rhs = ((Links) other);
        return new EqualsBuilder()
                .append(this.streamUrl, rhs.streamUrl)
                .append(this.videosCollections, rhs.videosCollections)
                .append(this.showcaseVideo, rhs.showcaseVideo)
                .append(this.comments, rhs.comments)
                .append(this.moments, rhs.moments)
                .append(this.momentsV2, rhs.momentsV2)
                .append(this.schedule, rhs.schedule)
                .isEquals();
    }

    public String getComments() {
        return comments;
    }

    public String getMoments() {
        return moments;
    }

    public String getMomentsV2() {
        return momentsV2;
    }

    public String getSchedule() {
        return schedule;
    }

    public String getShowcaseVideo() {
        return showcaseVideo;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public String getVideosCollections() {
        return videosCollections;
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder()
                .append(this.streamUrl)
                .append(this.videosCollections)
                .append(this.showcaseVideo)
                .append(this.comments)
                .append(this.moments)
                .append(this.momentsV2)
                .append(this.schedule)
                .toHashCode();
    }

    /**
     * Both lookups are lenient: {"comments": {"href": "u"}} gives "u", while a missing key,
     * {"comments": "u"} (not an object) or {"href": null} all give null. Only a null links object
     * throws.
     */
    private static String href(JSONObject links, String name) {
        JSONObject link = links.optJSONObject(name);
        return link != null ? OZUtil.jsonNullableOptString(link, "href") : null;
    }

    /**
     * A missing link stays null. A null argument leaves every link null.
     */
    public Links parse(JSONObject links) {
        // Nothing in this block throws except the first href on a null argument. No field is then
        // assigned, so each keeps the value it had before.
        try {
            streamUrl = href(links, "streamUrl");
            videosCollections = href(links, "videosCollections");
            showcaseVideo = href(links, "showcaseVideo");
            comments = href(links, "comments");
            moments = href(links, "moments");
            momentsV2 = href(links, "momentsV2");
            schedule = href(links, "schedule");
        } catch (Exception e) {
        }
        return this;
    }

    @Override
    public String toString() {
        // Lists the class and each field by reflection, so a field added later shows up here too.
        return ToStringBuilder.reflectionToString(this);
    }
}
