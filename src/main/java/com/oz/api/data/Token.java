/*
 * Holds an access token, its type and its expiry value, plus any extra properties added by name.
 * Nothing here fills it from JSON, so callers set each field themselves. equals, hashCode and
 * toString all cover every field, the extra properties included.
 */
package com.oz.api.data;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

import java.util.HashMap;
import java.util.Map;

public class Token {


    private String accessToken;

    /**
     * A primitive int, so an unset value is 0 rather than null.
     */
    private int expiresIn;

    private String tokenType;

    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof Token) == false) {
            return false;
        }
        Token rhs = ((Token) other);
        EqualsBuilder comparison = new EqualsBuilder();
        // expiresIn is compared as an int and the other three fields through their own equals, so
        // two tokens match only when all four agree.
        comparison.append(this.expiresIn, rhs.expiresIn);
        comparison.append(this.accessToken, rhs.accessToken);
        comparison.append(this.tokenType, rhs.tokenType);
        comparison.append(this.additionalProperties, rhs.additionalProperties);
        return comparison.isEquals();
    }

    /**
     * 
     * @return
     *     The accessToken
     */
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * 
     * @return
     *     The additionalProperties
     */
    public Map<String, Object> getAdditionalProperties() {
        // Returns the live map, so changing it changes this token's equality and hash code.
        return additionalProperties;
    }

    /**
     * 
     * @return
     *     The expiresIn
     */
    public int getExpiresIn() {
        return expiresIn;
    }

    /**
     * 
     * @return
     *     The tokenType
     */
    public String getTokenType() {
        return tokenType;
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal tokens always hash alike.
        HashCodeBuilder hash = new HashCodeBuilder();
        hash.append(this.expiresIn);
        hash.append(this.accessToken);
        hash.append(this.tokenType);
        hash.append(this.additionalProperties);
        return hash.toHashCode();
    }

    /**
     * 
     * @param accessToken
     *     The accessToken
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setAdditionalProperty(String name, Object value) {
        // A repeated name replaces the earlier value.
        this.additionalProperties.put(name, value);
    }

    /**
     * 
     * @param expiresIn
     *     The expiresIn
     */
    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
    }

    /**
     * 
     * @param tokenType
     *     The tokenType
     */
    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

}
