/*
 * Holds one price, made of an amount, a currency code, a currency symbol and nested Plans, read
 * from a JSON object by parse. parse fills the fields through the setters and returns the same
 * instance. Equality and hash codes are built from those four typed fields only, so entries in the
 * additional-properties map never affect them; toString reflects over every field.
 */
package com.oz.api.data;

import com.oz.api.util.OZUtil;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Price extends OZObject2
{
	private static final String	TAG	= Price.class.getSimpleName();

	/**
	 * The amount associated with the price
	 */
	private Double				amount;

	/**
	 * The currency code
	 */
	private String				currency;

	/**
	 * The symbol of the currency
	 */
	private String				symbol;

	/**
	 * Plans
	 */
	private Plans       plans;
	/**
	 * Free-form extra values keyed by name; the getter returns this same map, so callers can
	 * change it directly.
	 */
	private Map<String, Object> additionalProperties = new HashMap<String, Object>();

	@Override
	public boolean equals(Object other)
	{
		if ( other == this )
		{
			return true;
		}
		if ( !(other instanceof Price) )
		{
			return false;
		}
		Price rhs = ((Price) other);
		EqualsBuilder equalsBuilder = new EqualsBuilder();
		equalsBuilder.append( this.amount, rhs.amount );
		equalsBuilder.append( this.currency, rhs.currency );
		equalsBuilder.append( this.symbol, rhs.symbol );
		equalsBuilder.append( this.plans, rhs.plans );
		return equalsBuilder.isEquals();
	}

	public Map<String, Object> getAdditionalProperties()
	{
		return this.additionalProperties;
	}

	/**
	 * The amount associated with the price
	 * 
	 */
	public Double getAmount()
	{
		return amount;
	}

	/**
	 * The currency code
	 * 
	 */
	public String getCurrency()
	{
		return currency;
	}

	/**
	 * Plans
	 * 
	 */
	public Plans getPlans()
	{
		return plans;
	}

	/**
	 * The symbol of the currency
	 * 
	 */
	public String getSymbol()
	{
		return symbol;
	}

	/**
	 * Appends the same four fields, in the same order, as equals does, so equal prices give equal
	 * hash codes.
	 */
	@Override
	public int hashCode()
	{
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder();
		hashCodeBuilder.append( this.amount );
		hashCodeBuilder.append( this.currency );
		hashCodeBuilder.append( this.symbol );
		hashCodeBuilder.append( this.plans );
		return hashCodeBuilder.toHashCode();
	}

	public Price parse(JSONObject object)
	{
		try
		{
			// optDouble falls back to 0.0 when "amount" is missing or not numeric, so once this
			// line runs the amount is never null.
			setAmount(object.optDouble("amount", 0.00));
      setCurrency(OZUtil.jsonNullableOptString(object, "currency"));
      setSymbol(OZUtil.jsonNullableOptString(object, "symbol"));

      // optJSONObject yields null when "plans" is absent or not an object, and that null is still
      // passed to Plans.parse.
      JSONObject plansObject = object.optJSONObject("plans");
      Plans plans = new Plans().parse(plansObject);
      setPlans(plans);

		} catch (Exception ex)
		{
		}
		// Any exception above is swallowed, so the returned instance keeps whatever was set before
		// the failure, for example amount and currency but no plans.
		return this;
	}

	public void setAdditionalProperty(String name, Object value)
	{
		this.additionalProperties.put( name, value );
	}

	/**
	 * The amount associated with the price
	 * 
	 */
	public void setAmount(Double amount)
	{
		this.amount = amount;
	}

	/**
	 * The currency code
	 * 
	 */
	public void setCurrency(String currency)
	{
		this.currency = currency;
	}

	/**
	 * Plans
	 * 
	 */
	public void setPlans(Plans plans)
	{
		this.plans = plans;
	}

	/**
	 * The symbol of the currency
	 * 
	 */
	public void setSymbol(String symbol)
	{
		this.symbol = symbol;
	}

	@Override
	public String toString()
	{
		return ToStringBuilder.reflectionToString( this );
	}
}
