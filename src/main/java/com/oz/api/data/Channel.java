/*
 * Holds one channel record that parse builds from a JSON object. equals and hashCode compare it by
 * value, and it crosses Android component boundaries as a Parcelable. parse fills every field
 * through the setters, first unwrapping a "data" wrapper if asked to. Nested Price, UserInfo and
 * Links objects are built by their own parse methods and parcelled with writeValue. writeToParcel
 * and the Parcel constructor must handle the same fields in the same order, because that sequence
 * is the only format the parcel has.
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
 * getJsonDataStringArray, used by parse, is inherited from the OZObject2 side. The public
 * no-argument constructor gives an empty instance for parse to fill, and the Parcel constructor
 * serves CREATOR.
 */
public class Channel extends OZObject2 implements Parcelable {
    @SuppressWarnings("all")
    private static final String TAG = Channel.class.getSimpleName();

    private String id;
    private String slug;
    private String name;
    private String description;
    private String language;
    private String customUrl;
    private String callToActionText;
    private String callToActionHeadline;
    private String promoBannerPhrase;
    private String brandColor;
    private boolean published;
    private boolean freeVod = false;
    private Links links;
    private Price price;
    private boolean isLinear;
    private boolean daypassEnabled;
    private Date createdAt;
    private UserInfo userInfo;
    private Date updatedAt;
    private Date deletedAt;

    private String coverUrl;
    private String posterUrl;
    private String iconUrl;
    private String promoUrl;
    private String statsUrl;
    private String logoUrl;
    private String showcaseVideoId;
    private String configuration;
    /**
     * These lists start empty, not null, so the Parcel constructor can fill them in place with
     * readStringList. parse replaces them with whatever getJsonDataStringArray returns.
     */
    private ArrayList<String> tags = new ArrayList<>();
    private ArrayList<String> genres = new ArrayList<>();
    private ArrayList<String> purchaseCountries = new ArrayList<>();
    /**
     * Untyped and never set by parse, only through setPrices or from a parcel. Because it is
     * written with writeValue, it must hold a type that Parcel can marshal.
     */
    private Object prices;
    /**
     * parse fills this from the JSON key "useNewVideoPipeline", not from a key with the field's
     * own name.
     */
    private boolean useNewStreamingPipeline = false;

    /**
     * Extra key/value pairs, added only through setAdditionalProperty. They count in equals and
     * hashCode but are not written to a parcel, so a parcelled copy starts with an empty map.
     */
    private Map<String, Object> additionalProperties = new HashMap<>();

    /**
     * Android looks up this field to rebuild instances from a Parcel. Channels also passes it to
     * readTypedList to rebuild its list.
     */
    public static final Creator<Channel> CREATOR = new Creator<Channel>() {

        public Channel createFromParcel(Parcel parcel) {
            return new Channel(parcel);
        }

        public Channel[] newArray(int size) {
            return new Channel[size];
        }
    };

    public Channel() {
    }

    /**
     * Compares 29 fields with EqualsBuilder. price, customUrl, statsUrl, showcaseVideoId and
     * useNewStreamingPipeline take no part, so two channels that differ only there are equal. This
     * field list must match the one in hashCode, or equal objects could hash differently.
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if ((other instanceof Channel) == false) {
            return false;
        } else {
            final Channel rhs = ((Channel) other);
            return new EqualsBuilder()
                    .append(this.links, rhs.links)
                    .append(this.userInfo, rhs.userInfo)
                    .append(this.isLinear, rhs.isLinear)
                    .append(this.daypassEnabled, rhs.daypassEnabled)
                    .append(this.deletedAt, rhs.deletedAt)
                    .append(this.updatedAt, rhs.updatedAt)
                    .append(this.createdAt, rhs.createdAt)
                    .append(this.configuration, rhs.configuration)
                    .append(this.prices, rhs.prices)
                    .append(this.logoUrl, rhs.logoUrl)
                    .append(this.promoUrl, rhs.promoUrl)
                    .append(this.genres, rhs.genres)
                    .append(this.published, rhs.published)
                    .append(this.purchaseCountries, rhs.purchaseCountries)
                    .append(this.description, rhs.description)
                    .append(this.tags, rhs.tags)
                    .append(this.name, rhs.name)
                    .append(this.slug, rhs.slug)
                    .append(this.id, rhs.id)
                    .append(this.language, rhs.language)
                    .append(this.brandColor, rhs.brandColor)
                    .append(this.callToActionText, rhs.callToActionText)
                    .append(this.callToActionHeadline, rhs.callToActionHeadline)
                    .append(this.promoBannerPhrase, rhs.promoBannerPhrase)
                    .append(this.coverUrl, rhs.coverUrl)
                    .append(this.posterUrl, rhs.posterUrl)
                    .append(this.iconUrl, rhs.iconUrl)
                    .append(this.additionalProperties, rhs.additionalProperties)
                    .append(this.freeVod, rhs.freeVod)
                    .isEquals();
        }
    }

    /**
     * Returns the field itself, so a caller's changes to the map affect equals, hashCode and
     * toString.
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public String getBrandColor() {
        return brandColor;
    }

    public String getCallToActionHeadline() {
        return callToActionHeadline;
    }

    public String getCallToActionText() {
        return callToActionText;
    }

    public String getConfiguration() {
        return configuration;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public String getCustomUrl() {
        return customUrl;
    }

    public Date getDeletedAt() {
        return deletedAt;
    }

    public String getDescription() {
        return description;
    }

    public boolean getFreeVod() {
        return freeVod;
    }
    
    /**
     * Like the other list getters, this returns the stored list, not a copy.
     */
    public ArrayList<String> getGenres() {
        return genres;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getId() {
        return this.id;
    }

    public String getLanguage() {
        return language;
    }

    public Links getLinks() {
        return links;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getName() {
        return this.name;
    }

    public String getPosterUrl() {
        return this.posterUrl;
    }

    public Price getPrice() {
        return price;
    }

    public Object getPrices() {
        return prices;
    }

    public String getPromoBannerPhrase() {
        return promoBannerPhrase;
    }
    
    public String getPromoUrl() {
        return promoUrl;
    }

    public ArrayList<String> getPurchaseCountries() {
        return purchaseCountries;
    }

    public String getShowcaseVideoId() {
        return showcaseVideoId;
    }

    public String getSlug() {
        return slug;
    }

    public String getStatsUrl() {
        return statsUrl;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Appends the same fields in the same order as equals, so any change to one list must be made
     * to the other.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder()
                .append(this.links)
                .append(this.userInfo)
                .append(this.isLinear)
                .append(this.daypassEnabled)
                .append(this.deletedAt)
                .append(this.updatedAt)
                .append(this.createdAt)
                .append(this.configuration)
                .append(this.prices)
                .append(this.logoUrl)
                .append(this.promoUrl)
                .append(this.genres)
                .append(this.published)
                .append(this.purchaseCountries)
                .append(this.description)
                .append(this.tags)
                .append(this.name)
                .append(this.slug)
                .append(this.id)
                .append(this.language)
                .append(this.brandColor)
                .append(this.callToActionText)
                .append(this.callToActionHeadline)
                .append(this.promoBannerPhrase)
                .append(this.coverUrl)
                .append(this.posterUrl)
                .append(this.iconUrl)
                .append(this.additionalProperties)
                .append(this.freeVod)
                .toHashCode();
    }
    
    public boolean isDaypassEnabled() {
        return daypassEnabled;
    }

    public boolean isLinear() {
        return isLinear;
    }

    public boolean isPublished() {
        return this.published;
    }
    
    public boolean isUseNewStreamingPipeline() {
        return useNewStreamingPipeline;
    }

    /**
     * Fills this instance from jobj and returns it, which allows chaining such as new
     * Channel().parse(obj, false). With responseWithData true, the fields are read from the object
     * under "data", as in {"data": {"id": "..."}}. Channels passes false because its array items
     * are already channel objects. Every exception is swallowed, so fields set before a failing
     * step keep their new values, later ones keep their old values, and nothing is thrown to the
     * caller.
     */
    public Channel parse(JSONObject jobj, boolean responseWithData) {
        try {
            // get throws if "data" is absent, and the cast throws if "data" is not an object. Both
            // are caught before any setter runs, so the instance comes back unchanged.
            if (responseWithData)
                jobj = (JSONObject) jobj.get("data");

            // channel key model
            setId(OZUtil.jsonNullableOptString(jobj, "id"));
            setSlug(OZUtil.jsonNullableOptString(jobj, "slug"));
            setName(OZUtil.jsonNullableOptString(jobj, "name"));

            setTags(getJsonDataStringArray("tags", jobj));
            setDescription(OZUtil.jsonNullableOptString(jobj, "description"));
            setPurchaseCountries(getJsonDataStringArray("purchaseCountries", jobj));
            // Each of these booleans falls back to false when the key is absent or cannot be read
            // as a boolean.
            setPublished(jobj.optBoolean("published", false));
            setLinear(jobj.optBoolean("isLinear", false));
            setDaypassEnabled(jobj.optBoolean("daypassEnabled", false));
            setGenres(getJsonDataStringArray("genres", jobj));
            setLanguage(OZUtil.jsonNullableOptString(jobj, "language"));

            setCallToActionText(OZUtil.jsonNullableOptString(jobj, "callToActionText"));
            setCallToActionHeadline(OZUtil.jsonNullableOptString(jobj, "callToActionHeadline"));
            setPromoBannerPhrase(OZUtil.jsonNullableOptString(jobj, "promoBannerPhrase"));

            setCoverUrl(OZUtil.jsonNullableOptString(jobj, "coverUrl"));
            setPosterUrl(OZUtil.jsonNullableOptString(jobj, "posterUrl"));
            setIconUrl(OZUtil.jsonNullableOptString(jobj, "iconUrl"));
            setPromoUrl(OZUtil.jsonNullableOptString(jobj, "promoUrl"));
            setLogoUrl(OZUtil.jsonNullableOptString(jobj, "logoUrl"));
            setStatsUrl(OZUtil.jsonNullableOptString(jobj, "statsUrl"));
            setCustomUrl(OZUtil.jsonNullableOptString(jobj, "customUrl"));
            
            // optJSONObject gives null when "price" is absent or not an object, and that null is
            // passed straight to Price.parse.
            setPrice(new Price().parse(jobj.optJSONObject("price")));

            // channel key object model
            setCreatedAt(OZDateUtil.parseDate(jobj.optString("createdAt", "")));
            setUpdatedAt(OZDateUtil.parseDate(jobj.optString("updatedAt", "")));
            setDeletedAt(OZDateUtil.parseDate(jobj.optString("deletedAt", "")));
            // Embedded user info and links come from the underscore-prefixed keys "_userInfo" and
            // "_links", each built by its own parse.
            setUserInfo(new UserInfo().parse(jobj.optJSONObject("_userInfo")));
            setLinks(new Links().parse(jobj.optJSONObject("_links")));
            setShowcaseVideoId(OZUtil.jsonNullableOptString(jobj, "showcaseVideoId"));
            setBrandColor(OZUtil.jsonNullableOptString(jobj, "brandColor"));
            // optBoolean without a fallback gives false when the key is absent.
            setFreeVod(jobj.optBoolean("freeVod"));
            setUseNewStreamingPipeline(jobj.optBoolean("useNewVideoPipeline"));

        } catch (Exception e) {
        }

        return this;
    }

    /**
     * Map.put replaces any value already stored under the same name.
     */
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public void setBrandColor(String brandColor) {
        this.brandColor = brandColor;
    }

    public void setCallToActionHeadline(String callToActionHeadline) {
        this.callToActionHeadline = callToActionHeadline;
    }

    public void setCallToActionText(String callToActionText) {
        this.callToActionText = callToActionText;
    }

    public void setConfiguration(String configuration) {
        this.configuration = configuration;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setCustomUrl(String customUrl) {
        this.customUrl = customUrl;
    }

    public void setDaypassEnabled(boolean daypassEnabled) {
        this.daypassEnabled = daypassEnabled;
    }

    public void setDeletedAt(Date deletedAt) {
        this.deletedAt = deletedAt;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFreeVod(boolean freeVod) {
        this.freeVod = freeVod;
    }

    /**
     * Stores the caller's list object as given, so later changes to that list show up in this
     * channel.
     */
    public void setGenres(ArrayList<String> genres) {
        this.genres = genres;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLinear(boolean isLinear) {
        this.isLinear = isLinear;
    }

    public void setLinks(Links links) {
        this.links = links;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPosterUrl(String posterUrl) {
        this.posterUrl = posterUrl;
    }

    public void setPrice(Price price) {
        this.price = price;
    }

    public void setPrices(Object prices) {
        this.prices = prices;
    }

    public void setPromoBannerPhrase(String promoBannerPhrase) {
        this.promoBannerPhrase = promoBannerPhrase;
    }

    public void setPromoUrl(String promoUrl) {
        this.promoUrl = promoUrl;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    public void setPurchaseCountries(ArrayList<String> purchaseCountries) {
        this.purchaseCountries = purchaseCountries;
    }

    public void setShowcaseVideoId(String showcaseVideoId) {
        this.showcaseVideoId = showcaseVideoId;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public void setStatsUrl(String statsUrl) {
        this.statsUrl = statsUrl;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUseNewStreamingPipeline(boolean useNewStreamingPipeline) {
        this.useNewStreamingPipeline = useNewStreamingPipeline;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Builds the text by reflection over every instance field, including additionalProperties and
     * the nested objects.
     */
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    /**
     * The order of writes here is the parcel format. The Parcel constructor reads exactly this
     * sequence, so adding, removing or reordering a field needs the same change in both places.
     */
    public void writeToParcel(Parcel dest, int i) {
        dest.writeValue(this.links);
        dest.writeValue(this.userInfo);
        // Dates travel as epoch milliseconds, with -1 written for null. For example, a null
        // deletedAt is written as -1 and read back as null.
        dest.writeLong(this.createdAt != null ? this.createdAt.getTime() : -1L);
        dest.writeLong(this.updatedAt != null ? this.updatedAt.getTime() : -1L);
        dest.writeLong(this.deletedAt != null ? this.deletedAt.getTime() : -1L);
        dest.writeString(this.configuration);
        // writeValue writes a type tag before the value, which lets readValue restore the concrete
        // object later. A value of an unsupported type fails at write time.
        dest.writeValue(this.prices);
        dest.writeValue(this.price);
        dest.writeString(this.logoUrl);
        dest.writeString(this.promoUrl);
        dest.writeStringList(this.genres);
        // Each boolean takes one byte, 1 for true and 0 for false, and the constructor turns any
        // non-zero byte back into true.
        dest.writeByte((byte) (this.published ? 1 : 0));
        dest.writeByte((byte) (this.isLinear ? 1 : 0));
        dest.writeByte((byte) (this.daypassEnabled ? 1 : 0));
        dest.writeStringList(this.purchaseCountries);
        dest.writeString(this.description);
        dest.writeStringList(this.tags);
        dest.writeString(this.name);
        dest.writeString(this.slug);
        dest.writeString(this.id);
        dest.writeString(this.language);
        dest.writeString(this.brandColor);
        dest.writeString(this.callToActionText);
        dest.writeString(this.callToActionHeadline);
        dest.writeString(this.promoBannerPhrase);
        dest.writeString(this.coverUrl);
        dest.writeString(this.posterUrl);
        dest.writeString(this.iconUrl);
        dest.writeString(this.statsUrl);
        dest.writeString(this.customUrl);
        dest.writeString(this.showcaseVideoId);
        dest.writeByte((byte) (this.freeVod ? 1 : 0));
        dest.writeByte((byte) (this.useNewStreamingPipeline ? 1 : 0));
    }

    /**
     * Field initialisers run before this body, so tags, genres and purchaseCountries already exist
     * as empty lists when readStringList fills them.
     */
    public Channel(Parcel parcel) {
        this.freeVod = false;
        this.useNewStreamingPipeline = false;
        // Each nested object is read with its own class's loader, so readValue can locate that
        // Parcelable's creator.
        this.links = (Links) parcel.readValue(Links.class.getClassLoader());
        this.userInfo = (UserInfo) parcel.readValue(UserInfo.class.getClassLoader());
        // -1 marks a date that was null when written
        long createdAtTime = parcel.readLong();
        this.createdAt = createdAtTime != -1L ? new Date(createdAtTime) : null;
        long updatedAtTime = parcel.readLong();
        this.updatedAt = updatedAtTime != -1L ? new Date(updatedAtTime) : null;
        long deletedAtTime = parcel.readLong();
        this.deletedAt = deletedAtTime != -1L ? new Date(deletedAtTime) : null;
        this.configuration = parcel.readString();
        this.prices = parcel.readValue(Object.class.getClassLoader());
        this.price = (Price) parcel.readValue(Price.class.getClassLoader());
        this.logoUrl = parcel.readString();
        this.promoUrl = parcel.readString();
        // Reads into the existing list rather than creating one, which relies on the field
        // initialiser having made it.
        parcel.readStringList(this.genres);
        this.published = parcel.readByte() != 0;
        this.isLinear = parcel.readByte() != 0;
        this.daypassEnabled = parcel.readByte() != 0;
        parcel.readStringList(this.purchaseCountries);
        this.description = parcel.readString();
        parcel.readStringList(this.tags);
        this.name = parcel.readString();
        this.slug = parcel.readString();
        this.id = parcel.readString();
        this.language = parcel.readString();
        this.brandColor = parcel.readString();
        this.callToActionText = parcel.readString();
        this.callToActionHeadline = parcel.readString();
        this.promoBannerPhrase = parcel.readString();
        this.coverUrl = parcel.readString();
        this.posterUrl = parcel.readString();
        this.iconUrl = parcel.readString();
        this.statsUrl = parcel.readString();
        this.customUrl = parcel.readString();
        this.showcaseVideoId = parcel.readString();
        // These last two bytes match the final two writeByte calls in writeToParcel. Reading any
        // other count would shift every later read.
        this.freeVod = parcel.readByte() != 0;
        this.useNewStreamingPipeline = parcel.readByte() != 0;
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    public int describeContents() {
        return 0;
    }
}
