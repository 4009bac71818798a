package com.oz.api.data;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The plans of a price: a recurring membership amount and a day pass amount, each null when that
 * plan is not offered.
 */
public class Plans implements Serializable {

    private Double recurringAmount;
    private Double daypassAmount;

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof Plans)) {
            return false;
        }
        Plans rhs = ((Plans) other);
        return new EqualsBuilder()
                .append(this.recurringAmount, rhs.recurringAmount)
                .append(this.daypassAmount, rhs.daypassAmount)
                .isEquals();
    }

    public Double getDaypassAmount() {
        return daypassAmount;
    }

    public Double getRecurringAmount() {
        return recurringAmount;
    }

    public boolean hasDayPassPlan() {
        return daypassAmount != null;
    }

    public boolean hasRecurringPlan() {
        return recurringAmount != null;
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder()
                .append(this.recurringAmount)
                .append(this.daypassAmount)
                .toHashCode();
    }

    /**
     * Reads "recurringAmount" and "daypassAmount". A missing or null amount, or a null argument,
     * means no such plan.
     */
    public Plans parse(JSONObject plans) {
        try {
            recurringAmount = plans.isNull("recurringAmount") ? null : plans.getDouble("recurringAmount");
            daypassAmount = plans.isNull("daypassAmount") ? null : plans.getDouble("daypassAmount");
        } catch (Exception e) {
        }
        return this;
    }
}
