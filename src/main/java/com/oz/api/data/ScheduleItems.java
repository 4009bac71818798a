/*
 * Builds a list of ScheduleItem objects from a response whose top-level "data" entry is an array,
 * or records an OZError when the response is not a success. Each array element goes to
 * ScheduleItem.parse with fromArray false, so the element itself holds the item fields. Equality
 * and hash codes use the item list and the additional properties, not the error.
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

public class ScheduleItems extends OZPagination
{
	private static final String				TAG						= "ScheduleItems";

	private OZError							err;

	/**
	 * Starts empty rather than null, so getScheduleItems returns an empty list when the response
	 * had no data or parsing failed, unless setScheduleItems has replaced it.
	 */
	private ArrayList<ScheduleItem>	scheduleItems			= new ArrayList<>();

	private Map<String, Object>				additionalProperties	= new HashMap<String, Object>();

	@Override
	public boolean equals(Object other)
	{
		if ( other == this )
		{
			return true;
		}
		if ( !(other instanceof ScheduleItems) )
		{
			return false;
		}
		ScheduleItems rhs = ((ScheduleItems) other);
		EqualsBuilder equalsBuilder = new EqualsBuilder();
		equalsBuilder.append( this.scheduleItems, rhs.scheduleItems );
		equalsBuilder.append( this.additionalProperties, rhs.additionalProperties );
		return equalsBuilder.isEquals();
	}

	public Map<String, Object> getAdditionalProperties()
	{
		return this.additionalProperties;
	}

	public OZError getError()
	{
		return err;
	}

	public ArrayList<ScheduleItem> getScheduleItems()
	{
		return scheduleItems;
	}

	@Override
	public int hashCode()
	{
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder();
		hashCodeBuilder.append( this.scheduleItems );
		hashCodeBuilder.append( this.additionalProperties );
		return hashCodeBuilder.toHashCode();
	}

	public ScheduleItems parse(OZResponseData data)
	{
		try
		{
			if ( data.isSuccessResponse() )
			{
				JSONArray items;
				JSONObject jsonData;
				JSONObject obj;
				ArrayList<ScheduleItem> itemList;

				jsonData = data.getJsonData();
				itemList = new ArrayList<>();
				// isNull is true for a missing key as well as for a JSON null, and in both cases
				// the list is left as it was.
				if ( !jsonData.isNull( "data" ) )
				{
					items = jsonData.getJSONArray( "data" );
					for ( int i = 0; i < items.length(); i++ )
					{
						obj = items.getJSONObject( i );
						itemList.add( new ScheduleItem().parse( obj, false ) );
					}
					// Set only after the whole loop finishes, so an element that throws discards
					// every item read before it.
					setScheduleItems( itemList );
				}
			}
			else
			{
				setError( data );
			}
		}
		catch ( Exception ex )
		{
			err = new OZError();
		}
		return this;
	}

	public void setAdditionalProperty(String name, Object value)
	{
		this.additionalProperties.put( name, value );
	}

	public void setError(OZResponseData data)
	{
		err = new OZError();
		err.setStatusCode( data.getStatus().getCode() );
		// The status body is read as JSON to get the error code
		String errorJsonString = data.getStatus().getBody();
		try
		{
			// If the body is not valid JSON, the error keeps only its status code and the parse
			// failure is ignored.
			JSONObject errorJson = new JSONObject( errorJsonString );
			err.setErrorCode( errorJson.optString( "code" ) );
		}
		catch ( Exception ex )
		{
		}
	}

	public void setScheduleItems(ArrayList<ScheduleItem> scheduleItems)
	{
		this.scheduleItems = scheduleItems;
	}

	@Override
	public String toString()
	{
		return ToStringBuilder.reflectionToString( this );
	}
}
