/*
 * Turns a backend response that holds a page of slots into a list of Slot objects, or into an
 * OZError when the response failed. parse reads the body's "data" object and the "data" array
 * inside it, parsing each element with Slot.parse. setError takes the status code and a JSON
 * "code" from the body of a failed response.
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

public class Slots extends OZPagination {


    private static final String TAG = "Slots";
    /**
     * Stays null after a successful parse; it is set by setError or by any exception in parse.
     */
    private OZError error;

    private ArrayList<Slot> slots = new ArrayList<Slot>();
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof Slots) == false) {
            return false;
        }
        // Only slots and additionalProperties are compared, so error and whatever OZPagination
        // holds are ignored.
        Slots rhs = ((Slots) other);
        EqualsBuilder comparison = new EqualsBuilder();
        comparison.append(this.slots, rhs.slots);
        comparison.append(this.additionalProperties, rhs.additionalProperties);
        return comparison.isEquals();
    }

    /**
     *
     * @return
     *     The additionalProperties
     */
    public Map<String, Object> getAdditionalProperties() {
        return additionalProperties;
    }

    public OZError getError() {
        return error;
    }

    /**
     *
     * @return
     *     The slots
     */
    public ArrayList<Slot> getSlots() {
        return slots;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hash = new HashCodeBuilder();
        hash.append(this.slots);
        hash.append(this.additionalProperties);
        return hash.toHashCode();
    }

    /**
     * Fills this instance and returns it. It expects a body shaped as {"data": {"data": [ ... ]}},
     * where each array element is one slot record.
     */
    public Slots parse(OZResponseData backendResponse) {
        try {
            if (backendResponse.isSuccessResponse()) {
                JSONObject full = backendResponse.getJsonData();
                if (full.isNull("data") == false) {
                    JSONObject data = (JSONObject) full.get("data");
                    JSONArray slotsJsonArr = data.getJSONArray("data");
                    ArrayList<Slot> parsedSlots = new ArrayList<>();
                    for (int i = 0; i < slotsJsonArr.length(); i++) {
                        JSONObject jsonObject = slotsJsonArr.getJSONObject(i);
                        parsedSlots.add(new Slot().parse(jsonObject, false));
                    }
                    // The list is stored only after every element has parsed, so an exception in
                    // the middle of the loop keeps the previous slots list rather than a partial
                    // one.
                    setSlots(parsedSlots);
                }
            } else {
                setError(backendResponse);
            }
        } catch (Exception e) {
            // Any exception, including a missing inner array, replaces error with a bare OZError
            // that carries no status or code.
            error = new OZError();
        }
        return this;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    /**
     * The status code is set first, so it survives even if the body is not JSON. The "code" field
     * comes next, and optString turns it into an empty string when it is absent.
     */
    public void setError(OZResponseData backendResponse) {
        error = new OZError();
        error.setStatusCode(backendResponse.getStatus().getCode());
        String errorResponse = backendResponse.getStatus().getBody();
        try{
            JSONObject json = new JSONObject(errorResponse);
            error.setErrorCode(json.optString("code"));
        }catch(Exception e){
        }
    }

    /**
     *
     * @param slots
     *     The slots
     */
    public void setSlots(ArrayList<Slot> slots) {
        this.slots = slots;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
