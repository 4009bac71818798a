/*
 * A string map of checkout properties. Each setter writes one fixed key and replaces any earlier
 * value under that key.
 */
package com.oz.mobile.analytics.metadata;

import java.util.HashMap;

public class CheckoutMetadata extends HashMap<String, String> {

    public void setOrderId(String orderId) {
        put("order_id", orderId);
    }

    public void setTitle(String title) {
        put("title", title);
    }

    public void setDescription(String description) {
        put("description", description);
    }

    public void setAvailableInCountry(String availableInCountry) {
        put("available_in_country", availableInCountry);
    }

    /**
     * Takes the price in micro-units, as the store gives it, and keeps it in currency units.
     */
    public void setTotal(long priceAmountMicros) {
        // Divides as a double: 1990000 micros stores "1.99", and 5000000 stores "5.0".
        put("total", String.valueOf(priceAmountMicros / 1000000d));
    }

    public void setCurrency(String currency) {
        put("currency", currency);
    }

    public void setSku(String sku) {
        put("sku", sku);
    }
}
