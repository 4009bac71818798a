/*
 * Carries a list of feed objects, stored and returned by reference with no copy, so changes to it
 * are shared.
 */
package com.oz.mobile.event;

import com.oz.api.data.FeedObject;

import java.util.ArrayList;

public class OZUpdateHashtagFeedEvent {

    private ArrayList<FeedObject> objects;

    public OZUpdateHashtagFeedEvent(ArrayList<FeedObject> objects) {
        this.objects = objects;
    }

    public ArrayList<FeedObject> getObjects() {
        return objects;
    }
}
