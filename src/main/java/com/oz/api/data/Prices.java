/*
 * Wraps nothing but a map of named values; equals, hashCode and toString all work on that map
 * alone, so two instances with the same entries compare equal.
 */
package com.oz.api.data;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

import java.util.HashMap;
import java.util.Map;

public class Prices
{
	/**
	 * Filled one entry at a time by setAdditionalProperty, where a repeated name overwrites the
	 * earlier value; the getter returns this same map, not a copy.
	 */
	private Map<String, Object>	additionalProperties	= new HashMap<String, Object>();

	@Override
	public boolean equals(Object other)
	{
		if ( other == this )
		{
			return true;
		}
		if ( !(other instanceof Prices) )
		{
			return false;
		}
		Prices rhs = ((Prices) other);
		EqualsBuilder equalsBuilder = new EqualsBuilder();
		equalsBuilder.append( this.additionalProperties, rhs.additionalProperties );
		return equalsBuilder.isEquals();
	}

	public Map<String, Object> getAdditionalProperties()
	{
		return this.additionalProperties;
	}

	@Override
	public int hashCode()
	{
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder();
		hashCodeBuilder.append( this.additionalProperties );
		return hashCodeBuilder.toHashCode();
	}

	public void setAdditionalProperty(String name, Object value)
	{
		this.additionalProperties.put( name, value );
	}

	@Override
	public String toString()
	{
		return ToStringBuilder.reflectionToString( this );
	}
}
