/*
 * Models one notification, with its text forms, icon, type and time, the first actor and the
 * linked moment, parsed from JSON and passed between Android components as a Parcelable. parse
 * reads the fields from the given object or from its "data" child, and hands the nested objects to
 * the User, Moment and Links parsers through the three parseIncluded helpers. Equality and hashing
 * cover only the actor, moment, text, read and seen flags, type and extra properties.
 * writeToParcel and the Parcel constructor share one fixed field order, so the two must change
 * together.
 */
package com.oz.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.oz.api.util.OZDateUtil;
import com.oz.api.util.OZUtil;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Notification extends OZObject2 implements Parcelable{

    private static final String TAG = Post.class.getSimpleName();

    private Links links;
    private User firstActor;
    private Moment moment;
    private String text;
    private String textMarkdown;
    private String iconUrl;
    private String type;
    private Date time;
    /**
     * These flags are primitive. The Boolean setters unbox their argument, so passing null throws
     * a NullPointerException. parse never sets the flags, so a freshly parsed notification has
     * both false.
     */
    private boolean isRead;
    private boolean isSeen;

    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Notification(){ }


    public Links getLinks() {
        return links;
    }

    public void setLinks(Links links) {
        this.links = links;
    }

    public User getFirstActor() {
        return firstActor;
    }

    public void setFirstActor(User firstActor) {
        this.firstActor = firstActor;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTextMarkdown() {
        return textMarkdown;
    }

    public void setTextMarkdown(String textMarkdown) {
        this.textMarkdown = textMarkdown;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public Boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(Boolean isRead) {
        this.isRead = isRead;
    }

    public Boolean getIsSeen() {
        return isSeen;
    }

    public void setIsSeen(Boolean isSeen) {
        this.isSeen = isSeen;
    }



    public Moment getMoment() {
        return moment;
    }

    public void setMoment(Moment moment) {
        this.moment = moment;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }


    public Date getTime(){
        return time;
    }

    public void setTime(Date time){
        this.time = time;
    }

    /**
     * Returns null when "firstActor" is missing or is not a JSON object, because optJSONObject
     * gives null in both cases. Otherwise the nested object goes to User's parser.
     */
    private User parseIncludedActor(JSONObject post){
        User includeUser = null;
        JSONObject user = post.optJSONObject("firstActor");
        if(user != null){
            includeUser = new User().parse(post.optJSONObject("firstActor"), false,null);
        }
        return includeUser;
    }

    /**
     * The same null rule as parseIncludedActor, applied to the "moment" key.
     */
    private Moment parseIncludedMoment(JSONObject post){
        Moment includeMoment = null;
        JSONObject moment = post.optJSONObject("moment");
        if(moment != null){
            includeMoment = new Moment().parse(post.optJSONObject("moment"), false);
        }
        return includeMoment;
    }


    /**
     * Links come from the "_links" key. A missing or non-object value gives null links.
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
     * With parseData true the fields are read from the "data" child, and a missing child throws
     * before anything is set. Any exception ends the parse silently: fields set before the failure
     * keep their new values and later ones keep their old values. The same instance is returned
     * either way.
     */
    public Notification parse(JSONObject post, boolean parseData){
        try {
            if(parseData){
                post = post.getJSONObject("data");
            }
            this.setFirstActor(parseIncludedActor(post));
            this.setText(OZUtil.jsonNullableOptString(post, "text"));
            this.setTextMarkdown(OZUtil.jsonNullableOptString(post, "textMarkdown"));
            this.setIconUrl(OZUtil.jsonNullableOptString(post, "iconUrl"));
            this.setType(OZUtil.jsonNullableOptString(post, "type"));
            // If the date parsing throws, the moment and the links after it are left unparsed.
            this.setTime(OZDateUtil.parseDate(OZUtil.jsonNullableOptString(post, "time")));
            this.setMoment(parseIncludedMoment(post));
            this.setLinks(parseIncludedLinks(post));

        } catch (Exception ex) {
        }
        return this;
    }

    @Override
    public String toString() {
        // For example, type "like" with a moment whose id is "m1" gives "Type; like,  momentId:
        // m1". Without a moment, only the type part appears.
        String strNotification = "Type; "+type;
        if(moment != null) {
            strNotification += ",  momentId: "+getMoment().getId();
        }
        return strNotification;
    }

    @Override
    public int hashCode() {
        // Links, textMarkdown, iconUrl and time are left out here and in equals. Two notifications
        // that differ only in those fields are therefore equal and hash alike.
        final HashCodeBuilder hb = new HashCodeBuilder();
        hb.append(firstActor);
        hb.append(moment);
        hb.append(text);
        hb.append(isRead);
        hb.append(isSeen);
        hb.append(type);
        hb.append(additionalProperties);
        return hb.toHashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof Notification)) {
            return false;
        }
        Notification rhs = ((Notification) other);
        EqualsBuilder eb = new EqualsBuilder();
        eb.append(this.firstActor, rhs.firstActor);
        eb.append(moment, rhs.moment);
        eb.append(text, rhs.text);
        eb.append(isRead, rhs.isRead);
        eb.append(isSeen, rhs.isSeen);
        eb.append(type, rhs.type);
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
        // writeValue tags each object with its type, which lets null links, a null actor or a null
        // moment survive the round trip. The Parcel constructor reads the fields back in this
        // exact order.
        dest.writeValue(links);
        dest.writeValue(firstActor);
        dest.writeValue(moment);
        dest.writeString(text);
        dest.writeString(textMarkdown);
        dest.writeString(iconUrl);
        dest.writeString(type);
        // -1 marks a null time. A Date whose millisecond value is exactly -1 would therefore read
        // back as null.
        dest.writeLong(time != null ? time.getTime() : -1);
        // The flags are stored as single bytes, 1 for true and 0 for false. The
        // additional-properties map is not written.
        dest.writeByte((byte) (isRead ? 1 : 0));
        dest.writeByte((byte) (isSeen ? 1 : 0));
    }

    public static final Creator<Notification> CREATOR = new Creator<Notification>() {
        @Override
        public Notification createFromParcel(Parcel in) {
            return new Notification(in);
        }

        @Override
        public Notification[] newArray(int size) {
            return new Notification[size];
        }
    };

    public Notification(Parcel in) {
        // The class loaders let readValue rebuild the nested objects. The read order mirrors
        // writeToParcel.
        links = (Links) in.readValue(Links.class.getClassLoader());
        firstActor = (User) in.readValue(User.class.getClassLoader());
        moment = (Moment) in.readValue(Moment.class.getClassLoader());
        text = in.readString();
        textMarkdown = in.readString();
        iconUrl = in.readString();
        type = in.readString();
        long timeMillis = in.readLong();
        time = timeMillis != -1 ? new Date(timeMillis) : null;
        isRead = in.readByte() != 0;
        isSeen = in.readByte() != 0;
    }
}
