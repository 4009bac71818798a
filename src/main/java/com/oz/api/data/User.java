/*
 * Holds a user account record that is filled from a JSON response and passed between Android
 * components as a Parcelable. parse copies profile strings, dates, flags, links and channel lists
 * out of a JSON object, unwrapping a "data" envelope when asked. If parsing throws and the
 * response is non-null and unsuccessful, parse records an error from the response. The Parcel
 * constructor and writeToParcel must handle the fields in exactly the same order: dates travel as
 * epoch milliseconds with -1 for null, and booleans travel as single bytes. CREATOR rebuilds
 * instances through the Parcel constructor.
 */
package com.oz.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.oz.api.OZResponseData;
import com.oz.api.util.OZDateUtil;
import com.oz.api.util.OZUtil;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class User extends OZObject2 implements Parcelable {
    private static final String TAG = User.class.getSimpleName();

    private Links links;

    private Date createdAt;
    private Date updatedAt;
    private Date deletedAt;
    private Date termsAgreedAt;
    private boolean hasFacebookAccount;
    private boolean hasPassword;
    private boolean latestTermsAgreed;

    private String id;
    private String email;
    private String firstName;
    private String lastName;
    private String username;
    private String country;
    private String gender;
    private String avatarUrl;
    private String lastVisitedChannelId;

    /**
     * The lists start empty, so a default-constructed User returns empty lists rather than null.
     * The Parcel constructor also relies on these instances existing, because field initializers
     * run before the constructor body and readStringList fills an existing list.
     */
    private ArrayList<String> channels = new ArrayList<>();
    private ArrayList<String> purchasedChannels = new ArrayList<>();
    private ArrayList<String> purchasedVideos = new ArrayList<>();
    private ArrayList<String> purchasedLeagues = new ArrayList<>();

    /**
     * Stays null unless parse hits an exception while given a non-null, unsuccessful response.
     */
    private OZError error;

    public User() {
    }

    /**
     * Reads in the same sequence writeToParcel writes: links, four dates, eight strings, three
     * flag bytes, lastVisitedChannelId, then four string lists. Changing the order on one side
     * only shifts every later value into the wrong field.
     */
    public User(Parcel in) {
        // The Links class loader is passed so readValue can rebuild the Links instance that
        // writeValue stored.
        this.links = (Links) in.readValue(Links.class.getClassLoader());
        // -1 marks a date that was not set
        long tmpCreatedAt = in.readLong();
        this.createdAt = tmpCreatedAt != -1 ? new Date(tmpCreatedAt) : null;
        long tmpUpdatedAt = in.readLong();
        this.updatedAt = tmpUpdatedAt != -1 ? new Date(tmpUpdatedAt) : null;
        long tmpDeletedAt = in.readLong();
        this.deletedAt = tmpDeletedAt != -1 ? new Date(tmpDeletedAt) : null;
        long tmpTermsAgreedAt = in.readLong();
        this.termsAgreedAt = tmpTermsAgreedAt != -1 ? new Date(tmpTermsAgreedAt) : null;
        this.id = in.readString();
        this.email = in.readString();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.username = in.readString();
        this.country = in.readString();
        this.gender = in.readString();
        this.avatarUrl = in.readString();
        // Any non-zero byte counts as true, although writeToParcel only writes 0x01 or 0x00.
        this.hasFacebookAccount = in.readByte() != 0x00;
        this.hasPassword = in.readByte() != 0x00;
        this.latestTermsAgreed = in.readByte() != 0x00;
        this.lastVisitedChannelId = in.readString();
        // Fills the list created by the field initializer instead of allocating a new one.
        in.readStringList(this.channels);
        in.readStringList(this.purchasedChannels);
        in.readStringList(this.purchasedVideos);
        in.readStringList(this.purchasedLeagues);
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    /**
     * Returns the live list, so a caller that adds to it changes this User as well.
     */
    public ArrayList<String> getChannels() {
        return channels;
    }

    public String getCountry() {
        return country;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getDeletedAt() {
        return deletedAt;
    }

    public String getEmail() {
        return email;
    }

    public OZError getError() {
        return error;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getGender() {
        return gender;
    }

    public String getId() {
        return id;
    }

    public String getLastName() {
        return lastName;
    }

    public String getLastVisitedChannelId() {
        return lastVisitedChannelId;
    }

    public boolean getLatestTermsAgreed() {
        return latestTermsAgreed;
    }

    public Links getLinks() {
        return links;
    }

    public ArrayList<String> getPurchasedChannels() {
        return purchasedChannels;
    }

    public ArrayList<String> getPurchasedLeagues() {
        return purchasedLeagues;
    }

    public ArrayList<String> getPurchasedVideos() {
        return purchasedVideos;
    }

    public Date getTermsAgreedAt() {
        return termsAgreedAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public String getUsername() {
        return username;
    }

    public boolean hasFacebookAccount() {
        return hasFacebookAccount;
    }

    public boolean hasPassword() {
        return hasPassword;
    }

    /**
     * Returns this so the call can be chained after construction. For example, with hasEnvelope
     * true and {"data":{"id":"a1","androidPermissions":{...}}}, the fields come from the inner
     * "data" object. Any exception ends the parse early. Fields set before the failure keep their
     * new values, and fields after it keep their old ones.
     */
    public User parse(JSONObject jsonResponse, boolean hasEnvelope, OZResponseData response) {
        try {
            JSONObject jsonData = jsonResponse;
            if (hasEnvelope) {
                // get throws when "data" is absent, and the cast throws when "data" is not an
                // object; either case jumps to the catch block.
                jsonData = (JSONObject) jsonResponse.get("data");
            }
            setId(OZUtil.jsonNullableOptString(jsonData, "id"));
            setFirstName(OZUtil.jsonNullableOptString(jsonData, "firstName"));
            setLastName(OZUtil.jsonNullableOptString(jsonData, "lastName"));
            setUsername(OZUtil.jsonNullableOptString(jsonData, "username"));
            setEmail(OZUtil.jsonNullableOptString(jsonData, "email"));
            setCountry(OZUtil.jsonNullableOptString(jsonData, "country"));
            setGender(OZUtil.jsonNullableOptString(jsonData, "gender"));
            setAvatarUrl(OZUtil.jsonNullableOptString(jsonData, "avatarUrl"));
            setCreatedAt(OZDateUtil.parseDate(OZUtil.jsonNullableOptString(jsonData, "createdAt")));
            setUpdatedAt(OZDateUtil.parseDate(OZUtil.jsonNullableOptString(jsonData, "updatedAt")));
            setDeletedAt(OZDateUtil.parseDate(OZUtil.jsonNullableOptString(jsonData, "deletedAt")));
            setTermsAgreedAt(OZDateUtil.parseDate(OZUtil.jsonNullableOptString(jsonData, "termsAgreedAt")));
            // optBoolean falls back to false when the key is missing, so an absent flag reads as
            // not agreed.
            setLatestTermsAgreed(jsonData.optBoolean("latestTermsAgreed", false));
            setLinks(new Links().parse(jsonData.optJSONObject("_links")));
            setHasFacebookAccount(jsonData.optBoolean("hasFacebookAccount", false));
            setHasPassword(jsonData.optBoolean("hasPassword", false));
            setLastVisitedChannelId(OZUtil.jsonNullableOptString(jsonData, "lastVisitedChannelId"));
            // Top-level "channels" goes to channels, while the same key inside androidPermissions
            // fills purchasedChannels below.
            setChannels(getJsonDataStringArray("channels", jsonData));

            // Unlike the opt* calls above, getJSONObject throws if androidPermissions is missing
            // or is not an object. The three purchased lists then keep their previous contents,
            // while every field above is already set.
            JSONObject jsonPermissions = jsonData.getJSONObject("androidPermissions");
            setPurchasedChannels(getJsonDataStringArray("channels", jsonPermissions));
            setPurchasedVideos(getJsonDataStringArray("videos", jsonPermissions));
            setPurchasedLeagues(getJsonDataStringArray("leagues", jsonPermissions));
        } catch (Exception e) {
            // If the response is null or successful, the exception is dropped silently and the
            // caller receives a partially filled User with a null error.
            if (response != null && !response.isSuccessResponse()) {
                setError(response);
            }
        }

        return this;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setChannels(ArrayList<String> channels) {
        this.channels = channels;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setDeletedAt(Date deletedAt) {
        this.deletedAt = deletedAt;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Always replaces any earlier error with a new one. The status code is copied first, so it is
     * kept even when the body is not JSON and the error code cannot be read.
     */
    public void setError(OZResponseData response) {
        error = new OZError();
        error.setStatusCode(response.getStatus().getStatusCode());
        String body = response.getStatus().getBody();
        try {
            JSONObject jsonBody = new JSONObject(body);
            // The error code is read from the "code" property of the JSON body.
            error.setErrorCode(jsonBody.optString("code"));
        } catch (Exception e) {
            // body is not JSON; the error code stays unset
        }
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setHasFacebookAccount(boolean hasFacebookAccount) {
        this.hasFacebookAccount = hasFacebookAccount;
    }

    public void setHasPassword(boolean hasPassword) {
        this.hasPassword = hasPassword;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setLastVisitedChannelId(String lastVisitedChannelId) {
        this.lastVisitedChannelId = lastVisitedChannelId;
    }

    public void setLatestTermsAgreed(boolean latestTermsAgreed) {
        this.latestTermsAgreed = latestTermsAgreed;
    }

    public void setLinks(Links links) {
        this.links = links;
    }

    public void setPurchasedChannels(ArrayList<String> purchasedChannels) {
        this.purchasedChannels = purchasedChannels;
    }

    public void setPurchasedLeagues(ArrayList<String> purchasedLeagues) {
        this.purchasedLeagues = purchasedLeagues;
    }

    public void setPurchasedVideos(ArrayList<String> purchasedVideos) {
        this.purchasedVideos = purchasedVideos;
    }

    public void setTermsAgreedAt(Date termsAgreedAt) {
        this.termsAgreedAt = termsAgreedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(links);
        // A null date is written as -1. For example, a Date of 1000 ms writes 1000. A Date whose
        // time is exactly -1 ms reads back as null.
        dest.writeLong(createdAt != null ? createdAt.getTime() : -1);
        dest.writeLong(updatedAt != null ? updatedAt.getTime() : -1);
        dest.writeLong(deletedAt != null ? deletedAt.getTime() : -1);
        dest.writeLong(termsAgreedAt != null ? termsAgreedAt.getTime() : -1);
        dest.writeString(id);
        dest.writeString(email);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(username);
        dest.writeString(country);
        dest.writeString(gender);
        dest.writeString(avatarUrl);
        // Flags become one byte each, 0x01 for true and 0x00 for false.
        dest.writeByte((byte) (hasFacebookAccount ? 0x01 : 0x00));
        dest.writeByte((byte) (hasPassword ? 0x01 : 0x00));
        dest.writeByte((byte) (latestTermsAgreed ? 0x01 : 0x00));
        dest.writeString(lastVisitedChannelId);
        dest.writeStringList(channels);
        dest.writeStringList(purchasedChannels);
        dest.writeStringList(purchasedVideos);
        dest.writeStringList(purchasedLeagues);
    }

    /**
     * Android finds this public static CREATOR field to unparcel User objects. newArray supplies
     * typed arrays for parcelled collections.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
