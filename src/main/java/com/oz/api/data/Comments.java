/*
 * Wraps one paged response of comments. parse maps each element of a successful response's "data"
 * array through Comment.parse, and turns a failed response into an OZError built from its status.
 * As a Parcelable it writes and reads only the comment list, each comment through Comment's own
 * parcel methods.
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

public class Comments extends OZPagination implements Parcelable {
	
	private static final String TAG = Moments.class.getSimpleName();
	
	private OZError error;

    /**
     * Initialized at declaration so that the Parcel constructor has a list to read into.
     */
    private ArrayList<Comment> comments = new ArrayList<Comment>();
	
	private Map<String, Object> additionalProperties = new HashMap<String, Object>();
	
	/**
	 * Only the comment list and additionalProperties are compared; error is ignored.
	 */
	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof Comments)) {
			return false;
		}
		Comments rhs = ((Comments) other);
		EqualsBuilder equal = new EqualsBuilder();
        equal.append(this.comments, rhs.comments);
        equal.append(this.additionalProperties, rhs.additionalProperties);
		return equal.isEquals();
	}
	
	public Map<String, Object> getAdditionalProperties() {
		return this.additionalProperties;
	}
	
	public ArrayList<Comment> getComments() {
		return comments;
	}
	
	public OZError getError() {
		return error;
	}
	
	@Override
	public int hashCode() {
		HashCodeBuilder hash = new HashCodeBuilder();
        hash.append(this.comments);
        hash.append(this.additionalProperties);
		return hash.toHashCode();
	}
	
	/**
	 * Always returns this. Any exception sets the error, leaving the previous list in
	 * place.
	 */
	public Comments parse(OZResponseData responseData) {
		try {
			// A successful response whose "data" is missing or null changes neither the list nor
			// the error.
			if (responseData.isSuccessResponse()) {
				JSONObject jsonData = responseData.getJsonData();
                if (!jsonData.isNull("data")) {
                    JSONArray jsonDataArray = jsonData.getJSONArray("data");
                    // Collected locally and assigned only after the whole loop, so an element that
                    // is not an object throws before the old list is replaced.
                    ArrayList<Comment> comments = new ArrayList<Comment>();
                    for (int i = 0; i < jsonDataArray.length(); i++) {
                        comments.add(new Comment().parse(jsonDataArray.getJSONObject(i), false));
                    }
                    setComments(comments);
                }
			}
			else {
				setError(responseData);
			}	
		}
		catch (Exception e) {
			error = new OZError();
				
		}
		return this;
	}
	
	public void setAdditionalProperty(String name, Object value) {
		this.additionalProperties.put(name, value);
	}

	public void setComments(ArrayList<Comment> comments) {
        this.comments = comments;
    }
	
	/**
	 * Sets the status code before parsing the body, so a body that is null or not JSON keeps that
	 * code and leaves the error code unset.
	 */
	public void setError(OZResponseData responseData) {
		error = new OZError();
		error.setStatusCode(responseData.getStatus().getCode());
		String body = responseData.getStatus().getBody();
		try {
			JSONObject bodyJson = new JSONObject(body);
			error.setErrorCode(bodyJson.optString("code"));
		}
		catch (Exception ignore) {
		}
	}
	
	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}

    /**
     * Assigns a fresh empty list on top of the one from the field initializer, so a new instance
     * starts with an empty, non-null list.
     */
    public Comments() {
        comments = new ArrayList<Comment>();
    }

    // Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes the count and then each Comment through its writeToParcel, without
        // class names. The error and additionalProperties are not written, so an instance read
        // back has only its comments.
        dest.writeTypedList(comments);
    }


    public Comments(Parcel source) {
        // readTypedList appends into the list created at the field declaration, using
        // Comment.CREATOR to rebuild each entry in the order it was written.
        source.readTypedList(this.comments, Comment.CREATOR);
    }

    /**
     * Android looks up this static CREATOR field to rebuild Comments objects from a Parcel.
     */
    public static final Creator<Comments> CREATOR = new Creator<Comments>() {
        @Override
        public Comments createFromParcel(Parcel source) {
            return new Comments(source);
        }

        @Override
        public Comments[] newArray(int size) {
            return new Comments[size];
        }
    };
}
