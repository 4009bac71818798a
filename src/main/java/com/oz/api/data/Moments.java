/*
 * Holds one page of moments read from an API response, or an error record when the request failed.
 * A caller creates an empty instance and calls parse, which either fills the list from the
 * response's "data" array or fills the error from the response status. Equality and hashing look
 * only at the list and the extra-properties map, and the Parcel form carries only the list.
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

public class Moments extends OZPagination implements Parcelable{

    private static final String TAG = Moments.class.getSimpleName();

    /**
     * The Parcel constructor does not run the no-arg constructor, so this initializer is what
     * gives readTypedList an existing list to fill.
     */
    private ArrayList<Moment> moments = new ArrayList<>();

    /**
     * Stays null after a successful parse. setError fills it on a failed response, and parse
     * replaces it with a blank error when an exception is thrown.
     */
    private OZError error;

    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public  Moments(){
        moments = new ArrayList<>();
    }

    public ArrayList<Moment> getMoments() {
        return moments;
    }

    public void setMoments(ArrayList<Moment> moments) {
        this.moments = moments;
    }


    public OZError getError() {
        return error;
    }

    /**
     * The status code is copied first, so it is kept even when the body is not JSON. A body that
     * fails to parse leaves the error code unset, because the exception is swallowed.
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
     * and this same instance is always returned.
     */
    public Moments parse(OZResponseData response){
        try {
            if(response.isSuccessResponse()){
                JSONObject responseData = response.getJsonData();
                if(!responseData.isNull("data")) {
                    JSONArray momentsArray = responseData.getJSONArray("data");
                    // The list is built locally and assigned only after every element has parsed,
                    // so an exception part way through keeps the previous list.
                    ArrayList<Moment> moments = new ArrayList<>();
                    for (int i = 0; i < momentsArray.length(); i++) {
                        moments.add(new Moment().parse(momentsArray.getJSONObject(i), false));
                    }
                    setMoments(moments);
                }
            }else {
                setError(response);
            }
        }catch (Exception ex){
            // This blank error has neither a status code nor an error code. A "data" value that is
            // present but is not an array ends up here.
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
        hb.append(moments);
        hb.append(additionalProperties);
        return hb.toHashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof Moments)) {
            return false;
        }
        Moments rhs = ((Moments) other);
        EqualsBuilder eb = new EqualsBuilder();
        eb.append(this.moments, rhs.moments);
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
        // Only the moment list is written. The error and the additional properties are not
        // written, and the Parcel constructor must read back exactly this sequence.
        dest.writeTypedList(moments);
    }

    public static final Creator<Moments> CREATOR = new Creator<Moments>() {
        @Override
        public Moments createFromParcel(Parcel in) {
            return new Moments(in);
        }

        @Override
        public Moments[] newArray(int size) {
            return new Moments[size];
        }
    };

    public Moments(Parcel in) {
        in.readTypedList(moments, Moment.CREATOR);
    }
}
