/*
 * Represents one moment record: parse fills its fields from a JSON object, and the Parcel
 * constructor and writeToParcel carry the same fields between Android components. parse reads
 * scalar fields through OZUtil.jsonNullableOptString and OZDateUtil.parseDate, and hands nested
 * objects to the parse methods of Channel, Video, User, Links, UserInfo and Meta. writeToParcel
 * and the Parcel constructor depend on each other's field order and must be changed together.
 * equals and hashCode combine the same fields in the same order, so they stay consistent with each
 * other; the landscape image and video URLs take part in neither, and additionalProperties is not
 * parcelled.
 */
package com.oz.api.data;

import android.os.Parcel;
import android.os.Parcelable;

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

/**
 * MomentObject parser data for API response requests.
 *
 */
public class Moment extends OZSocialObject implements Parcelable
    {
        private static final String TAG = Moment.class.getSimpleName();
        // for all unmapped, unknown attributes
        private Map<String, Object> additionalProperties = new HashMap<>();
        /**
         * Nested objects keyed by the JSON names shown; parse leaves channel, video, user and
         * links null when their key is missing or does not hold a JSON object.
         */
        private User user; // "user"
        private Video video; // "video"
        private Channel channel; // "channel"
        private Links links; // "_links"
        private Meta meta; // "_meta"
        private UserInfo userInfo; // "_userInfo"
        /**
         * Both are read with optInt, so a missing or non-numeric value becomes 0 rather than an
         * error.
         */
        private int offset, duration;
        private String ingestionStatus, transcodingId, previewImageUrl, previewImageUrlLandscape, videoFileUrl, videoFileUrlLandscape, caption, captionMarkdown, id, channelId, userId, videoId;
        /**
         * Only these three fields are sent through the Parcel as longs, with -1 standing for a
         * null Date.
         */
        private Date createdAt, updatedAt, deletedAt;
        /**
         * Both lists must be non-null when the Parcel constructor runs, because readStringList
         * fills the existing list; field initializers run before that constructor body. parse
         * later replaces them with the lists built by getJsonDataStringArray.
         */
        private ArrayList<String> genres = new ArrayList<>(), likes = new ArrayList<>();

        /**
         * Leaves every field at its initial value; callers fill it with parse or the setters.
         */
        public Moment() {}

        /**
         * The 24 values appended here are the same ones, in the same order, that hashCode appends;
         * adding a field to one method without the other would let equal moments hash differently.
         */
        @Override
        public boolean equals(Object other)
        {
            if (other == this)
            {
                return true;
            }
            if ((other instanceof Moment) == false)
            {
                return false;
            }
            Moment rhs = ((Moment) other);
            EqualsBuilder eqh = new EqualsBuilder();
            eqh.append(this.user, rhs.user);
            eqh.append(this.video, rhs.video);
            eqh.append(this.channel, rhs.channel);
            eqh.append(this.offset, rhs.offset);
            eqh.append(this.duration, rhs.duration);
            eqh.append(this.ingestionStatus, rhs.ingestionStatus);
            eqh.append(this.transcodingId, rhs.transcodingId);
            eqh.append(this.previewImageUrl, rhs.previewImageUrl);
            eqh.append(this.videoFileUrl, rhs.videoFileUrl);
            eqh.append(this.caption, rhs.caption);
            eqh.append(this.captionMarkdown, rhs.captionMarkdown);
            eqh.append(this.id, rhs.id);
            eqh.append(this.genres, rhs.genres);
            eqh.append(this.createdAt, rhs.createdAt);
            eqh.append(this.updatedAt, rhs.updatedAt);
            eqh.append(this.deletedAt, rhs.deletedAt);
            eqh.append(this.channelId, rhs.channelId);
            eqh.append(this.userId, rhs.userId);
            eqh.append(this.videoId, rhs.videoId);
            eqh.append(this.links, rhs.links);
            eqh.append(this.likes, rhs.likes);
            eqh.append(this.meta, rhs.meta);
            eqh.append(this.userInfo, rhs.userInfo);
            eqh.append(this.additionalProperties, rhs.additionalProperties);
            return eqh.isEquals();
        }

        public Map<String, Object> getAdditionalProperties()
        {
            return this.additionalProperties;
        }
        public String getCaption()
        {
            return this.caption;
        }
        public String getCaptionMarkdown()
        {
            return this.captionMarkdown;
        }
        @Override
        public Channel getChannel() { return this.channel; }
        public String getChannelId() { return this.channelId; }
        public Date getCreatedAt()
        {
            return this.createdAt;
        }
        public Date getDeletedAt()
        {
            return this.deletedAt;
        }
        public int getDuration()
        {
            return this.duration;
        }
        public ArrayList<String> getGenres()
        {
            return this.genres;
        }
        @Override
        public String getId() {
            return this.id;
        }
        public String getIngestionStatus()
        {
            return this.ingestionStatus;
        }
        public ArrayList<String> getLikes()
        {
            return this.likes;
        }
        @Override
        public Links getLinks() { return links; }
        @Override
        public Meta getMeta() { return meta; }
        public int getOffset() { return offset; }
        public String getPreviewImageUrl()
        {
            return this.previewImageUrl;
        }
        public String getPreviewImageUrlLandscape() { return this.previewImageUrlLandscape; }
        /**
         * Uses the nested video's title, and returns null when no video was parsed.
         */
        @Override
        public String getToolbarTitle() {
            return video != null ? video.getTitle() : null;
        }
        public String getTranscodingId()
        {
            return this.transcodingId;
        }
        public Date getUpdatedAt() {
            return updatedAt;
        }
        public User getUser() { return user; }
        public String getUserId() { return this.userId; }
        @Override
        public UserInfo getUserInfo() { return userInfo; }
        public Video getVideo() { return this.video; }
        public String getVideoFileUrl()
        {
            return this.videoFileUrl;
        }
        public String getVideoFileUrlLandscape() { return this.videoFileUrlLandscape; }
        public String getVideoId() { return this.videoId; }

        @Override
        public int hashCode()
        {
            HashCodeBuilder hlpHash = new HashCodeBuilder();
            hlpHash.append(this.user);
            hlpHash.append(this.video);
            hlpHash.append(this.channel);
            hlpHash.append(this.offset);
            hlpHash.append(this.duration);
            hlpHash.append(this.ingestionStatus);
            hlpHash.append(this.transcodingId);
            hlpHash.append(this.previewImageUrl);
            hlpHash.append(this.videoFileUrl);
            hlpHash.append(this.caption);
            hlpHash.append(this.captionMarkdown);
            hlpHash.append(this.id);
            hlpHash.append(this.genres);
            hlpHash.append(this.createdAt);
            hlpHash.append(this.updatedAt);
            hlpHash.append(this.deletedAt);
            hlpHash.append(this.channelId);
            hlpHash.append(this.userId);
            hlpHash.append(this.videoId);
            hlpHash.append(this.links);
            hlpHash.append(this.likes);
            hlpHash.append(this.meta);
            hlpHash.append(this.userInfo);
            hlpHash.append(this.additionalProperties);
            return hlpHash.toHashCode();
        }

        /**
         * hasDataObject true means the fields sit under a "data" key, false means dataObj itself
         * holds them. Fields are set in the order written; if any step throws, the exception is
         * swallowed, fields set before it keep their new values, later ones keep their old values,
         * and the same instance is still returned.
         */
        public Moment parse(JSONObject dataObj, boolean hasDataObject) {
            try {
                // Example: {"data":{"id":"m1"}} with hasDataObject true gives momentData
                // {"id":"m1"}; if "data" is missing or not a JSON object, get or the cast throws
                // and nothing is set.
                JSONObject momentData = hasDataObject ? (JSONObject) dataObj.get("data") : dataObj;

                setId(OZUtil.jsonNullableOptString(momentData, "id"));
                setCaption(OZUtil.jsonNullableOptString(momentData, "caption"));
                setCaptionMarkdown(OZUtil.jsonNullableOptString(momentData, "captionMarkdown"));
                setIngestionStatus(OZUtil.jsonNullableOptString(momentData, "ingestionStatus"));
                setTranscodingId(OZUtil.jsonNullableOptString(momentData, "transcodingId"));
                // optInt turns a missing key into 0, so a parsed moment never leaves duration or
                // offset unset.
                setDuration(momentData.optInt("duration"));
                setOffset(momentData.optInt("offset"));
                setChannelId(OZUtil.jsonNullableOptString(momentData, "channelId"));
                setVideoId(OZUtil.jsonNullableOptString(momentData, "videoId"));
                setUserId(OZUtil.jsonNullableOptString(momentData, "userId"));
                setGenres(getJsonDataStringArray("genres", momentData));
                // Dates arrive as strings and are converted by OZDateUtil.parseDate; the three
                // date fields are treated the same way.
                setCreatedAt(OZDateUtil.parseDate(OZUtil.jsonNullableOptString(momentData, "createdAt")));
                setUpdatedAt(OZDateUtil.parseDate(OZUtil.jsonNullableOptString(momentData, "updatedAt")));
                setDeletedAt(OZDateUtil.parseDate(OZUtil.jsonNullableOptString(momentData, "deletedAt")));
                setVideoFileUrl(OZUtil.jsonNullableOptString(momentData, "videoFileUrl"));
                setVideoFileUrlLandscape(OZUtil.jsonNullableOptString(momentData, "videoFileUrlLandscape"));
                setPreviewImageUrl(OZUtil.jsonNullableOptString(momentData, "previewImageUrl"));
                setPreviewImageUrlLandscape(OZUtil.jsonNullableOptString(momentData, "previewImageUrlLandscape"));
                setLikes(getJsonDataStringArray("likes", momentData));
                // optJSONObject yields null when the key is absent or not an object, and that
                // value goes straight to the UserInfo and Meta parse methods.
                setUserInfo(new UserInfo().parse(momentData.optJSONObject("_userInfo")));
                setMeta(new Meta().parse(momentData.optJSONObject("_meta")));
                // These four helpers return null instead of calling a nested parser when their key
                // does not hold a JSON object.
                setLinks(parseIncludedLinks(momentData));
                setChannel(parseIncludedChannel(momentData));
                setVideo(parseIncludedVideo(momentData));
                setUser(parseIncludedUser(momentData));
            }
            catch (Exception ex) {
            }
            return this;
        }

        /**
         * all unmapped, unknown attributes will be added to a map collection list
         *
         * @param name
         * @param value
         */
        public void setAdditionalProperty(String name, Object value)
        {
            this.additionalProperties.put(name, value);
        }

        public void setCaption(String caption)
        {
            this.caption = caption;
        }
        public void setCaptionMarkdown(String captionMarkdown)
        {
            this.captionMarkdown = captionMarkdown;
        }
        public void setChannel(Channel channel)
        {
            this.channel = channel;
        }
        public void setChannelId(String channelId) { this.channelId = channelId; }
        public void setCreatedAt(Date createdAt)
        {
            this.createdAt = createdAt;
        }
        public void setDeletedAt(Date deletedAt) { this.deletedAt = deletedAt; }
        public void setDuration(int duration)
        {
            this.duration = duration;
        }
        public void setGenres(ArrayList<String> genres)
        {
            this.genres = genres;
        }
        public void setId(String id) {
            this.id = id;
        }
        public void setIngestionStatus(String ingestionStatus)
        {
            this.ingestionStatus = ingestionStatus;
        }
        /**
         * Stores the given list itself, so later changes made through that reference show up in
         * this moment.
         */
        public void setLikes(ArrayList<String>  likes) { this.likes = likes; }
        public void setLinks(Links links) {
            this.links = links;
        }
        public void setMeta(Meta meta) {
            this.meta = meta;
        }
        public void setOffset(int offset) {
            this.offset = offset;
        }
        public void setPreviewImageUrl(String previewImageUrl)
        {
            this.previewImageUrl = previewImageUrl;
        }
        public void setPreviewImageUrlLandscape(String previewImageUrlLandscape) { this.previewImageUrlLandscape = previewImageUrlLandscape; }
        public void setTranscodingId(String transcodingId)
        {
            this.transcodingId = transcodingId;
        }
        public void setUpdatedAt(Date updatedAt) {
            this.updatedAt = updatedAt;
        }
        public void setUser(User user) {
            this.user = user;
        }
        public void setUserId(String userId) {
            this.userId = userId;
        }
        public void setUserInfo(UserInfo userInfo) {
            this.userInfo = userInfo;
        }
        public void setVideo(Video video)
        {
            this.video = video;
        }
        public void setVideoFileUrl(String videoFileUrl) { this.videoFileUrl = videoFileUrl; }
        public void setVideoFileUrlLandscape(String videoFileUrlLandscape) { this.videoFileUrlLandscape = videoFileUrlLandscape; }
        public void setVideoId(String videoId) { this.videoId = videoId; }
    
        @Override
        public String toString()
        {
            return ToStringBuilder.reflectionToString(this);
        }

        /**
         * write Data object to Parcel
         *
         * @param parcel - parcelable data stream
         */
        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            // Writes fields in exactly the order the Parcel constructor reads them; inserting or
            // moving one write without the matching read shifts every later field. writeValue
            // records a type marker for each nested object, so a null user, video or channel is
            // written and read back as null. The flags argument is not used.
            parcel.writeValue(user);
            parcel.writeValue(video);
            parcel.writeValue(channel);
            parcel.writeInt(offset);
            parcel.writeInt(duration);
            parcel.writeString(ingestionStatus);
            parcel.writeString(transcodingId);
            parcel.writeString(previewImageUrl);
            parcel.writeString(previewImageUrlLandscape);
            parcel.writeString(videoFileUrl);
            parcel.writeString(videoFileUrlLandscape);
            parcel.writeString(caption);
            parcel.writeString(captionMarkdown);
            parcel.writeString(id);
            // Lists are written with writeStringList and must be read back with readStringList at
            // the same position.
            parcel.writeStringList(genres);
            // dates are written as epoch millis, -1 marks a missing date
            parcel.writeLong(createdAt != null ? createdAt.getTime() : -1);
            parcel.writeLong(updatedAt != null ? updatedAt.getTime() : -1);
            parcel.writeLong(deletedAt != null ? deletedAt.getTime() : -1);
            // The three id strings follow the three date longs; the constructor reads them in this
            // same order.
            parcel.writeString(channelId);
            parcel.writeString(userId);
            parcel.writeString(videoId);
            // links, likes, meta and userInfo close the stream; their order must match the last
            // four reads in the Parcel constructor.
            parcel.writeValue(links);
            parcel.writeStringList(likes);
            parcel.writeValue(meta);
            parcel.writeValue(userInfo);
        }

        //---------------------------------------------------------------------
        // methods for parsing to specific data objects:
        //---------------------------------------------------------------------

        private Channel parseIncludedChannel(JSONObject dataObject) {
            // Example: {"channel":{...}} yields a parsed Channel, while {"channel":"abc"} or no
            // key yields null, since optJSONObject only returns real JSON objects.
            return dataObject.optJSONObject("channel") != null ? new Channel().parse(dataObject.optJSONObject("channel"), false) : null;
        }

        private Links parseIncludedLinks(JSONObject dataObject) {
            return dataObject.optJSONObject("_links") != null ?  new Links().parse(dataObject.optJSONObject("_links")) : null;
        }

        private User parseIncludedUser(JSONObject dataObject) {
            // Unlike the other helpers, User.parse takes a third argument, passed here as null.
            return dataObject.optJSONObject("user") != null ? new User().parse(dataObject.optJSONObject("user"), false, null) : null;
        }

        private Video parseIncludedVideo(JSONObject dataObject) {
            return dataObject.optJSONObject("video") != null ? new Video().parse(dataObject.optJSONObject("video"), false) : null;
        }

        /**
         * Moment constructor that reads the parcel stream into a Moment
         *
         * @param parcel
         */
        public Moment(Parcel parcel) {
            // Each readValue gets the class loader of the expected type so the nested Parcelable
            // can be rebuilt, and the result is cast to that type.
            this.user = (User) parcel.readValue(User.class.getClassLoader());
            this.video = (Video) parcel.readValue(Video.class.getClassLoader());
            this.channel = (Channel) parcel.readValue(Channel.class.getClassLoader());
            this.offset = parcel.readInt();
            this.duration = parcel.readInt();
            this.ingestionStatus = parcel.readString();
            this.transcodingId = parcel.readString();
            this.previewImageUrl = parcel.readString();
            this.previewImageUrlLandscape = parcel.readString();
            this.videoFileUrl = parcel.readString();
            this.videoFileUrlLandscape = parcel.readString();
            this.caption = parcel.readString();
            this.captionMarkdown = parcel.readString();
            this.id = parcel.readString();
            // Reads into the list created by the field initializer, so the values are added to
            // that list rather than a new one.
            parcel.readStringList(this.genres);
            // -1 marks a missing date
            long createdAtTime = parcel.readLong();
            // A stored -1 becomes null and any other value becomes a Date with those epoch millis;
            // for example 0 reads back as new Date(0), while a Date whose time is exactly -1 ms
            // comes back as null.
            this.createdAt = createdAtTime != -1 ? new Date(createdAtTime) : null;
            long updatedAtTime = parcel.readLong();
            this.updatedAt = updatedAtTime != -1 ? new Date(updatedAtTime) : null;
            long deletedAtTime = parcel.readLong();
            this.deletedAt = deletedAtTime != -1 ? new Date(deletedAtTime) : null;
            this.channelId = parcel.readString();
            this.userId = parcel.readString();
            this.videoId = parcel.readString();
            this.links = (Links) parcel.readValue(Links.class.getClassLoader());
            // Same pattern as genres: the elements are added to the list created by the
            // initializer.
            parcel.readStringList(this.likes);
            this.meta = (Meta) parcel.readValue(Meta.class.getClassLoader());
            this.userInfo = (UserInfo) parcel.readValue(UserInfo.class.getClassLoader());
        }

        /**
         * Describe special objects in the parcel stream.
         *
         * @return - 0, no special objects
         */
        @Override
        public int describeContents()
        {
            // Returning 0 declares that the parcelled data carries no file descriptors.
            return 0;
        }

        // CREATOR static final class to read the Parcelable stream & generate new Moment instances
        public static final Parcelable.Creator<Moment> CREATOR = new Parcelable.Creator<Moment>() {
            @Override
            public Moment createFromParcel(Parcel in) {
                // Delegates to the Parcel constructor, which reads the fields in writeToParcel's
                // order.
                return new Moment(in);
            }

            @Override
            public Moment[] newArray(int size) {
                // Returns an array of the requested size whose slots are all null until the
                // framework fills them.
                return new Moment[size];
            }
        };
    }
