/*
 * Collects a page of posts from an API response, or the error details when the response failed.
 * parse walks the response's "data" array and builds each Post with parseData false, so each
 * element is read as the post itself. The error field stays null after a successful parse. Only
 * the post list is written to a Parcel and read back.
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

public class Posts extends OZPagination implements Parcelable{

    private static final String TAG = Moments.class.getSimpleName();

    /**
     * The Parcel constructor bypasses the no-arg constructor, so it relies on this initializer to
     * give readTypedList a list to fill.
     */
    private ArrayList<Post> posts = new ArrayList<>();

    private OZError error;

    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Posts(){
        posts = new ArrayList<>();
    }

    public ArrayList<Post> getPosts() {
        return posts;
    }

    public void setPosts(ArrayList<Post> posts) {
        this.posts = posts;
    }


    public OZError getError() {
        return error;
    }

    /**
     * The status code is copied before the body is touched, so a non-JSON body still gives an
     * error with a status code. Only the "code" member of the body is read.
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
     * A missing or JSON-null "data" leaves the current list as it was. An exception sets the error,
     * and this instance is returned.
     */
    public Posts parse(OZResponseData response){
        try {
            if(response.isSuccessResponse()){
                JSONObject responseData = response.getJsonData();
                if(!responseData.isNull("data")) {
                    JSONArray postsArray = responseData.getJSONArray("data");
                    // The new list replaces the old one only after every element parses. An empty
                    // array gives an empty list, and a failure keeps the previous posts.
                    ArrayList<Post> posts = new ArrayList<>();
                    for (int i = 0; i < postsArray.length(); i++) {
                        posts.add(new Post().parse(postsArray.getJSONObject(i), false));
                    }
                    setPosts(posts);
                }
            }else {
                setError(response);
            }
        }catch (Exception ex){
            // Replaces any existing error with a blank one that holds neither status nor code. For
            // example, this happens when "data" is not an array.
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
        // The error takes no part in hashing or in equals. Only the posts and the extra-properties
        // map count.
        hb.append(posts);
        hb.append(additionalProperties);
        return hb.toHashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof Posts)) {
            return false;
        }
        Posts rhs = ((Posts) other);
        EqualsBuilder eb = new EqualsBuilder();
        eb.append(this.posts, rhs.posts);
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
        // Each Post writes itself through its own writeToParcel, and the Parcel constructor reads
        // them back with Post.CREATOR in the same order.
        dest.writeTypedList(posts);
    }

    public static final Creator<Posts> CREATOR = new Creator<Posts>() {
        @Override
        public Posts createFromParcel(Parcel in) {
            return new Posts(in);
        }

        @Override
        public Posts[] newArray(int size) {
            return new Posts[size];
        }
    };

    public Posts(Parcel in) {
        in.readTypedList(posts, Post.CREATOR);
    }
}
