/*
 * Holds one video record and builds it from a JSON object, optionally unwrapping a "data" member
 * first, then filling scalar fields, dates and string lists and handing nested objects to their
 * own parse methods. parseResponse wraps parse for a whole API response and yields null when there
 * is nothing to read. The same object can be flattened to an Android Parcel and rebuilt from it,
 * and both directions must visit the fields in the same order. equals and hashCode compare one
 * shared set of fields that leaves out the nested channel, collection, stream URL, user info,
 * title and token.
 */
package com.oz.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.oz.api.OZAPI2;
import com.oz.api.OZResponseData;
import com.oz.api.util.OZDateUtil;
import com.oz.api.util.OZUtil;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Video extends OZObject2 implements Parcelable {

    private String id;
    private Links links;
    private String channelId;
    private String collectionId;
    /**
     * Starts as an empty list so the Parcel constructor can fill it in place with readStringList;
     * parse replaces it with whatever getJsonDataStringArray returns.
     */
    private ArrayList<String> genres = new ArrayList<String>();
    private Date createdAt;
    private Date updatedAt;
    private Date deletedAt;
    private String posterUrl;
    private String title;
    private String originalFileUrl;
    private String ingestionStatus;
    private String transcodingId;
    private String sourceType;
    private String contentType;
    private boolean allowMoments;
    private double duration;
    private String externalId;
    private Metadata metadata;
    private UserInfo userInfo;
    private String leagueCommunityId;
    private boolean isFree;
    private boolean ekstraklasaBypass;
    /**
     * Same as genres: this empty initial list is what the Parcel constructor reads into.
     */
    private ArrayList<String> playbackCountries = new ArrayList<String>();
    /**
     * Filled only through setAdditionalProperty: parse never adds to it and writeToParcel does not
     * write it, yet it takes part in equals and hashCode.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * Included objects: parse sets each one only when the JSON has an object under the matching
     * key, otherwise null, and none of the three affects equals or hashCode.
     */
    private Channel channel;
    private StreamUrl streamUrl;
    private Collection collection;

    /**
     * Only set through setToken: parse does not read it, writeToParcel does not write it and
     * equals ignores it, so a copy rebuilt from a Parcel has a null token.
     */
    private String token;
    
    private static final String TAG = Video.class.getSimpleName();

    public Video() {
    }

    public Map<String, Object> getAdditionalProperties() {
        return additionalProperties;
    }

    public Channel getChannel() {
        return channel;
    }

    public String getChannelId() {
        return channelId;
    }

    public Collection getCollection() {
        return collection;
    }

    public String getCollectionId() {
        return collectionId;
    }

    public String getContentType() {
        return contentType;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getDeletedAt() {
        return deletedAt;
    }

    public double getDuration() {
        return duration;
    }

    public boolean getEkstraklasaBypass() {
        return this.ekstraklasaBypass;
    }

    public String getExternalId() {
        return externalId;
    }

    public ArrayList<String> getGenres() {
        return genres;
    }

    public String getId() {
        return id;
    }

    public String getIngestionStatus() {
        return ingestionStatus;
    }

    public boolean getIsFree() {
        return this.isFree;
    }

    public String getLeagueCommunityId() {
        return this.leagueCommunityId;
    }

    public Links getLinks() {
        return links;
    }

    public Metadata getMetadata() {
        return this.metadata;
    }

    public String getOriginalFileUrl() {
        return originalFileUrl;
    }

    public ArrayList<String> getPlaybackCountries() {
        return playbackCountries;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public String getSourceType() {
        return sourceType;
    }

    public StreamUrl getStreamUrl() {
        return streamUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getToken() {
        return token;
    }

    public String getTranscodingId() {
        return transcodingId;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public boolean isAllowMoments() {
        return allowMoments;
    }

    /**
     * Fills this instance in place and returns it. With rootIsData true the fields come from
     * root's "data" object, as in a full response; with false root is the video object itself, as
     * for array elements and nested objects.
     */
    public Video parse(JSONObject root, boolean rootIsData) {
        // extract `data` object
        if (rootIsData) {
            try {
                root = (JSONObject) root.get("data");
            } catch (Exception e) {
                // `data` is missing or not an object: nothing is parsed
                return this;
            }
        }

        // One try covers every field, so the first exception stops parsing, keeps the fields
        // already set in this order and still returns this; a caller cannot tell a partial parse
        // from a full one.
        try {
            setId(OZUtil.jsonNullableOptString(root, "id"));
            setChannelId(OZUtil.jsonNullableOptString(root, "channelId"));
            setCollectionId(OZUtil.jsonNullableOptString(root, "collectionId"));
            setExternalId(OZUtil.jsonNullableOptString(root, "externalId"));
            setContentType(OZUtil.jsonNullableOptString(root, "contentType"));
            setSourceType(OZUtil.jsonNullableOptString(root, "sourceType"));
            setTranscodingId(OZUtil.jsonNullableOptString(root, "transcodingId"));
            setIngestionStatus(OZUtil.jsonNullableOptString(root, "ingestionStatus"));
            setOriginalFileUrl(OZUtil.jsonNullableOptString(root, "originalFileUrl"));
            // A missing or non-numeric duration becomes 0.0, and missing boolean flags become
            // false, through the defaults passed to optDouble and optBoolean.
            setDuration(root.optDouble("duration", 0.0));
            setPlaybackCountries(getJsonDataStringArray("playbackCountries", root));
            setAllowMoments(root.optBoolean("allowMoments", false));
            setCreatedAt(OZDateUtil.parseDate(OZUtil.jsonNullableOptString(root, "createdAt")));
            setUpdatedAt(OZDateUtil.parseDate(OZUtil.jsonNullableOptString(root, "updatedAt")));
            setDeletedAt(OZDateUtil.parseDate(OZUtil.jsonNullableOptString(root, "deletedAt")));
            setPosterUrl(OZUtil.jsonNullableOptString(root, "posterUrl"));
            setGenres(getJsonDataStringArray("genres", root));
            setTitle(OZUtil.jsonNullableOptString(root, "title"));
            setLeagueCommunityId(OZUtil.jsonNullableOptString(root, "leagueCommunityId"));
            setIsFree(root.optBoolean("isFree", false));
            setEkstraklasaBypass(root.optBoolean("ekstraklasaBypass", false));

            // Nested objects are parsed after all scalar fields, so an exception from here on
            // still leaves every scalar set.
            setMetadata(parseMetadata(root));
            // _userInfo and _links are always handed to their parse methods, even when
            // optJSONObject yields null because the key is absent, unlike metadata and the
            // included objects, which stay null then.
            setUserInfo(new UserInfo().parse(root.optJSONObject("_userInfo")));
            setLinks(new Links().parse(root.optJSONObject("_links")));

            // rootIsData is false for the included objects because each JSON value is the object
            // itself, not a wrapper with "data".
            setChannel(parseIncludedChannel(root));
            setCollection(parseIncludedCollection(root));
            setStreamUrl(parseIncludedStreamUrl(root));
        } catch (Exception e) {
            return this;
        }

        return this;
    }

    /**
     * Returns null when "channel" is missing, JSON null or not an object, since optJSONObject
     * yields null in each of these cases.
     */
    private Channel parseIncludedChannel(JSONObject root) {
        Channel obj = null;
        if (root.optJSONObject("channel") != null) {
            obj = new Channel().parse(root.optJSONObject("channel"), false);
        }
        return obj;
    }

    /**
     * Same null rule as parseIncludedChannel, for the "collection" key.
     */
    private Collection parseIncludedCollection(JSONObject root) {
        Collection obj = null;
        if (root.optJSONObject("collection") != null) {
            obj = new Collection().parse(root.optJSONObject("collection"), false);
        }
        return obj;
    }
    
    /**
     * Same null rule as parseIncludedChannel, for the "streamUrl" key.
     */
    private StreamUrl parseIncludedStreamUrl(JSONObject root) {
        StreamUrl obj = null;
        if (root.optJSONObject("streamUrl") != null) {
            obj = new StreamUrl().parse(root.optJSONObject("streamUrl"), false);
        }
        return obj;
    }

    /**
     * Returns null for a non-success response, for a "data" member that is missing or JSON null,
     * or when reading the response throws; otherwise returns this, even when parse stopped early
     * or found "data" not to be an object.
     */
    public Video parseResponse(OZResponseData responseData) {
        Video output = null;
        try {
            JSONObject root;

            if (responseData.isSuccessResponse()) {
                root = responseData.getJsonData();
            } else {
                return output;
            }

            // isNull is true both for a missing key and for an explicit null, so either case
            // yields null rather than an empty Video.
            if (!root.isNull("data")) {
                output = parse(root, true);
            }
        } catch (Exception e) {
            // malformed response: no video
        }
        return output;
    }

    /**
     * Metadata stays null unless "metadata" holds an object; Metadata.parse takes no rootIsData
     * flag.
     */
    private Metadata parseMetadata(JSONObject root) {
        Metadata obj = null;
        if (root.optJSONObject("metadata") != null) {
            obj = new Metadata().parse(root.optJSONObject("metadata"));
        }
        return obj;
    }

    public void setAdditionalProperty(String name, Object value) {
        additionalProperties.put(name, value);
    }

    public void setAllowMoments(boolean allowMoments) {
        this.allowMoments = allowMoments;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setCollection(Collection collection) {
        this.collection = collection;
    }

    public void setCollectionId(String collectionId) {
        this.collectionId = collectionId;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setDeletedAt(Date deletedAt) {
        this.deletedAt = deletedAt;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public void setEkstraklasaBypass(boolean ekstraklasaBypass) {
        this.ekstraklasaBypass = ekstraklasaBypass;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public void setGenres(ArrayList<String> genres) {
        this.genres = genres;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIngestionStatus(String ingestionStatus) {
        this.ingestionStatus = ingestionStatus;
    }

    public void setIsFree(boolean isFree) {
        this.isFree = isFree;
    }

    public void setLeagueCommunityId(String leagueCommunityId) {
        this.leagueCommunityId = leagueCommunityId;
    }

    public void setLinks(Links links) {
        this.links = links;
    }

    public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }

    public void setOriginalFileUrl(String originalFileUrl) {
        this.originalFileUrl = originalFileUrl;
    }

    public void setPlaybackCountries(ArrayList<String> playbackCountries) {
        this.playbackCountries = playbackCountries;
    }

    public void setPosterUrl(String posterUrl) {
        this.posterUrl = posterUrl;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public void setStreamUrl(StreamUrl streamUrl) {
        this.streamUrl = streamUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTranscodingId(String transcodingId) {
        this.transcodingId = transcodingId;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    /**
     * Appends exactly the fields that equals compares, so equal Videos hash alike; a field added
     * to one method must be added to the other.
     */
    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(links);
        builder.append(collectionId);
        builder.append(channelId);
        builder.append(deletedAt);
        builder.append(updatedAt);
        builder.append(createdAt);
        builder.append(genres);
        builder.append(posterUrl);
        builder.append(ingestionStatus);
        builder.append(transcodingId);
        builder.append(sourceType);
        builder.append(contentType);
        builder.append(externalId);
        builder.append(id);
        builder.append(originalFileUrl);
        builder.append(metadata);
        builder.append(duration);
        builder.append(playbackCountries);
        builder.append(allowMoments);
        builder.append(additionalProperties);
        builder.append(leagueCommunityId);
        builder.append(isFree);
        builder.append(ekstraklasaBypass);
        return builder.toHashCode();
    }
    
    /**
     * Two Videos with the same id can still be unequal, since every listed field must match;
     * channel, collection, streamUrl, userInfo, title and token are not compared.
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof Video)) return false;
        Video rhs = ((Video) other);
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(links, rhs.links);
        builder.append(collectionId, rhs.collectionId);
        builder.append(channelId, rhs.channelId);
        builder.append(deletedAt, rhs.deletedAt);
        builder.append(updatedAt, rhs.updatedAt);
        builder.append(createdAt, rhs.createdAt);
        builder.append(genres, rhs.genres);
        builder.append(posterUrl, rhs.posterUrl);
        builder.append(ingestionStatus, rhs.ingestionStatus);
        builder.append(transcodingId, rhs.transcodingId);
        builder.append(sourceType, rhs.sourceType);
        builder.append(contentType, rhs.contentType);
        builder.append(externalId, rhs.externalId);
        builder.append(id, rhs.id);
        builder.append(originalFileUrl, rhs.originalFileUrl);
        builder.append(metadata, rhs.metadata);
        // EqualsBuilder compares doubles by bit pattern, so NaN equals NaN while 0.0 and -0.0
        // differ, which matches how HashCodeBuilder hashes them.
        builder.append(duration, rhs.duration);
        builder.append(playbackCountries, rhs.playbackCountries);
        builder.append(allowMoments, rhs.allowMoments);
        // Since parse never fills this map, only entries added through setAdditionalProperty can
        // make two otherwise equal Videos differ.
        builder.append(additionalProperties, rhs.additionalProperties);
        builder.append(leagueCommunityId, rhs.leagueCommunityId);
        builder.append(isFree, rhs.isFree);
        builder.append(ekstraklasaBypass, rhs.ekstraklasaBypass);
        return builder.isEquals();
    }

    /**
     * Builds the address from the arguments rather than from this Video's id and channelId fields,
     * and picks the form by the channel's isUseNewStreamingPipeline flag, so the channel has to be
     * set before the call.
     */
    public String generateStreamUrl(Boolean isSlot, String channelId,String id) {
        String streamUrl = null;
        
        if(channel.isUseNewStreamingPipeline()) {
            if (isSlot) {
                // In this branch the address is a fixed host plus a slot or video path and the id;
                // channelId is not used.
                streamUrl = "https://stream.oz.com/slot/" + id;
            } else {
                streamUrl = "https://stream.oz.com/video/" + id;
            }
        }else {
            // The legacy form is joined onto OZAPI2.hostname, read at call time, with no separator
            // added: for hostname "H", channelId "c1" and id "v9" the video form is
            // "Hchannels/c1/videos/v9/streamUrl" and the slot form "Hslots/v9/streamUrl".
            String hostname = OZAPI2.hostname;
            if (isSlot) {
                streamUrl = hostname + "slots/" + id + "/streamUrl";
            } else {
                streamUrl = hostname + "channels/" + channelId + "/videos/" + id + "/streamUrl";
            }
        }
        return streamUrl;
    }

    /**
     * Describes the kinds of special objects contained in this Parcelable
     * instance's marshaled representation. For example, if the object will
     * include a file descriptor in the output of {@link #writeToParcel(Parcel, int)},
     * the return value of this method must include the
     * {@link #CONTENTS_FILE_DESCRIPTOR} bit.
     *
     * @return a bitmask indicating the set of special object types marshaled
     * by this Parcelable object instance.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is shared with the Video(Parcel) constructor, which reads the same fields in
        // the same sequence; a write added or moved without the matching read shifts every later
        // value.
        dest.writeValue(links);
        dest.writeValue(userInfo);
        dest.writeString(collectionId);
        dest.writeString(channelId);
        // A null date is written as -1 and read back as null; any other date travels as epoch
        // milliseconds.
        dest.writeLong(createdAt != null ? createdAt.getTime() : -1);
        dest.writeLong(updatedAt != null ? updatedAt.getTime() : -1);
        dest.writeLong(deletedAt != null ? deletedAt.getTime() : -1);
        dest.writeStringList(genres);
        dest.writeString(posterUrl);
        dest.writeString(ingestionStatus);
        dest.writeString(transcodingId);
        dest.writeString(sourceType);
        dest.writeString(contentType);
        dest.writeString(externalId);
        dest.writeString(id);
        dest.writeString(leagueCommunityId);
        dest.writeString(originalFileUrl);
        dest.writeValue(metadata);
        dest.writeDouble(duration);
        dest.writeStringList(playbackCountries);
        // Booleans go as one byte, 1 or 0, and read back as true for any nonzero byte.
        dest.writeByte((byte) (allowMoments ? 1 : 0));
        // writeValue stores a type tag with each nested object, so each can be null; the
        // constructor reads each back with its own class loader.
        dest.writeValue(channel);
        dest.writeValue(collection);
        dest.writeValue(streamUrl);
        dest.writeString(title);
        dest.writeByte((byte) (isFree ? 1 : 0));
        dest.writeByte((byte) (ekstraklasaBypass ? 1 : 0));
    }

    /**
     * Rebuilds a Video from what writeToParcel wrote. token and additionalProperties are not in
     * the stream, so they keep their initial null and empty values.
     */
    public Video(Parcel in) {
        links = (Links) in.readValue(Links.class.getClassLoader());
        userInfo = (UserInfo) in.readValue(UserInfo.class.getClassLoader());
        collectionId = in.readString();
        channelId = in.readString();
        // -1 marks a date that was null when written
        long tmpCreatedAt = in.readLong();
        createdAt = tmpCreatedAt != -1 ? new Date(tmpCreatedAt) : null;
        long tmpUpdatedAt = in.readLong();
        updatedAt = tmpUpdatedAt != -1 ? new Date(tmpUpdatedAt) : null;
        long tmpDeletedAt = in.readLong();
        deletedAt = tmpDeletedAt != -1 ? new Date(tmpDeletedAt) : null;
        // readStringList fills the list made by the field initializer, which has already run by
        // this point, rather than replacing it.
        in.readStringList(genres);
        posterUrl = in.readString();
        ingestionStatus = in.readString();
        transcodingId = in.readString();
        sourceType = in.readString();
        contentType = in.readString();
        externalId = in.readString();
        id = in.readString();
        leagueCommunityId = in.readString();
        originalFileUrl = in.readString();
        metadata = (Metadata) in.readValue(Metadata.class.getClassLoader());
        duration = in.readDouble();
        in.readStringList(playbackCountries);
        allowMoments = in.readByte() != 0;
        channel = (Channel) in.readValue(Channel.class.getClassLoader());
        collection = (Collection) in.readValue(Collection.class.getClassLoader());
        streamUrl = (StreamUrl) in.readValue(StreamUrl.class.getClassLoader());
        title = in.readString();
        isFree = in.readByte() != 0;
        ekstraklasaBypass = in.readByte() != 0;
    }

    /**
     * Android finds this static field by name when it unparcels a Video; createFromParcel hands
     * the Parcel to the constructor above.
     */
    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };
}
