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
 * A list of FeedObject entries filled by one of three parsers, each tagging entries with the
 * section they came from. Equality and hashing use the list and the additional properties, while
 * parceling carries the list alone.
 */
public class FeedObjects extends OZPagination implements Parcelable
    {
        private static final String TAG = FeedObjects.class.getSimpleName();
        private OZError error;
        private ArrayList<FeedObject> objects = new ArrayList<>();
    
        // for all unmapped, unknown attributes
        private Map<String, Object> additionalProperties = new HashMap<>();

        public FeedObjects()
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
            if ((other instanceof FeedObjects) == false)
            {
                return false;
            }
            FeedObjects rhs = ((FeedObjects) other);
            // The fields compared here must match the ones fed to hashCode, so that equal
            // instances hash alike.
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
        public ArrayList<FeedObject> getObjects()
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
         * On success the list is replaced only when "data" is present and not null. The new list
         * is swapped in after every entry has parsed, so an exception on any entry leaves the
         * previous list in place. On a failed response only the error is set.
         */
        public FeedObjects parse(OZResponseData response)
        {
            try
            {
                if (response.isSuccessResponse())
                {
                    JSONObject dataObj = response.getJsonData();

                    if (!dataObj.isNull("data"))
                    {
                        JSONArray responseDataArray = dataObj.getJSONArray("data");

                        ArrayList<FeedObject> objects = new ArrayList<>();

                        for (int i = 0; i < responseDataArray.length(); i++)
                        {
                            JSONObject dataObject = responseDataArray.getJSONObject(i);
                            // parse all FeedObject entries from response
                            objects.add(new FeedObject().parse(dataObject, false));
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
                error = new OZError();
            }

            return this;
        }

        /**
         * Reads "data" as an array of posts, each parsed with the "new-post" tag. An empty array
         * still replaces the list with an empty one. If "data" cannot be read as an array, the
         * exception is caught, the list stays as it was and the error is set.
         */
        public FeedObjects parsePostsAsFeedObjects(OZResponseData response)
        {
            try
            {
                if (response.isSuccessResponse())
                {
                    JSONObject dataObj = response.getJsonData();
                    JSONArray dataArray = dataObj.getJSONArray("data");

                    ArrayList<FeedObject> feedObjects = new ArrayList<FeedObject>();

                    if (!dataObj.isNull("data"))
                    {
                        for (int i = 0; i < dataArray.length(); i++)
                        {
                            // A non-object element throws on the cast, and the outer catch then
                            // keeps the previous list.
                            JSONObject currentObj = (JSONObject) dataArray.get(i);
                            feedObjects.add(new FeedObject().parseV2(currentObj, "new-post"));
                        }
                    }

                    this.setObjects(feedObjects);
                }
                else
                {
                    setError(response);
                }
            }
            catch (Exception ex)
            {
                error = new OZError();
            }

            return this;
        }

        /**
         * When isMoment is true, "data" is an array of moments tagged "new-moment". Otherwise
         * "data" is an object whose four arrays are flattened in the order nowPlaying, upcoming,
         * recentVideos, latestPosts, each with its own tag. For example, sections of 1, 2, 0 and 3
         * items give six entries, with the two upcoming ones at indexes 1 and 2. A null isMoment
         * throws on unboxing and, like any failure, leaves the list unchanged.
         */
        public FeedObjects parseV2(OZResponseData response, Boolean isMoment)
        {
            try
            {
                if (response.isSuccessResponse())
                {
                    JSONObject dataObj = response.getJsonData();
                    if (!dataObj.isNull("data"))
                    {
                        ArrayList<FeedObject> objects = new ArrayList<>();
                        if (isMoment) {
                            JSONArray data = dataObj.getJSONArray("data");
                            for (int index = 0; index < data.length(); index++) {
                                JSONObject currentObj = (JSONObject) data.get(index);
                                objects.add(new FeedObject().parseV2(currentObj, "new-moment"));
                            }
                        } else {
                            JSONObject data = dataObj.getJSONObject("data");
                            // All four arrays must be present. getJSONArray throws on a missing
                            // one before any entry is added, so the previous list is kept.
                            JSONArray nowPlaying = data.getJSONArray("nowPlaying");
                            JSONArray upcoming = data.getJSONArray("upcoming");
                            JSONArray recentVideos = data.getJSONArray("recentVideos");
                            JSONArray latestPosts = data.getJSONArray("latestPosts");

                            for (int index = 0; index < nowPlaying.length(); index++) {
                                JSONObject currentObj = (JSONObject) nowPlaying.get(index);

                                objects.add(new FeedObject().parseV2(currentObj, "now-playing-linear"));
                            }
                            for (int index = 0; index < upcoming.length(); index++) {
                                JSONObject currentObj = (JSONObject) upcoming.get(index);

                                objects.add(new FeedObject().parseV2(currentObj, "new-live"));
                            }
                            for (int index = 0; index < recentVideos.length(); index++) {
                                JSONObject currentObj = (JSONObject) recentVideos.get(index);

                                objects.add(new FeedObject().parseV2(currentObj, "new-video"));
                            }

                            for (int index = 0; index < latestPosts.length(); index++) {
                                JSONObject currentObj = (JSONObject) latestPosts.get(index);

                                objects.add(new FeedObject().parseV2(currentObj, "new-post"));
                            }
                        }

                        // The old list is replaced only after every section has parsed.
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
                error = new OZError();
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
            // Each call replaces any earlier error. If the body is not a JSON object,
            // the error keeps the status code and gets no error code.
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
        public void setObjects(ArrayList<FeedObject> objects)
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
    
    // ******** Static Factory Methods FeedObjects writing out an array of the custom class:

    // CREATOR static final class to read the Parcelable stream & generate new FeedObjects instances
    public static final Parcelable.Creator<FeedObjects> CREATOR = new Parcelable.Creator<FeedObjects>() {
        public FeedObjects createFromParcel(Parcel in) {
            return new FeedObjects(in);
        }
    
        public FeedObjects[] newArray(int size) {
            return new FeedObjects[size];
        }
    };


    /**
     * FeedObjects constructor that reads each individual parcel stream into a FeedObject
     *
     * @param parcel
     */
    public FeedObjects(Parcel parcel)
    {
        // readTypedList fills an existing list, and the field initializer creates it before this
        // body runs.
        parcel.readTypedList(this.objects, FeedObject.CREATOR);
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
