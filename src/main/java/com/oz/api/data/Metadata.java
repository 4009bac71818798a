/*
 * Holds one text, the description, read from the "metadata" object. equals and hashCode compare
 * only that text, so two Metadata with the same description, or both with none, are equal.
 */
package com.oz.api.data;

import com.oz.api.util.OZUtil;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The "metadata" object of a video or collection.
 */
public class Metadata implements Serializable {

    private String description;

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof Metadata)) {
            return false;
        }
        return new EqualsBuilder().append(this.description, ((Metadata) other).description).isEquals();
    }

    public String getDescription() {
        return description;
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(this.description).toHashCode();
    }

    public Metadata parse(JSONObject metadata) {
        try {
            // An absent key or JSON null gives null, but "" stays "". A null argument throws here
            // and is caught, leaving description unchanged.
            description = OZUtil.jsonNullableOptString(metadata, "description");
        } catch (Exception e) {
        }
        return this;
    }
}
