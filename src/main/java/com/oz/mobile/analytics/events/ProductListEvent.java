/*
 * A track event "Product List Viewed" whose metadata is the list's id, name and category.
 */
package com.oz.mobile.analytics.events;

import com.oz.mobile.analytics.metadata.ProductListMetadata;

public class ProductListEvent extends AnalyticsEvent {

    public ProductListEvent(ProductListMetadata metadata) {
        track("Product List Viewed");
        setMetadata(metadata);
    }
}
