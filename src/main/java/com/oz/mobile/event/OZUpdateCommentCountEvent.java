/*
 * Pairs a comment count with an id string; neither is validated, so a negative count or a null id
 * passes through.
 */
package com.oz.mobile.event;

public class OZUpdateCommentCountEvent {

    private int count;
    private String id;

    public OZUpdateCommentCountEvent(int count, String id) {
        this.count = count;
        this.id = id;
    }

    public int getCount() {
        return count;
    }

    public String getId() {
        return id;
    }
}
