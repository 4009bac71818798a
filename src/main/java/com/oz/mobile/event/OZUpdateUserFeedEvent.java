/*
 * Carries a list of FeedObject items; the constructor stores the reference and the getter hands
 * back that same list.
 */
package com.oz.mobile.event;

import com.oz.api.data.FeedObject;

import java.util.ArrayList;

public class OZUpdateUserFeedEvent {

    private ArrayList<FeedObject> objects;

    public OZUpdateUserFeedEvent(ArrayList<FeedObject> objects) {
        this.objects = objects;
    }

    public ArrayList<FeedObject> getObjects() {
        return objects;
    }
}
