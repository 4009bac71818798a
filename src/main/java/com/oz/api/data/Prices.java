package com.oz.api.data;

import g.a.a.a.d.a_2;
import g.a.a.a.d.b_2;
import g.a.a.a.d.c_2;

import java.util.HashMap;
import java.util.Map;

/**
 * Only additionalProperties decides equality and the hash, so two empty instances are equal.
 */
public class Prices
{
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
		a_2 equalsBuilder = new a_2();
		equalsBuilder.c( this.additionalProperties, rhs.additionalProperties );
		return equalsBuilder.e();
	}

	/**
	 * Returns the live map; changes made through it alter equality and the hash.
	 */
	public Map<String, Object> getAdditionalProperties()
	{
		return this.additionalProperties;
	}

	@Override
	public int hashCode()
	{
		b_2 hashCodeBuilder = new b_2();
		hashCodeBuilder.c( this.additionalProperties );
		return hashCodeBuilder.e();
	}

	public void setAdditionalProperty(String name, Object value)
	{
		this.additionalProperties.put( name, value );
	}

	@Override
	public String toString()
	{
		return c_2.b( this );
	}
}
