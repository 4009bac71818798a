/*
 * Holds one user's state for a single item: purchased, liked, playable, a playback position and an
 * optional reason playback is disabled. parse reads these from a JSON object using opt* defaults,
 * so missing keys produce default values rather than failures. equals and hashCode cover the same
 * six fields, including the free-form additionalProperties map, so equal objects always hash
 * alike. toString reads the fields reflectively at call time.
 */
package com.oz.api.data;

import com.oz.api.util.OZUtil;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserInfo extends OZObject2 {
    private static final String TAG = UserInfo.class.getSimpleName();

    private boolean purchased;
    private boolean liked;
    private boolean isPlayable;
    private String playbackDisabledReason;
    private int position;
    /**
     * Only setAdditionalProperty writes to this map; parse never touches it. The map still takes
     * part in equals and hashCode.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public String getPlaybackDisabledReason() {
        return playbackDisabledReason;
    }

    public int getPosition() {
        return position;
    }

    public boolean isLiked() {
        return liked;
    }

    public boolean isPlayable() {
        return isPlayable;
    }

    public boolean isPurchased() {
        return purchased;
    }

    /**
     * Missing keys take defaults. For example, {"purchased":true} gives purchased true, playable
     * true, liked false and position 0. Returns this so the call can be chained.
     */
    public UserInfo parse(JSONObject jsonResponse) {
        try {
            setPurchased(jsonResponse.optBoolean("purchased", false));
            // Playability defaults to true, unlike the other flags, so an item can be played
            // unless the JSON disables it.
            setPlayable(jsonResponse.optBoolean("isPlayable", true));
            setLiked(jsonResponse.optBoolean("liked", false));
            setPosition(jsonResponse.optInt("position", 0));
            setPlaybackDisabledReason(OZUtil.jsonNullableOptString(jsonResponse, "playbackDisabledReason"));
        } catch (Exception e) {
            // keep whatever was parsed so far
        }
        return this;
    }

    public void setAdditionalProperty(String name, Object value) {
        // Putting an existing name replaces its earlier value.
        this.additionalProperties.put(name, value);
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public void setPlayable(boolean isPlayable) {
        this.isPlayable = isPlayable;
    }

    public void setPlaybackDisabledReason(String playbackDisabledReason) {
        this.playbackDisabledReason = playbackDisabledReason;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setPurchased(boolean isPurchased) {
        this.purchased = isPurchased;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof UserInfo) == false) {
            return false;
        }
        UserInfo rhs = ((UserInfo) other);
        // Compares the same fields that hashCode feeds, which keeps the equals and hashCode
        // contract intact. The map is compared by its entries.
        EqualsBuilder handler = new EqualsBuilder().append(this.purchased, rhs.purchased)
                .append(this.liked, rhs.liked).append(this.isPlayable, rhs.isPlayable)
                .append(this.playbackDisabledReason, rhs.playbackDisabledReason)
                .append(this.position, rhs.position).append(this.additionalProperties, rhs.additionalProperties);
        return handler.isEquals();
    }

    @Override
    public int hashCode() {
        // Any new field added to equals must also be appended here, or equal objects could hash
        // differently.
        HashCodeBuilder handler = new HashCodeBuilder().append(this.purchased).append(this.liked)
                .append(this.isPlayable).append(this.playbackDisabledReason).append(this.position)
                .append(this.additionalProperties);
        return handler.toHashCode();
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
