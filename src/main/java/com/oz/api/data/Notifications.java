/*
 * Holds a page of notifications read from an API response, or the error details when the request
 * failed. parse turns each element of the response's "data" array into a Notification, calling its
 * parse with parseData false so the element itself is read as the notification. The
 * single-notification field is used only through its accessors: parse, equality, hashing and the
 * Parcel form all ignore it. Only the list is written to and read from a Parcel.
 */
package com.oz.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.oz.api.OZResponseData;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Notifications extends OZPagination implements Parcelable{

    private static final String TAG = Notifications.class.getSimpleName();

    private Notification notification;
    /**
     * The Parcel constructor skips the no-arg constructor, so it relies on this initializer:
     * readTypedList fills this existing list.
     */
    private ArrayList<Notification> notifications = new ArrayList<>();

    private OZError error;

    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Notifications(){
        notifications = new ArrayList<>();
    }

    public Notification getNotification() {
        return notification;
    }

    public void setNotification(Notification notification) {
        this.notification = notification;
    }

    public ArrayList<Notification> getNotifications() {
        return notifications;
    }

    public void setNotifications(ArrayList<Notification> notifications) {
        this.notifications = notifications;
    }

    public OZError getError() {
        return error;
    }

    /**
     * The status code is copied before the body is touched, so it is kept even when the body is
     * not JSON. After that, only the "code" member of the body is read, and a parse failure is
     * swallowed.
     */
    public void setError(OZResponseData response) {
        error = new OZError();
        error.setStatusCode(response.getStatus().getCode());
        String errorResponse = response.getStatus().getBody();
        try {
            JSONObject responseObject = new JSONObject(errorResponse);
            error.setErrorCode(responseObject.optString("code"));
        } catch (Exception ex) { }
    }


    /**
     * A missing or JSON-null "data" leaves the current list as it was. A failed response fills the
     * error instead. An exception sets the error, and this instance is returned.
     */
    public Notifications parse(OZResponseData response){
        try {
            if(response.isSuccessResponse()){
                JSONObject responseData = response.getJsonData();
                if(!responseData.isNull("data")) {
                    JSONArray noti = responseData.getJSONArray("data");
                    // The new list replaces the old one only after the loop finishes, so a failure
                    // on any element keeps the old list. An element that is not a JSON object
                    // makes getJSONObject throw.
                    ArrayList<Notification> notifications = new ArrayList<>();
                    for (int i = 0; i < noti.length(); i++) {
                        notifications.add(new Notification().parse(noti.getJSONObject(i), false));
                    }
                    setNotifications(notifications);
                }
            }else {
                setError(response);
            }
        }catch (Exception ex){
            // This blank error replaces any earlier one and holds no status or code. For example,
            // a "data" value that is an object rather than an array ends up here.
            error = new OZError();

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
        // The error and the single-notification field take no part in hashing or in equals.
        hb.append(notifications);
        hb.append(additionalProperties);
        return hb.toHashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof Notifications)) {
            return false;
        }
        Notifications rhs = ((Notifications) other);
        EqualsBuilder eb = new EqualsBuilder();
        eb.append(this.notifications, rhs.notifications);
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
        // Each Notification writes itself through its own writeToParcel, and the Parcel
        // constructor reads them back with Notification.CREATOR.
        dest.writeTypedList(notifications);
    }

    public static final Creator<Notifications> CREATOR = new Creator<Notifications>() {
        @Override
        public Notifications createFromParcel(Parcel in) {
            return new Notifications(in);
        }

        @Override
        public Notifications[] newArray(int size) {
            return new Notifications[size];
        }
    };

    public Notifications(Parcel in) {
        in.readTypedList(notifications, Notification.CREATOR);
    }
}
