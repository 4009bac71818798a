/*
 * A track event named from the enum, such as "Product Viewed" ("product_viewed" for Firebase); the
 * product map is itself a HashMap, so it serves as the metadata directly.
 */
package com.oz.mobile.analytics.events;

import com.oz.mobile.analytics.metadata.ProductMetadata;

public class ProductEvent extends AnalyticsEvent {

    public enum ProductName {
        PRODUCT_CLICKED,
        PRODUCT_VIEWED,
        PRODUCT_SEARCHED
    }

    public ProductEvent(ProductName productName, ProductMetadata metadata) {
        track(words(productName));
        setMetadata(metadata);
    }
}
