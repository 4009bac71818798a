/*
 * A string map with the list id, list name and category under fixed keys, stored as given.
 */
package com.oz.mobile.analytics.metadata;

import java.util.HashMap;

public class ProductListMetadata extends HashMap<String, String> {

    public ProductListMetadata(String listId, String listName, String category) {
        put("list_id", listId);
        put("list_name", listName);
        put("category", category);
    }
}
