/*
 * Carries a list of Collection objects given at construction; the getter returns that same list
 * reference, not a copy.
 */
package com.oz.mobile.event;

import com.oz.api.data.Collection;

import java.util.ArrayList;

public class OZUpdateSeriesListEvent {

    private ArrayList<Collection> collections;

    public OZUpdateSeriesListEvent(ArrayList<Collection> collections) {
        this.collections = collections;
    }

    public ArrayList<Collection> getCollections() {
        return collections;
    }
}
