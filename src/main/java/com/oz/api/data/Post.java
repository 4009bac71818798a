/*
 * Models a post: its text, image, ids, timestamps and likes, plus the nested user, channel, links,
 * user info and meta objects. Posts are parsed from JSON and passed between Android components as
 * a Parcelable. parse reads the text fields through OZUtil.jsonNullableOptString, the dates
 * through OZDateUtil.parseDate, and the nested objects through the parseIncluded helpers or the
 * nested types' own parse methods. Several getters override OZSocialObject members, and
 * getToolbarTitle returns the title. Equality and hashing use every field, while writeToParcel and
 * the Parcel constructor share a fixed field order that leaves out the extra-properties map.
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

public class Post extends OZSocialObject implements Parcelable{

    private static final String TAG = Post.class.getSimpleName();

    private User user;
    private Channel channel;
    private String title;
    private String markdown;
    private String imageUrl;
    private String id;
    private Date createdAt;
    private Date updatedAt;
    private Date deletedAt;
    private String channelId;
    private String userId;
    /**
     * The Parcel constructor skips the no-arg constructor, so this initializer gives
     * readStringList a list to fill.
     */
    private ArrayList<String> likes = new ArrayList<>();
    private Links links;
    private UserInfo userInfo;
    private Meta meta;

    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Post(){

    }


    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMarkdown() {
        return markdown;
    }

    public void setMarkdown(String markdown) {
        this.markdown = markdown;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Date getDeletedAt() {
        return deletedAt;
    }

    public void setDeletedAt(Date deletedAt) {
        this.deletedAt = deletedAt;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }


    public ArrayList<String> getLikes() {
        return likes;
    }

    public void setLikes(ArrayList<String> likes) {
        this.likes = likes;
    }


    @Override
    public Links getLinks() {
        return links;
    }

    public void setLinks(Links links) {
        this.links = links;
    }

    @Override
    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    /**
     * The toolbar title is the post title, so a post without a title returns null here.
     */
    @Override
    public String getToolbarTitle() {
        return title;
    }

    private Video parseIncludedVideo(JSONObject post){
        Video includeVideo = null;
        JSONObject video = post.optJSONObject("video");
        if(video != null){
            includeVideo = new Video().parse(post.optJSONObject("video"), false);
        }
        return includeVideo;
    }

    /**
     * Returns null when "user" is missing or is not a JSON object, because optJSONObject gives
     * null in both cases. Otherwise the nested object goes to User's parser.
     */
    private User parseIncludedUser(JSONObject post){
        User includeUser = null;
        JSONObject user = post.optJSONObject("user");
        if(user != null){
            includeUser = new User().parse(post.optJSONObject("user"), false,null);
        }
        return includeUser;
    }

    /**
     * The same null rule as parseIncludedUser, applied to the "channel" key.
     */
    private Channel parseIncludedChannel(JSONObject post){
        Channel includeChannel = null;
        JSONObject channel = post.optJSONObject("channel");
        if(channel != null){
            includeChannel = new Channel().parse(post.optJSONObject("channel"), false);
        }
        return includeChannel;
    }

    /**
     * Links come from the "_links" key. A missing or non-object value gives null.
     */
    private Links parseIncludedLinks(JSONObject post){
        Links includedLinks = null;
        JSONObject links = post.optJSONObject("_links");
        if(links != null){
            includedLinks = new Links().parse(post.optJSONObject("_links"));
        }
        return includedLinks;
    }

    /**
     * parseData true means the post sits under a "data" child. False means the object is the post
     * itself, which is how Posts parses each array element.
     */
    public Post parse(JSONObject post, boolean parseData){
        try {
            if(parseData){
                post = post.getJSONObject("data");
            }
            // All these steps run inside one try. If any step throws, earlier fields keep their
            // new values, later fields keep their old values, and the exception is swallowed.
            this.setId(OZUtil.jsonNullableOptString(post, "id"));
            this.setMarkdown(OZUtil.jsonNullableOptString(post, "markdown"));
            this.setImageUrl(OZUtil.jsonNullableOptString(post, "imageUrl"));
            this.setChannelId(OZUtil.jsonNullableOptString(post, "channelId"));
            this.setUserId(OZUtil.jsonNullableOptString(post, "userId"));
            this.setCreatedAt(OZDateUtil.parseDate(OZUtil.jsonNullableOptString(post, "createdAt")));
            this.setUpdatedAt(OZDateUtil.parseDate(OZUtil.jsonNullableOptString(post, "updatedAt")));
            this.setDeletedAt(OZDateUtil.parseDate(OZUtil.jsonNullableOptString(post, "deletedAt")));
            this.setTitle(OZUtil.jsonNullableOptString(post, "title"));
            // The likes list comes from the inherited getJsonDataStringArray helper, read from the
            // "likes" key.
            this.setLikes(getJsonDataStringArray("likes", post));
            this.setLinks(parseIncludedLinks(post));
            // User info and meta are not null-checked like the other nested objects. Whatever
            // optJSONObject returns, including null for a missing key, goes straight to the
            // UserInfo and Meta parse methods.
            this.setUserInfo(new UserInfo().parse(post.optJSONObject("_userInfo")));
            this.setMeta(new Meta().parse(post.optJSONObject("_meta")));
            this.setChannel(parseIncludedChannel(post));
            this.setUser(parseIncludedUser(post));

        } catch (Exception ex) {
        }
        return this;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    @Override
    public int hashCode() {
        final HashCodeBuilder hb = new HashCodeBuilder();
        // Hashing and equals cover every field, including the extra-properties map. A difference
        // in any one field therefore makes two posts unequal.
        hb.append(user);
        hb.append(channel);
        hb.append(title);
        hb.append(markdown);
        hb.append(id);
        hb.append(createdAt);
        hb.append(updatedAt);
        hb.append(deletedAt);
        hb.append(channelId);
        hb.append(userId);
        hb.append(links);
        hb.append(likes);
        hb.append(userInfo);
        hb.append(meta);
        hb.append(imageUrl);
        hb.append(additionalProperties);
        return hb.toHashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof Post)) {
            return false;
        }
        Post rhs = ((Post) other);
        EqualsBuilder eb = new EqualsBuilder();
        eb.append(this.user, rhs.user);
        eb.append(channel, rhs.channel);
        eb.append(title, rhs.title);
        eb.append(markdown, rhs.markdown);
        eb.append(id, rhs.id);
        eb.append(createdAt, rhs.createdAt);
        eb.append(updatedAt, rhs.updatedAt);
        eb.append(deletedAt, rhs.deletedAt);
        eb.append(channelId, rhs.channelId);
        eb.append(userId, rhs.userId);
        eb.append(links, rhs.links);
        eb.append(likes, rhs.likes);
        eb.append(userInfo, rhs.userInfo);
        eb.append(meta, rhs.meta);
        eb.append(imageUrl, rhs.imageUrl);
        eb.append(additionalProperties, rhs.additionalProperties);
        return eb.isEquals();
    }


    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each nested object with its type, so null values come back as null. The
        // Parcel constructor reads the fields in this exact order, so the two methods must change
        // together.
        dest.writeValue(user);
        dest.writeValue(channel);
        dest.writeString(title);
        dest.writeString(markdown);
        dest.writeString(imageUrl);
        dest.writeString(id);
        // -1 stands for a null date and is decoded by readDate. A Date at exactly -1 milliseconds
        // would therefore come back as null.
        dest.writeLong(createdAt != null ? createdAt.getTime() : -1);
        dest.writeLong(updatedAt != null ? updatedAt.getTime() : -1);
        dest.writeLong(deletedAt != null ? deletedAt.getTime() : -1);
        dest.writeString(channelId);
        dest.writeString(userId);
        dest.writeValue(links);
        dest.writeValue(userInfo);
        // The additional-properties map is not written, so a post read from a Parcel has an empty
        // map.
        dest.writeStringList(likes);
        dest.writeValue(meta);
    }

    public static final Parcelable.Creator<Post> CREATOR = new Parcelable.Creator<Post>() {
        @Override
        public Post createFromParcel(Parcel in) {
            return new Post(in);
        }

        @Override
        public Post[] newArray(int size) {
            return new Post[size];
        }
    };

    public Post(Parcel in) {
        user = (User) in.readValue(User.class.getClassLoader());
        channel = (Channel) in.readValue(Channel.class.getClassLoader());
        title = in.readString();
        markdown = in.readString();
        imageUrl = in.readString();
        id = in.readString();
        createdAt = readDate(in);
        updatedAt = readDate(in);
        deletedAt = readDate(in);
        channelId = in.readString();
        userId = in.readString();
        links = (Links) in.readValue(Links.class.getClassLoader());
        userInfo = (UserInfo) in.readValue(UserInfo.class.getClassLoader());
        in.readStringList(likes);
        meta = (Meta) in.readValue(Meta.class.getClassLoader());
    }

    /**
     * Decodes each of the three timestamps, which were written as millisecond longs.
     */
    private static Date readDate(Parcel in) {
        long time = in.readLong();
        return time != -1 ? new Date(time) : null;
    }

}
