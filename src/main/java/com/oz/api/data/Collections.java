/*
 * Turns one paged list response into Collection objects. On a successful response parse maps each
 * element of the "data" array through Collection.parse. On an unsuccessful response it builds an
 * OZError from the response status instead. Callers read getError after parse to tell the outcomes
 * apart.
 */
package com.oz.api.data;

import com.oz.api.OZResponseData;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Collections extends OZPagination {

    private static final String TAG = "Collections";

    private OZError error;

    /**
     * Starts empty, so a parse that never reaches setCollections leaves an empty list rather than
     * null.
     */
    private ArrayList<Collection> collections = new ArrayList<Collection>();

    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * Only the list and additionalProperties decide equality; the error is not compared.
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof Collections)) {
            return false;
        }
        Collections rhs = ((Collections) other);
        EqualsBuilder equal = new EqualsBuilder();
        equal.append(this.collections, rhs.collections);
        equal.append(this.additionalProperties, rhs.additionalProperties);
        return equal.isEquals();
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public ArrayList<Collection> getCollections() {
        return collections;
    }

    public OZError getError() {
        return error;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hash = new HashCodeBuilder();
        hash.append(this.collections);
        hash.append(this.additionalProperties);
        return hash.toHashCode();
    }

    /**
     * Returns this in every case. Any exception sets the error and leaves the list as it was.
     */
    public Collections parse(OZResponseData responseData) {
        try {
            if (responseData.isSuccessResponse()) {
                JSONObject jsonData = responseData.getJsonData();
                // isNull is true both for a missing key and for a JSON null, and in either case
                // the list and the error stay as they were.
                if (!jsonData.isNull("data")) {
                    JSONArray jsonDataArray = jsonData.getJSONArray("data");
                    // Built in a local list and swapped in only after every element is read.
                    // Collection.parse handles its own exceptions, so a malformed element gives a
                    // partly filled Collection rather than stopping the loop; getJSONObject(i)
                    // still throws when an element is not an object.
                    ArrayList<Collection> collections = new ArrayList<Collection>();
                    for (int i = 0; i < jsonDataArray.length(); i++) {
                        collections.add(new Collection().parse(jsonDataArray.getJSONObject(i), false));
                    }
                    setCollections(collections);
                }
            } else {
                setError(responseData);
            }
        } catch (Exception e) {
            // This error carries no status code or error code, which separates a parsing failure
            // from a server error built by setError.
            error = new OZError();

        }
        return this;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public void setCollections(ArrayList<Collection> collections) {
        this.collections = collections;
    }

    /**
     * Always replaces the previous error. The status code is set first, so it is kept even when
     * the body is not JSON.
     */
    public void setError(OZResponseData responseData) {
        error = new OZError();
        error.setStatusCode(responseData.getStatus().getCode());
        String body = responseData.getStatus().getBody();
        try {
            JSONObject bodyJson = new JSONObject(body);
            // A body that is null or not JSON makes the JSONObject constructor throw, and the
            // catch leaves the error code unset.
            error.setErrorCode(bodyJson.optString("code"));
        } catch (Exception ignore) {
        }
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
