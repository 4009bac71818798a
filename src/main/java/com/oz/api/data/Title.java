/*
 * Carries a title in two forms, plain text and markdown, read from JSON by parse and passed
 * between Android components as a Parcelable. equals and hashCode both use the two strings, and
 * the Parcel methods write and read them in the same order.
 */
package com.oz.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.oz.api.util.OZUtil;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import org.json.JSONObject;

public class Title extends OZObject2 implements Parcelable {

    private static final String TAG = Title.class.getSimpleName();
    private String plain;

    private String markdown;

    public Title() {
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof Title) == false) {
            return false;
        }
        Title rhs = ((Title) other);
        EqualsBuilder comparison = new EqualsBuilder();
        comparison.append(this.plain, rhs.plain);
        comparison.append(this.markdown, rhs.markdown);
        return comparison.isEquals();
    }

    /**
     *
     * @return
     *     The markdown
     */
    public String getMarkdown() {
        return markdown;
    }

    /**
     *
     * @return
     *     The plain
     */
    public String getPlain() {
        return plain;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hash = new HashCodeBuilder();
        hash.append(this.plain);
        hash.append(this.markdown);
        return hash.toHashCode();
    }

    /**
     * Fills this instance in place and returns it. Any exception is swallowed, which leaves
     * whatever was set before the exception.
     */
    public Title parse(JSONObject json) {
        try {
            setPlain(OZUtil.jsonNullableOptString(json, "plain"));
            setMarkdown(OZUtil.jsonNullableOptString(json, "markdown"));
        } catch (Exception e) {
        }
        return this;
    }

    /**
     *
     * @param markdown
     *     The markdown
     */
    public void setMarkdown(String markdown) {
        this.markdown = markdown;
    }

    /**
     *
     * @param plain
     *     The plain
     */
    public void setPlain(String plain) {
        this.plain = plain;
    }

    @Override
    public String toString() {

        // For plain "Hi" and markdown "**Hi**" this gives Title{plain='Hi', markdown='**Hi**'}; a
        // null field prints as null.
        return new StringBuilder("Title{plain='")
                .append(plain)
                .append('\'')
                .append(", markdown='")
                .append(markdown).append('\'').append('}').toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // plain must be written before markdown because Title(Parcel) reads them in that order.
        dest.writeString(plain);
        dest.writeString(markdown);
    }

    public Title(Parcel in) {
        this.plain = in.readString();
        this.markdown = in.readString();
    }

    /**
     * Android finds this static field by name to rebuild Titles from a Parcel.
     */
    public static final Creator<Title> CREATOR = new Creator<Title>() {
        @Override
        public Title createFromParcel(Parcel source) {
            return new Title(source);
        }

        @Override
        public Title[] newArray(int size) {
            return new Title[size];
        }
    };
}
