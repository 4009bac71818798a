/*
 * Wraps one paged response whose items are CombinedVideoObject entries. parse converts each
 * element of a successful response's "data" array, and turns an unsuccessful response into an
 * OZError built from its status. The error field is the only sign that parse did not succeed,
 * because parse always returns this.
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

public class CombinedVideoObjects extends OZPagination {

    private static final String TAG = "CombinedVideoObjects";

    private OZError error;

    /**
     * Initialized empty so getObjects returns a list even when parse sets nothing.
     */
    private ArrayList<CombinedVideoObject> objects = new ArrayList<CombinedVideoObject>();

    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * Compares only the item list and additionalProperties; error plays no part.
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof CombinedVideoObjects)) {
            return false;
        }
        CombinedVideoObjects rhs = ((CombinedVideoObjects) other);
        EqualsBuilder equal = new EqualsBuilder();
        equal.append(this.objects, rhs.objects);
        equal.append(this.additionalProperties, rhs.additionalProperties);
        return equal.isEquals();
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public OZError getError() {
        return error;
    }

    public ArrayList<CombinedVideoObject> getObjects() {
        return objects;
    }


    @Override
    public int hashCode() {
        HashCodeBuilder hash = new HashCodeBuilder();
        hash.append(this.objects);
        hash.append(this.additionalProperties);
        return hash.toHashCode();
    }

    /**
     * On any exception the error is replaced with a bare OZError, and the item list keeps whatever
     * it held before the call.
     */
    public CombinedVideoObjects parse(OZResponseData responseData) {
        try {
            if (responseData.isSuccessResponse()) {
                JSONObject jsonData = responseData.getJsonData();
                // A missing or null "data" leaves both the list and the error untouched, even on a
                // successful response.
                if (!jsonData.isNull("data")) {
                    JSONArray jsonDataArray = jsonData.getJSONArray("data");
                    // The items are collected in a local list and assigned only after the loop
                    // finishes, so an exception partway through keeps the old list whole.
                    ArrayList<CombinedVideoObject> objects = new ArrayList<CombinedVideoObject>();
                    for (int i = 0; i < jsonDataArray.length(); i++) {
                        objects.add(new CombinedVideoObject().parse(jsonDataArray.getJSONObject(i), false));
                    }
                    setObjects(objects);
                }
            } else {
                setError(responseData);
            }
        } catch (Exception e) {
            error = new OZError();

        }
        return this;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    /**
     * Records the status code before reading the body, so a body that is not JSON still leaves a
     * usable status code with no error code.
     */
    public void setError(OZResponseData responseData) {
        error = new OZError();
        error.setStatusCode(responseData.getStatus().getCode());
        String body = responseData.getStatus().getBody();
        try {
            JSONObject bodyJson = new JSONObject(body);
            error.setErrorCode(bodyJson.optString("code"));
        } catch (Exception ignore) {
        }
    }

    public void setObjects(ArrayList<CombinedVideoObject> objects) {
        this.objects = objects;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
