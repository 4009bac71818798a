/*
 * Models one slot record read from a JSON object: string ids, five dates, and optional embedded
 * video, channel, stream URL, links and meta objects. parseResponse checks a backend response and
 * passes its body to parse, which unwraps the "data" object and fills this same instance through
 * the setters before returning it. equals and hashCode compare only some of the fields. The
 * Parcelable methods copy every field except additionalProperties across a Parcel in a fixed
 * order.
 */
package com.oz.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.oz.api.OZResponseData;
import com.oz.api.util.OZDateUtil;
import com.oz.api.util.OZUtil;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Slot extends OZObject2 implements Parcelable {

    private static final String TAG = Slot.class.getSimpleName();

    /**
     * Extra key/value pairs, added only through setAdditionalProperty; parse never fills it. It
     * takes part in equals and hashCode but is not written to a Parcel, so a Slot rebuilt from a
     * Parcel starts with an empty map.
     */
    private Map<String, Object> additionalProperties = new HashMap<>();

    private Links links;

    private Meta meta;

    private Video video;

    private Channel channel;

    private StreamUrl streamUrl;

    private String externalId;

    private String id;

    private String streamId;

    private String channelId;

    private String videoId;

    /**
     * Filled from the JSON key "startTime", not "from".
     */
    private Date from;

    /**
     * Filled from the JSON key "endTime".
     */
    private Date until;

    private Date createdAt;

    private Date updatedAt;

    private Date deletedAt;

    private String type;

    public Slot() {
    }


    /**
     * Returns null when "channel" is absent or is not a JSON object, since optJSONObject yields
     * null in both cases; otherwise it builds a new Channel from the embedded object.
     */
    private Channel parseIncludedChannel(JSONObject dataJsonObject) {
        return dataJsonObject.optJSONObject("channel") != null ? new Channel().parse(dataJsonObject.optJSONObject("channel"), false) : null;
    }

    /**
     * Same null rule for "streamUrl". The false flag makes StreamUrl.parse read the embedded
     * object directly instead of looking inside it for a nested "data" key.
     */
    private StreamUrl parseIncludedStreamUrl(JSONObject dataJsonObject) {
        return dataJsonObject.optJSONObject("streamUrl") != null ? new StreamUrl().parse(dataJsonObject.optJSONObject("streamUrl"), false) : null;
    }

    private Video parseIncludedVideo(JSONObject dataJsonObject) {
        return dataJsonObject.optJSONObject("video") != null ? new Video().parse(dataJsonObject.optJSONObject("video"), false) : null;
    }

    /**
     * Reads the "_meta" key; a missing or non-object value leaves meta null.
     */
    private Meta parseMeta(JSONObject dataJsonObject) {
        return dataJsonObject.optJSONObject("_meta") != null ? new Meta().parse(dataJsonObject.optJSONObject("_meta")) : null;

    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof Slot) == false) {
            return false;
        }
        // Only links, the ids except streamId, the five dates and additionalProperties are
        // compared, so meta, video, channel, streamUrl, streamId and type do not affect equality.
        Slot rhs = ((Slot) other);
        EqualsBuilder comparison = new EqualsBuilder();
        comparison.append(this.links, rhs.links);
        comparison.append(this.externalId, rhs.externalId);
        comparison.append(this.id, rhs.id);
        comparison.append(this.channelId, rhs.channelId);
        comparison.append(this.videoId, rhs.videoId);
        comparison.append(this.from, rhs.from);
        comparison.append(this.until, rhs.until);
        comparison.append(this.createdAt, rhs.createdAt);
        comparison.append(this.updatedAt, rhs.updatedAt);
        comparison.append(this.deletedAt, rhs.deletedAt);
        comparison.append(this.additionalProperties, rhs.additionalProperties);
        return comparison.isEquals();
    }

    /**
     *
     * @return
     *     The additionalProperties
     */
    public Map<String, Object> getAdditionalProperties() {
        // Returns the live map, so changes made by a caller alter this Slot's equality and hash
        // code.
        return additionalProperties;
    }

    /**
     *
     * @return
     *     The channel
     */
    public Channel getChannel() {
        return channel;
    }

    /**
     *
     * @return
     *     The channelId
     */
    public String getChannelId() {
        return channelId;
    }

    /**
     *
     * @return
     *     The createdAt
     */
    public Date getCreatedAt() {
        return createdAt;
    }

    /**
     *
     * @return
     *     The deletedAt
     */
    public Date getDeletedAt() {
        return deletedAt;
    }

    /**
     *
     * @return
     *     The externalId
     */
    public String getExternalId() {
        return externalId;
    }

    /**
     *
     * @return
     *     The from
     */
    public Date getFrom() {
        return from;
    }

    /**
     *
     * @return
     *     The id
     */
    public String getId() {
        return id;
    }

    /**
     *
     * @return
     *     The links
     */
    public Links getLinks() {
        return links;
    }

    /**
     *
     * @return
     *     The meta
     */
    public Meta getMeta() {
        return meta;
    }

    /**
     *
     * @return
     *     The streamId
     */
    public String getStreamId() {
        return streamId;
    }

    /**
     *
     * @return
     *     The streamUrl
     */
    public StreamUrl getStreamUrl() {
        return streamUrl;
    }

    /**
     *
     * @return
     *     The type
     */
    public String getType() {
        return type;
    }

    /**
     *
     * @return
     *     The until
     */
    public Date getUntil() {
        return until;
    }

    /**
     *
     * @return
     *     The updatedAt
     */
    public Date getUpdatedAt() {
        return updatedAt;
    }

    /**
     *
     * @return
     *     The video
     */
    public Video getVideo() {
        return video;
    }

    /**
     *
     * @return
     *     The videoId
     */
    public String getVideoId() {
        return videoId;
    }

    @Override
    public int hashCode() {
        // Appends the same fields that equals compares, so two equal Slots always hash alike; a
        // field added to one method must also be added to the other.
        HashCodeBuilder hash = new HashCodeBuilder();
        hash.append(this.links);
        hash.append(this.externalId);
        hash.append(this.id);
        hash.append(this.channelId);
        hash.append(this.videoId);
        hash.append(this.from);
        hash.append(this.until);
        hash.append(this.createdAt);
        hash.append(this.updatedAt);
        hash.append(this.deletedAt);
        hash.append(this.additionalProperties);
        return hash.toHashCode();
    }


    /**
     * Fills this instance in place and returns it for chaining. With includeData true, fields are
     * read from json's "data" object, as in a full response body; with false, json is the record
     * itself, as for one element of a list.
     */
    public Slot parse(JSONObject json, boolean includeData) {

        try {
            if (includeData) {
                // If "data" is missing, get throws JSONException before any field is set.
                json = (JSONObject) json.get("data");
            }
            // Setters run in this order. A JSONException thrown part way leaves the earlier fields
            // set and the later ones unchanged, and it is swallowed, so the caller still gets this
            // instance back.
            setId(OZUtil.jsonNullableOptString(json, "id"));
            setExternalId(OZUtil.jsonNullableOptString(json, "externalId"));
            // Each date string passes through OZDateUtil.parseDate; the keys startTime and endTime
            // feed the from and until fields.
            setFrom(OZDateUtil.parseDate(OZUtil.jsonNullableOptString(json, "startTime")));
            setUntil(OZDateUtil.parseDate(OZUtil.jsonNullableOptString(json, "endTime")));
            setChannelId(OZUtil.jsonNullableOptString(json, "channelId"));
            setVideoId(OZUtil.jsonNullableOptString(json, "videoId"));
            setCreatedAt(OZDateUtil.parseDate(OZUtil.jsonNullableOptString(json, "createdAt")));
            setUpdatedAt(OZDateUtil.parseDate(OZUtil.jsonNullableOptString(json, "updatedAt")));
            setDeletedAt(OZDateUtil.parseDate(OZUtil.jsonNullableOptString(json, "deletedAt")));
            // A Links object is created even when "_links" is absent; what its parse does with the
            // resulting null decides what links then holds.
            setLinks(new Links().parse(json.optJSONObject("_links")));
            setMeta(parseMeta(json));
            setType(OZUtil.jsonNullableOptString(json, "type"));
            setVideo(parseIncludedVideo(json));
            setChannel(parseIncludedChannel(json));
            setStreamUrl(parseIncludedStreamUrl(json));
            setStreamId(OZUtil.jsonNullableOptString(json, "streamId"));


        } catch (JSONException e) {
        }
        return this;
    }

    /**
     * Returns this instance, filled from the response, on success. Returns null when the response
     * failed, when its "data" is null or missing, or when any exception is thrown; after an
     * exception this Slot may already be partly filled even though null is returned.
     */
    public Slot parseResponse(OZResponseData backendResponse) {
        Slot parsed = null;
        try {
            if (backendResponse.isSuccessResponse()) {
                JSONObject full = backendResponse.getJsonData();
                // isNull is true both for a missing key and for an explicit JSON null, so either
                // case yields null.
                if (full.isNull("data") == false) {
                    parsed = parse(full, true);
                }
            }
        } catch (Exception e) {
        }
        return parsed;
    }


    public void setAdditionalProperty(String name, Object value) {
        // A repeated name replaces the earlier value, as HashMap.put does.
        this.additionalProperties.put(name, value);
    }

    /**
     *
     * @param channel
     *     The channel
     */
    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    /**
     *
     * @param channelId
     *     The channelId
     */
    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    /**
     *
     * @param createdAt
     *     The createdAt
     */
    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    /**
     *
     * @param deletedAt
     *     The deletedAt
     */
    public void setDeletedAt(Date deletedAt) {
        this.deletedAt = deletedAt;
    }

    /**
     *
     * @param externalId
     *     The externalId
     */
    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    /**
     *
     * @param from
     *     The from
     */
    public void setFrom(Date from) {
        this.from = from;
    }

    /**
     *
     * @param id
     *     The id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     *
     * @param links
     *     The links
     */
    public void setLinks(Links links) {
        this.links = links;
    }

    /**
     *
     * @param meta
     *     The meta
     */
    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    /**
     *
     * @param streamId
     *     The streamId
     */
    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    /**
     *
     * @param streamUrl
     *     The streamUrl
     */
    public void setStreamUrl(StreamUrl streamUrl) {
        this.streamUrl = streamUrl;
    }

    /**
     *
     * @param type
     *     The type
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     *
     * @param until
     *     The until
     */
    public void setUntil(Date until) {
        this.until = until;
    }

    /**
     *
     * @param updatedAt
     *     The updatedAt
     */
    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     *
     * @param video
     *     The video
     */
    public void setVideo(Video video) {
        this.video = video;
    }

    /**
     *
     * @param videoId
     *     The videoId
     */
    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    @Override
    public String toString() {
        // Reflection lists each instance field by name, so new fields appear here without changing
        // this method.
        return ToStringBuilder.reflectionToString(this);
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are packed into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in Slot(Parcel) exactly, because a Parcel carries
        // no field names.
        dest.writeValue(links);
        dest.writeValue(meta);
        dest.writeValue(video);
        dest.writeValue(channel);
        dest.writeValue(streamUrl);
        dest.writeString(externalId);
        dest.writeString(id);
        dest.writeString(streamId);
        dest.writeString(channelId);
        dest.writeString(videoId);
        // -1 marks a missing date
        dest.writeLong(from != null ? from.getTime() : -1);
        dest.writeLong(until != null ? until.getTime() : -1);
        dest.writeLong(createdAt != null ? createdAt.getTime() : -1);
        dest.writeLong(updatedAt != null ? updatedAt.getTime() : -1);
        dest.writeLong(deletedAt != null ? deletedAt.getTime() : -1);
        dest.writeString(type);
    }

    /**
     * Reads the values back in the same sequence writeToParcel wrote them; reordering either side
     * shifts every later field.
     */
    public Slot(Parcel in) {
        // readValue needs a class loader that can find each embedded type, so the loader of the
        // expected class is passed.
        this.links = (Links) in.readValue(Links.class.getClassLoader());
        this.meta = (Meta) in.readValue(Meta.class.getClassLoader());
        this.video = (Video) in.readValue(Video.class.getClassLoader());
        this.channel = (Channel) in.readValue(Channel.class.getClassLoader());
        this.streamUrl = (StreamUrl) in.readValue(StreamUrl.class.getClassLoader());
        this.externalId = in.readString();
        this.id = in.readString();
        this.streamId = in.readString();
        this.channelId = in.readString();
        this.videoId = in.readString();
        long fromTime = in.readLong();
        // A stored -1 becomes null; any other value, for example 5000, becomes new Date(5000),
        // which is that many milliseconds after the epoch.
        this.from = fromTime != -1 ? new Date(fromTime) : null;
        long untilTime = in.readLong();
        this.until = untilTime != -1 ? new Date(untilTime) : null;
        long createdAtTime = in.readLong();
        this.createdAt = createdAtTime != -1 ? new Date(createdAtTime) : null;
        long updatedAtTime = in.readLong();
        this.updatedAt = updatedAtTime != -1 ? new Date(updatedAtTime) : null;
        long deletedAtTime = in.readLong();
        this.deletedAt = deletedAtTime != -1 ? new Date(deletedAtTime) : null;
        this.type = in.readString();
    }

    /**
     * Android looks up this static CREATOR field by name to unparcel Slots, and it delegates to
     * the Parcel constructor.
     */
    public static final Creator<Slot> CREATOR = new Creator<Slot>() {
        @Override
        public Slot createFromParcel(Parcel source) {
            return new Slot(source);
        }

        @Override
        public Slot[] newArray(int size) {
            return new Slot[size];
        }
    };
}
