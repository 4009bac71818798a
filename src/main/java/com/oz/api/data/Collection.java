/*
 * Holds one collection record from the API's JSON and carries it between Android components as a
 * Parcelable. parse reads a JSON object, optionally unwrapping its "data" member, and sets each
 * field through its setter. The included channel, parent collection, metadata, links and meta are
 * built by their own parse methods. writeToParcel and the Parcel constructor move the same fields
 * in one fixed order, with dates sent as epoch milliseconds and -1 for null. equals and hashCode
 * share one subset of the fields, and additionalProperties holds extra key/value pairs set from
 * outside.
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

public class Collection extends OZObject2 implements Parcelable {

    private static final String TAG = Collection.class.getSimpleName();

    private Channel channel;

    private String channelId;

    private Date createdAt;

    private Date deletedAt;

    private String description;

    private String externalId;

    /**
     * Starts as an empty list so the Parcel constructor can pass it straight to readStringList,
     * because field initializers run before the constructor body; parse replaces it through
     * setGenres.
     */
    private ArrayList<String> genres = new ArrayList<String>();

    private String id;

    private Links links;

    private Meta meta;

    private Metadata metadata;

    private String name;

    private Collection parentCollection;

    private String parentId;

    private String posterUrl;

    private boolean published;

    private String squareCoverUrl;


    private String type;

    private Date updatedAt;

    private UserInfo userInfo;

    /**
     * Filled only through setAdditionalProperty and included in both equals and hashCode.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * Builds the nested channel only when "channel" holds a JSON object; a missing, null or
     * non-object value gives null. It passes false because the nested object is not wrapped in a
     * "data" member.
     */
    private Channel parseIncludedChannel(JSONObject jsonData) {
        return jsonData.optJSONObject("channel") != null ? new Channel().parse(jsonData.optJSONObject("channel"), false) : null;
    }

    /**
     * Recurses into this same parse for a nested "collection" object, so a parent that has its own
     * "collection" member is parsed to whatever depth the JSON nests.
     */
    private Collection parseIncludedParentCollection(JSONObject jsonData) {
        return jsonData.optJSONObject("collection") != null ? new Collection().parse(jsonData.optJSONObject("collection"), false) : null;
    }

    /**
     * Unlike the other helpers, Metadata.parse takes only the object, with no unwrap flag.
     */
    private Metadata parseMetadata(JSONObject jsonData) {
        return jsonData.optJSONObject("metadata") != null ? new Metadata().parse(jsonData.optJSONObject("metadata")) : null;
    }


    /**
     * Compares links, the three dates, the ids, type, description, metadata, posterUrl and
     * additionalProperties; name, genres, published, channel, parentCollection, meta, userInfo and
     * squareCoverUrl play no part. Any field added here must also go into hashCode so that equal
     * objects keep equal hashes.
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof Collection)) {
            return false;
        }
        Collection rhs = ((Collection) other);
        EqualsBuilder equal = new EqualsBuilder();
        equal.append(this.links, rhs.links);
        equal.append(this.deletedAt, rhs.deletedAt);
        equal.append(this.updatedAt, rhs.updatedAt);
        equal.append(this.createdAt, rhs.createdAt);
        equal.append(this.id, rhs.id);
        equal.append(this.channelId, rhs.channelId);
        equal.append(this.parentId, rhs.parentId);
        equal.append(this.externalId, rhs.externalId);
        equal.append(this.type, rhs.type);
        equal.append(this.description, rhs.description);
        equal.append(this.metadata, rhs.metadata);
        equal.append(this.posterUrl, rhs.posterUrl);
        equal.append(this.additionalProperties, rhs.additionalProperties);
        return equal.isEquals();
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public Channel getChannel() {
        return this.channel;
    }

    public String getChannelId() {
        return this.channelId;
    }

    public Date getCreatedAt() {
        return this.createdAt;
    }

    public Date getDeletedAt() {
        return this.deletedAt;
    }

    public String getDescription() {
        return this.description;
    }

    public String getExternalId() {
        return this.externalId;
    }

    public ArrayList<String> getGenres() {
        return genres;
    }

    public String getId() {
        return this.id;
    }

    public Links getLinks() {
        return this.links;
    }

    public Meta getMeta() {
        return this.meta;
    }

    public Metadata getMetadata() {
        return this.metadata;
    }

    public String getName() {
        return this.name;
    }

    public Collection getParentCollection() {
        return parentCollection;
    }

    public String getParentId() {
        return this.parentId;
    }

    public String getPosterUrl() {
        return this.posterUrl;
    }

    public String getSquareCoverUrl() {
        return squareCoverUrl;
    }

    public String getType() {
        return this.type;
    }

    public Date getUpdatedAt() {
        return this.updatedAt;
    }

    public UserInfo getUserInfo() {
        return this.userInfo;
    }

    /**
     * Appends exactly the fields that equals compares; keep the two lists in step.
     */
    @Override
    public int hashCode() {
        HashCodeBuilder hash = new HashCodeBuilder();
        hash.append(this.links);
        hash.append(this.deletedAt);
        hash.append(this.updatedAt);
        hash.append(this.createdAt);
        hash.append(this.id);
        hash.append(this.channelId);
        hash.append(this.parentId);
        hash.append(this.externalId);
        hash.append(this.type);
        hash.append(this.description);
        hash.append(this.metadata);
        hash.append(this.posterUrl);
        hash.append(this.additionalProperties);
        return hash.toHashCode();
    }


    public boolean isPublished() {
        return published;
    }

    /**
     * Fills this object in place and returns it. When decodeJsonData is true the fields are read
     * from jsonData's "data" object, otherwise from jsonData itself. Any exception stops the
     * remaining assignments: fields set before it keep their new values, and later ones keep their
     * old values.
     */
    public Collection parse(JSONObject jsonData, boolean decodeJsonData) {
        try {
            // get throws when "data" is absent, and the cast fails when "data" is not an object;
            // either way the catch leaves every field unchanged.
            jsonData = decodeJsonData ? (JSONObject) jsonData.get("data") : jsonData;
            setId(OZUtil.jsonNullableOptString(jsonData, "id"));
            setExternalId(OZUtil.jsonNullableOptString(jsonData, "externalId"));
            setType(OZUtil.jsonNullableOptString(jsonData, "type"));
            setName(OZUtil.jsonNullableOptString(jsonData, "name"));
            setPosterUrl(OZUtil.jsonNullableOptString(jsonData, "posterUrl"));
            setDescription(OZUtil.jsonNullableOptString(jsonData, "description"));
            setGenres(getJsonDataStringArray("genres", jsonData));
            // An absent or non-boolean "published" gives false.
            setPublished(jsonData.optBoolean("published", false));
            setChannelId(OZUtil.jsonNullableOptString(jsonData, "channelId"));
            setParentId(OZUtil.jsonNullableOptString(jsonData, "parentId"));
            // Each date is first read as a string through jsonNullableOptString and then converted
            // by OZDateUtil.parseDate.
            setCreatedAt(OZDateUtil.parseDate(OZUtil.jsonNullableOptString(jsonData, "createdAt")));
            setUpdatedAt(OZDateUtil.parseDate(OZUtil.jsonNullableOptString(jsonData, "updatedAt")));
            setDeletedAt(OZDateUtil.parseDate(OZUtil.jsonNullableOptString(jsonData, "deletedAt")));

            setMetadata(parseMetadata(jsonData));
            // optJSONObject returns null when "_links" is absent, and that null is still passed to
            // Links.parse. "_meta" is handled the same way on the next line.
            setLinks(new Links().parse(jsonData.optJSONObject("_links")));
            setMeta(new Meta().parse(jsonData.optJSONObject("_meta")));
            setChannel(parseIncludedChannel(jsonData));
            setParentCollection(parseIncludedParentCollection(jsonData));
            // Assigned last, so an exception in any earlier step leaves it unset.
            setSquareCoverUrl(OZUtil.jsonNullableOptString(jsonData, "squareCoverUrl"));
        } catch (Exception e) {

        }
        // Returning this allows the one-line form new Collection().parse(json, false) that
        // Collections.parse uses.
        return this;
    }

    /**
     * HashMap.put replaces any earlier value stored under the same name.
     */
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }


    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }


    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }


    public void setDeletedAt(Date deletedAt) {
        this.deletedAt = deletedAt;
    }


    public void setDescription(String description) {
        this.description = description;
    }


    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }


    /**
     * Stores the caller's list reference, so later changes to that list show through getGenres.
     */
    public void setGenres(ArrayList<String> genres) {
        this.genres = genres;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLinks(Links links) {
        this.links = links;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }


    public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }


    public void setName(String name) {
        this.name = name;
    }

    public void setParentCollection(Collection parentCollection) {
        this.parentCollection = parentCollection;
    }


    public void setParentId(String parentId) {
        this.parentId = parentId;
    }


    public void setPosterUrl(String posterUrl) {
        this.posterUrl = posterUrl;
    }


    public void setPublished(boolean published) {
        this.published = published;
    }

    public void setSquareCoverUrl(String squareCoverUrl) {
        this.squareCoverUrl = squareCoverUrl;
    }

    public void setType(String type) {
        this.type = type;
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

    // Parcelable
    @Override
    public int describeContents() {
        // 0 declares that the written contents include no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel stores values without names, so this write order must match the read order in
        // Collection(Parcel) exactly; swapping two lines shifts every later read. writeValue
        // accepts null and needs each value's runtime type to be one that Parcel supports.
        dest.writeValue(links);
        dest.writeValue(meta);
        dest.writeString(name);
        dest.writeValue(userInfo);
        // -1 marks a null date. For example, a null createdAt is written as -1 and readDate turns
        // it back into null, while 1700000000000 comes back as new Date(1700000000000).
        dest.writeLong(createdAt != null ? createdAt.getTime() : -1);
        dest.writeLong(updatedAt != null ? updatedAt.getTime() : -1);
        dest.writeLong(deletedAt != null ? deletedAt.getTime() : -1);
        dest.writeString(id);
        dest.writeString(channelId);
        dest.writeString(parentId);
        dest.writeString(externalId);
        dest.writeString(type);
        dest.writeString(description);
        dest.writeValue(metadata);
        dest.writeString(posterUrl);
        // Written as a count followed by the strings, which readStringList in the constructor
        // consumes.
        dest.writeStringList(genres);
        // The boolean travels as one byte, 1 or 0, and is read back with != 0.
        dest.writeByte((byte) (published ? 1 : 0));
        dest.writeValue(channel);
        // For a Parcelable value, writeValue records the class and calls its writeToParcel, so a
        // chain of parent collections is written nested one inside another.
        dest.writeValue(parentCollection);
        dest.writeString(squareCoverUrl);
    }


    /**
     * Plain constructor used before parse; every field stays at its default until set.
     */
    public Collection() {
    }

    /**
     * Reverses the date encoding in writeToParcel: -1 becomes null and any other long becomes a
     * Date with that millisecond time.
     */
    private static Date readDate(Parcel source) {
        long time = source.readLong();
        return time != -1 ? new Date(time) : null;
    }

    /**
     * Reads the fields in the same order writeToParcel wrote them. Each readValue gets the class
     * loader of the expected type so that the stored class can be found and instantiated.
     */
    public Collection(Parcel source) {
        this.links = (Links) source.readValue(Links.class.getClassLoader());
        this.meta = (Meta) source.readValue(Meta.class.getClassLoader());
        this.name = source.readString();
        this.userInfo = (UserInfo) source.readValue(UserInfo.class.getClassLoader());
        this.createdAt = readDate(source);
        this.updatedAt = readDate(source);
        this.deletedAt = readDate(source);
        this.id = source.readString();
        this.channelId = source.readString();
        this.parentId = source.readString();
        this.externalId = source.readString();
        this.type = source.readString();
        this.description = source.readString();
        this.metadata = (Metadata) source.readValue(Metadata.class.getClassLoader());
        this.posterUrl = source.readString();
        // Appends into the list created at the field declaration, which is empty here because this
        // object is new.
        source.readStringList(genres);
        this.published = source.readByte() != 0;
        this.channel = (Channel) source.readValue(Channel.class.getClassLoader());
        // Reading a nested Collection runs this constructor again through CREATOR, so nested
        // parents are rebuilt depth-first.
        this.parentCollection = (Collection) source.readValue(Collection.class.getClassLoader());
        this.squareCoverUrl = source.readString();
    }

    /**
     * Android looks up this public static field by its name, CREATOR, to rebuild Collection
     * objects from a Parcel.
     */
    public static final Creator<Collection> CREATOR = new Creator<Collection>() {
        @Override
        public Collection createFromParcel(Parcel source) {
            return new Collection(source);
        }

        @Override
        public Collection[] newArray(int size) {
            // Returns an array of the given size with every slot null, as Parcel expects for typed
            // arrays.
            return new Collection[size];
        }
    };
}
