/*
 * A track event "Search" that carries the query, unchanged, under search_term.
 */
package com.oz.mobile.analytics.events;

import java.util.HashMap;

public class SearchEvent extends AnalyticsEvent {

    public SearchEvent(String query) {
        HashMap<String, String> metadata = new HashMap<>();
        metadata.put("search_term", query);

        track("Search");
        setMetadata(metadata);
    }
}
