/*
 * Fills ten property keys in the constructor. Brand, URL and image URL go through their setters,
 * which a caller can also call later to overwrite those keys.
 */
package com.oz.mobile.analytics.metadata;

import java.util.HashMap;

/**
 * The product properties of an analytics event, under the e-commerce property names.
 */
public class ProductMetadata extends HashMap<String, String> {

    public ProductMetadata(String id, String sku, String category, String name, String brand,
                           String variant, double price, int quantity, String url, String imageUrl) {
        put("product_id", id);
        put("sku", sku);
        put("category", category);
        put("name", name);
        setBrand(brand);
        put("variant", variant);
        // Numbers become strings through String.valueOf, so a price of 10 stores "10.0" and a
        // quantity of 2 stores "2".
        put("price", String.valueOf(price));
        put("quantity", String.valueOf(quantity));
        setUrl(url);
        setImageUrl(imageUrl);
    }

    public void setBrand(String brand) {
        put("brand", brand);
    }

    public void setUrl(String url) {
        put("url", url);
    }

    public void setImageUrl(String imageUrl) {
        put("image_url", imageUrl);
    }
}
