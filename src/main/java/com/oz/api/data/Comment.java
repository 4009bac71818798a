/*
 * Holds one comment record from the API's JSON and carries it between Android components as a
 * Parcelable. parse reads the comment's ids, message, title and dates, and builds the included
 * user with User.parse. writeToParcel and the Parcel constructor move the user, title, message,
 * ids and dates in the same fixed order, with -1 standing for a null date. equals and hashCode
 * share the same eleven fields, and additionalProperties holds extra values set from outside.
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

public class Comment extends OZObject2 implements Parcelable {
	
	private static final String TAG = Post.class.getSimpleName();
	
	private User user;

	private String title;
	
	private String message;

    private String id;

    private Date createdAt;

    private Date updatedAt;

    private Date deletedAt;

    private String postId;

    private String momentId;

    private String userId;
	
	/**
	 * Only setLikes replaces this list; parse and the Parcel methods do not read or write it, and
	 * it takes no part in equals or hashCode.
	 */
	private ArrayList<String> likes = new ArrayList<String>();
	
	/**
	 * Filled only through setAdditionalProperty and included in equality and hashing.
	 */
	private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * Builds the user only when "user" holds a JSON object, and gives null otherwise. The nested
     * object is passed unwrapped (false) with null as the third argument.
     */
    private User parseIncludedUser(JSONObject jsonData) {
        return jsonData.optJSONObject("user") != null ? new User().parse(jsonData.optJSONObject("user"), false, null) : null;
    }
	
	/**
	 * The user is compared with User.equals, so two comments by equal users with the same ids,
	 * text and dates are equal. Any field added here must also be appended in hashCode.
	 */
	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof Comment)) {
			return false;
		}
		Comment rhs = ((Comment) other);
		EqualsBuilder equal = new EqualsBuilder();
        equal.append(this.user, rhs.user);
        equal.append(this.title, rhs.title);
        equal.append(this.message, rhs.message);
        equal.append(this.id, rhs.id);
        equal.append(this.createdAt, rhs.createdAt);
        equal.append(this.updatedAt, rhs.updatedAt);
        equal.append(this.deletedAt, rhs.deletedAt);
        equal.append(this.momentId, rhs.momentId);
        equal.append(this.postId, rhs.postId);
        equal.append(this.userId, rhs.userId);
        equal.append(this.additionalProperties, rhs.additionalProperties);
		return equal.isEquals();
	}
	
	public Map<String, Object> getAdditionalProperties() {
		return this.additionalProperties;
	}

	public Date getCreatedAt() {
		return this.createdAt;
	}

	public Date getDeletedAt() {
		return this.deletedAt;
	}
	
	public String getId() {
		return this.id;
	}
	
	public  ArrayList<String> getLikes() {
		return likes;
	}
	
	public String getMessage() {
		return this.message;
	}

    public String getMomentId() {
        return this.momentId;
    }
	
	public String getTitle() {
		return this.title;
	}
	
	public Date getUpdatedAt() {
		return this.updatedAt;
	}
	
	public User getUser() {
		return this.user;
	}

    public String getUserId() {
        return userId;
    }

    /**
     * Appends the same eleven fields that equals compares, keeping equal comments' hashes equal.
     */
    @Override
	public int hashCode() {
		HashCodeBuilder hash = new HashCodeBuilder();
        hash.append(this.user);
        hash.append(this.title);
        hash.append(this.message);
        hash.append(this.id);
        hash.append(this.createdAt);
        hash.append(this.updatedAt);
        hash.append(this.deletedAt);
        hash.append(this.momentId);
        hash.append(this.postId);
        hash.append(this.userId);
        hash.append(this.additionalProperties);
		return hash.toHashCode();
	}

    /**
     * Fills this object in place and returns it. With decodeJsonData true the fields come from
     * jsonData's "data" object; a missing or non-object "data" throws before any field is set. An
     * exception at any step skips the remaining setters, and the catch leaves earlier assignments
     * in place.
     */
    public Comment parse(JSONObject jsonData, boolean decodeJsonData) {
        try {
            jsonData = decodeJsonData ? (JSONObject) jsonData.get("data") : jsonData;
            setId(OZUtil.jsonNullableOptString(jsonData, "id"));
            setMessage(OZUtil.jsonNullableOptString(jsonData, "message"));
            setMomentId(OZUtil.jsonNullableOptString(jsonData, "momentId"));
            setUserId(OZUtil.jsonNullableOptString(jsonData, "userId"));
            // Each date is read as a string through jsonNullableOptString and then converted by
            // OZDateUtil.parseDate.
            setCreatedAt(OZDateUtil.parseDate(OZUtil.jsonNullableOptString(jsonData, "createdAt")));
            setUpdatedAt(OZDateUtil.parseDate(OZUtil.jsonNullableOptString(jsonData, "updatedAt")));
            setDeletedAt(OZDateUtil.parseDate(OZUtil.jsonNullableOptString(jsonData, "deletedAt")));
            setTitle(OZUtil.jsonNullableOptString(jsonData, "title"));
            // The user is set last, so a failure in any earlier step leaves it unchanged.
            setUser(parseIncludedUser(jsonData));
        } catch (Exception e) {

        }
        return this;
    }

	public void setAdditionalProperty(String name, Object value) {
		this.additionalProperties.put(name, value);
	}
	
	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}
	
	public void setDeletedAt(Date deletedAt) {
		this.deletedAt = deletedAt;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public void setLikes(ArrayList<String> likes) {
		this.likes = likes;
	}

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMomentId(String momentId) {
        this.momentId = momentId;
    }

    public void setTitle(String title) {
        this.title = title;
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

    @Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}

    // Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel values carry no names, so this order must match Comment(Parcel) line for line; a
        // missing or extra write shifts every value read after it.
        dest.writeValue(user);
        dest.writeString(title);
        dest.writeString(message);
        dest.writeString(id);
        // -1 stands for a null date. For example, a null updatedAt becomes -1 and readDate turns
        // it back into null, while 1700000000000 round-trips to the same Date.
        dest.writeLong(createdAt != null ? createdAt.getTime() : -1);
        dest.writeLong(updatedAt != null ? updatedAt.getTime() : -1);
        dest.writeLong(deletedAt != null ? deletedAt.getTime() : -1);
        dest.writeString(momentId);
        dest.writeString(postId);
        dest.writeString(userId);
    }


    /**
     * Plain constructor used before parse; fields stay null until set.
     */
    public Comment() {}

    /**
     * Reverses the writeToParcel encoding: -1 gives null and any other value gives a Date at that
     * millisecond.
     */
    private static Date readDate(Parcel source) {
        long time = source.readLong();
        return time != -1 ? new Date(time) : null;
    }

    /**
     * Reads values in exactly the order writeToParcel wrote them. The User class loader lets
     * readValue instantiate the stored user.
     */
    public Comment(Parcel source) {
        this.user = (User) source.readValue(User.class.getClassLoader());
        this.title = source.readString();
        this.message = source.readString();
        this.id = source.readString();
        this.createdAt = readDate(source);
        this.updatedAt = readDate(source);
        this.deletedAt = readDate(source);
        this.momentId = source.readString();
        this.postId = source.readString();
        this.userId = source.readString();
    }

    /**
     * Android finds this static field by the name CREATOR; Comments.readTypedList also uses it to
     * rebuild each comment.
     */
    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel source) {
            return new Comment(source);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };
}
