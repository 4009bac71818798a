/*
 * Six values from a model's "_meta": two counts and four flags whose JSON keys carry an "is"
 * prefix that the fields drop ("isLive" fills live). parse fills them and returns the same object.
 * The count setters let callers change the counts later, and equals and hashCode read the current
 * values of all six fields.
 */
package com.oz.api.data;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Counters and state flags of a model, read from its "_meta" object.
 */
public class Meta implements Serializable {

    private int numberOfLikes;
    private int numberOfComments;
    private boolean live;
    private boolean nextUp;
    private boolean nowPlaying;
    private boolean premiere;

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof Meta)) {
            return false;
        }
        Meta rhs = ((Meta) other);
        return new EqualsBuilder()
                .append(this.numberOfLikes, rhs.numberOfLikes)
                .append(this.numberOfComments, rhs.numberOfComments)
                .append(this.live, rhs.live)
                .append(this.nextUp, rhs.nextUp)
                .append(this.nowPlaying, rhs.nowPlaying)
                .append(this.premiere, rhs.premiere)
                .isEquals();
    }

    public int getNumberOfComments() {
        return numberOfComments;
    }

    public int getNumberOfLikes() {
        return numberOfLikes;
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder()
                .append(this.numberOfLikes)
                .append(this.numberOfComments)
                .append(this.live)
                .append(this.nextUp)
                .append(this.nowPlaying)
                .append(this.premiere)
                .toHashCode();
    }

    public boolean isLive() {
        return live;
    }

    public boolean isNextUp() {
        return nextUp;
    }

    public boolean isNowPlaying() {
        return nowPlaying;
    }

    public boolean isPremiere() {
        return premiere;
    }

    /**
     * Missing counters are 0 and missing flags false. A null argument keeps them all so.
     */
    public Meta parse(JSONObject meta) {
        // A null argument throws at the first read, before any assignment, and the catch leaves
        // every field as it was.
        try {
            // optInt also takes a numeric string, so "12" gives 12, while a non-numeric value such
            // as "many" falls back to 0.
            setNumberOfLikes(meta.optInt("numberOfLikes", 0));
            setNumberOfComments(meta.optInt("numberOfComments", 0));
            // optBoolean takes true or the string "true" in any case; anything else, including 1,
            // gives false.
            live = meta.optBoolean("isLive", false);
            nextUp = meta.optBoolean("isNextUp", false);
            nowPlaying = meta.optBoolean("isNowPlaying", false);
            premiere = meta.optBoolean("isPremiere", false);
        } catch (Exception e) {
        }
        return this;
    }

    public void setNumberOfComments(int numberOfComments) {
        this.numberOfComments = numberOfComments;
    }

    public void setNumberOfLikes(int numberOfLikes) {
        this.numberOfLikes = numberOfLikes;
    }
}
