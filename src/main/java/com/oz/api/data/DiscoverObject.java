/*
 * Carries one discover-list entry's type and title, either built from JSON by parse or rebuilt
 * from a Parcel when the entry is passed between Android components.
 */
package com.oz.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.oz.api.util.OZUtil;

import org.json.JSONObject;

/**
 * One entry of the discover list: its type and title.
 */
public class DiscoverObject extends OZObject2 implements Parcelable {

    private static final String TAG = DiscoverObject.class.getSimpleName();

    private String type;
    private Title title;

    /**
     * Android calls this to rebuild entries from a parcel through the Parcel constructor, and to
     * allocate arrays of them.
     */
    public static final Creator<DiscoverObject> CREATOR = new Creator<DiscoverObject>() {
        @Override
        public DiscoverObject createFromParcel(Parcel in) {
            return new DiscoverObject(in);
        }

        @Override
        public DiscoverObject[] newArray(int size) {
            return new DiscoverObject[size];
        }
    };

    public DiscoverObject() {
    }

    public Title getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    /**
     * Reads "type" and "title" ({"plain", "markdown"}).
     */
    public DiscoverObject parse(JSONObject json, boolean hasData) {
        try {
            if (hasData) {
                json = json.getJSONObject("data");
            }
            type = OZUtil.jsonNullableOptString(json, "type");
            title = new Title().parse(json.optJSONObject("title"));
        } catch (Exception e) {
        }
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here, type then title, must match the read order in the Parcel
        // constructor, or the fields come back swapped or corrupt.
        dest.writeString(type);
        dest.writeValue(title);
    }

    public DiscoverObject(Parcel in) {
        type = in.readString();
        // readValue needs Title's class loader to recreate the title object written by writeValue.
        title = (Title) in.readValue(Title.class.getClassLoader());
    }
}
