/*
 * Turns a successful list response into Channel objects, or a failed one into an OZError, and
 * parcels the resulting list. parse reads a top-level "data" array. parsePortalChannels reads
 * "channels" or "bundles" inside a "data" object, depending on the type argument. Both hand each
 * element to Channel.parse with no unwrapping. Failures are recorded in error rather than thrown,
 * so the outcome has to be read from getError.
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

public class Channels extends OZPagination implements Parcelable {
    @SuppressWarnings("all")
    private static final String TAG = Channels.class.getSimpleName();

    /**
     * A single channel kept beside the list. Only setChannel sets it: neither parse method touches
     * it, and it is not parcelled or compared.
     */
    private Channel channel;
    /**
     * Starts empty, so it stays empty when a response has no "data", and the Parcel constructor
     * can fill it in place.
     */
    private ArrayList<Channel> channels = new ArrayList<>();	
	
	private Map<String, Object> additionalProperties = new HashMap<>();
	/**
	 * Stays null until a parse meets a non-success response or any exception.
	 */
	private OZError error;
    public static final Creator<Channels> CREATOR = new Creator<Channels>() {

        public Channels createFromParcel(Parcel parcel) {
            return new Channels(parcel);
        }

        public Channels[] newArray(int size) {
            return new Channels[size];
        }
        
    };
    
    public Channels() {
    	super();
		this.channels = new ArrayList<>();
	}

	/**
	 * Compares only channels and additionalProperties, ignoring channel, error and anything held
	 * by the superclass.
	 */
	@Override
	public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if ((other instanceof Channels) == false) {
            return false;
        } else {
            final Channels rhs = ((Channels) other);
            return new EqualsBuilder()
                    .append(this.channels, rhs.channels)
                    .append(this.additionalProperties, rhs.additionalProperties)
                    .isEquals();
        }
	}

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public Channel getChannel() {
        return this.channel;
    }

    public ArrayList<Channel> getChannels() {
		return this.channels;
	}

    public OZError getError() {
    	return error;
	}

	@Override
	public int hashCode() {
    	return new HashCodeBuilder()
    			.append(this.channels)
    			.append(this.additionalProperties)
    			.toHashCode();
	}

	/**
	 * For a success response, each item of the "data" array becomes a Channel. Channel.parse gets
	 * false because the items are already bare channel objects.
	 */
	public Channels parse(OZResponseData responseData) {
        try {
        	if(responseData.isSuccessResponse()) {
        		JSONObject jobj = responseData.getJsonData();
        		// isNull is true for an absent key or a JSON null, and in both cases the current
        		// list is left as it was.
        		if (!jobj.isNull("data")) {
	        		JSONArray jarr = jobj.getJSONArray("data");
	        		// The list is built locally and set only after every item parses. An exception
	        		// midway, such as a non-object item, therefore keeps the previous list.
	        		ArrayList<Channel> channels = new ArrayList<>();
	    	    	for(int i=0; i < jarr.length(); i++) {
	                	JSONObject _obj = jarr.getJSONObject(i);
	                	Channel channel = new Channel().parse(_obj, false);
	                	channels.add(channel);
	                }
	    	    	setChannels(channels);
        		}
        	} else {
        		setError(responseData);
        	}
        } catch(Exception e) {
            // An OZError created here has no status code or error code set, unlike one made by
            // setError.
            error = new OZError();
        }
		return this;
	}

    /**
     * type "SPORT" reads data.channels and type "TV" reads data.bundles. For example, "TV" with
     * both keys present yields only the bundles, each parsed as a Channel.
     */
    public Channels parsePortalChannels(OZResponseData responseData, String type) {
        try {
        	if(responseData.isSuccessResponse()) {
        		JSONObject jobj = responseData.getJsonData();
	    		if (!jobj.isNull("data")) {
                    JSONObject jdata = jobj.getJSONObject("data");
                    ArrayList<Channel> channels = new ArrayList<>();
                    // type is checked only after the key is found present, so a null type throws
                    // only when "channels" or "bundles" exists. The catch then records an empty
                    // OZError.
                    if(!jdata.isNull("channels") && type.equals("SPORT")) {
                        JSONArray jSportChannelArr = jdata.getJSONArray("channels");
                        for(int i=0; i < jSportChannelArr.length(); i++) {
                            JSONObject _obj = jSportChannelArr.getJSONObject(i);
                            Channel channel = new Channel().parse(_obj, false);
                            channels.add(channel);
                        }
                    }
                    if(!jdata.isNull("bundles") && type.equals("TV")) {
                        JSONArray jTVBundleArr = jdata.getJSONArray("bundles");
                        for(int i=0; i < jTVBundleArr.length(); i++) {
                            JSONObject _obj = jTVBundleArr.getJSONObject(i);
                            Channel channel = new Channel().parse(_obj, false);
                            channels.add(channel);
                        }
                    }
	    	    	// Runs even when type matches neither branch, which replaces the list with an
	    	    	// empty one.
	    	    	setChannels(channels);
        		}
        	} else {
        		setError(responseData);
        	}
        } catch(Exception e) {
            error = new OZError();
        }
		return this;	
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

	public void setChannels(ArrayList<Channel> channels) {
		this.channels = channels;
	}

	/**
	 * Takes the status code from the response, then tries to read the body as JSON. If the body
	 * cannot be parsed, the exception is swallowed and only the status code is set.
	 */
	public void setError(OZResponseData responseData) {
    	error = new OZError();
    	error.setStatusCode(responseData.getStatus().getCode());
    	String errorData = responseData.getStatus().getBody();
    	try {
			JSONObject jobj = new JSONObject(errorData);
            // optString gives "" when the body has no "code" key.
            error.setErrorCode(jobj.optString("code"));
		} catch (Exception e) {
		}
	}

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    /**
     * Only the channel list is written, so channel, error and additionalProperties do not survive
     * parcelling.
     */
    public void writeToParcel(Parcel dest, int i) {
    	dest.writeTypedList(this.channels);
    }

    public Channels(Parcel parcel) {
    	// readTypedList fills the list made by the field initialiser, rebuilding each element
    	// through Channel.CREATOR.
    	parcel.readTypedList(channels, Channel.CREATOR);
    }

    public int describeContents() {
        return 0;
    }
}
