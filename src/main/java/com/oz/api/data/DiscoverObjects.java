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

/**
 * A list of DiscoverObject entries built from one API response. Equality and hashing use the list
 * and the additional properties, while parceling carries the list alone.
 */
public class DiscoverObjects extends OZPagination implements Parcelable
{
    private static final String TAG = DiscoverObjects.class.getSimpleName();
    private OZError error;
    private ArrayList<DiscoverObject> objects = new ArrayList<>();

    // for all unmapped, unknown attributes
    private Map<String, Object> additionalProperties = new HashMap<>();

    public DiscoverObjects()
    {
        objects = new ArrayList<>();
    }

    @Override
    public boolean equals(Object other)
    {
        if (other == this)
        {
            return true;
        }
        if ((other instanceof DiscoverObjects) == false)
        {
            return false;
        }
        DiscoverObjects rhs = ((DiscoverObjects) other);
        // The fields compared here must match the ones fed to hashCode, so that equal instances
        // hash alike.
        EqualsBuilder eqh = new EqualsBuilder();
        eqh.append(this.objects, rhs.objects);
        eqh.append(this.additionalProperties, rhs.additionalProperties);
        return eqh.isEquals();
    }

    public Map<String, Object> getAdditionalProperties()
    {
        return this.additionalProperties;
    }

    /**
     * Get error for this object, if any.
     *
     * @return OZError instance or null
     */
    public OZError getError()
    {
        return error;
    }

    /**
     * Get API response data.
     *
     * @return response data
     */
    public ArrayList<DiscoverObject> getObjects()
    {
        return objects;
    }

    @Override
    public int hashCode()
    {
        HashCodeBuilder hlpHash = new HashCodeBuilder();
        hlpHash.append(objects);
        hlpHash.append(additionalProperties);
        return hlpHash.toHashCode();
    }

    /**
     * On success the list is replaced only when "data" is present and not null. The new list is
     * swapped in after every entry has parsed, so an exception on any entry leaves the previous
     * list in place. On a failed response only the error is set. Returns this either way.
     */
    public DiscoverObjects parse(OZResponseData response)
    {
        try
        {
            if (response.isSuccessResponse())
            {
                JSONObject dataObj = response.getJsonData();

                if (!dataObj.isNull("data"))
                {
                    JSONArray responseDataArray = dataObj.getJSONArray("data");

                    ArrayList<DiscoverObject> objects = new ArrayList<>();

                    for (int i = 0; i < responseDataArray.length(); i++)
                    {
                        JSONObject dataObject = responseDataArray.getJSONObject(i);
                        // parse all DiscoverObject entries from response
                        objects.add(new DiscoverObject().parse(dataObject, false));
                    }

                    this.setObjects(objects);
                }
            }
            else
            {
                setError(response);
            }
        }
        catch (Exception ex)
        {
            setError(response);
        }

        return this;
    }

    /**
     * all unmapped, unknown attributes will be added to a map collection list
     *
     * @param name
     * @param value
     */
    public void setAdditionalProperty(String name, Object value)
    {
        this.additionalProperties.put(name, value);
    }

    /**
     * Set error for this object, if any.
     *
     * @param response
     */
    public void setError(OZResponseData response)
    {
        // Each call replaces any earlier error. If the body is not a JSON object, the
        // error keeps the status code and gets no error code.
        error = new OZError();
        error.setStatusCode(response.getStatus().getCode());

        String resp = response.getStatus().getBody();
        try
        {
            JSONObject jsonObject = new JSONObject(resp);
            error.setErrorCode(jsonObject.optString("code"));
        }
        catch(Exception e) {}
    }

    /**
     * Set API response data.
     *
     * @param objects
     */
    public void setObjects(ArrayList<DiscoverObject> objects)
    {
        this.objects = objects;
    }

    @Override
    public String toString()
    {
        return ToStringBuilder.reflectionToString(this);
    }

    /**
     * write Data object to Parcel
     *
     * @param parcel - parcelable data stream
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        // Must mirror the Parcel constructor, which reads back only this list.
        parcel.writeTypedList(this.objects);
    }

    // ******** Static Factory Methods DiscoverObjects writing out an array of the custom class:

    // CREATOR static final class to read the Parcelable stream & generate new DiscoverObjects instances
    public static final Parcelable.Creator<DiscoverObjects> CREATOR = new Parcelable.Creator<DiscoverObjects>() {
        public DiscoverObjects createFromParcel(Parcel in) {
            return new DiscoverObjects(in);
        }

        public DiscoverObjects[] newArray(int size) {
            return new DiscoverObjects[size];
        }
    };


    /**
     * DiscoverObjects constructor that reads each individual parcel stream into a DiscoverObject
     *
     * @param parcel
     */
    public DiscoverObjects(Parcel parcel)
    {
        // readTypedList fills an existing list, and the field initializer creates it before this
        // body runs.
        parcel.readTypedList(this.objects, DiscoverObject.CREATOR);
    }

    /**
     * Describe special objects in the parcel stream.
     *
     * @return - 0, no special objects
     */
    @Override
    public int describeContents()
    {
        return 0;
    }


}
