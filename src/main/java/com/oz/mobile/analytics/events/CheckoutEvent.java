/*
 * A track event named from its type, with the given properties: ORDER_COMPLETED gives "Order
 * Completed", and "order_completed" for Firebase.
 */
package com.oz.mobile.analytics.events;

import java.util.HashMap;

public class CheckoutEvent extends AnalyticsEvent {

    public enum Type {
        CHECKOUT_STARTED,
        ORDER_CANCELLED,
        ORDER_COMPLETED
    }

    public CheckoutEvent(Type type, HashMap<String, String> metadata) {
        track(words(type));
        setMetadata(metadata);
    }
}
