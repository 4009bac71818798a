/*
 * Bundles a like count, a liked flag and an id string, all fixed by the constructor. None is
 * validated, so a negative count or a null id passes through.
 */
package com.oz.mobile.event;

public class OZUpdateLikeCountEvent {

    private int count;
    private boolean liked;
    private String id;

    public OZUpdateLikeCountEvent(int count, boolean liked, String id) {
        this.count = count;
        this.liked = liked;
        this.id = id;
    }

    public int getCount() {
        return count;
    }

    public boolean isLiked() {
        return liked;
    }

    public String getId() {
        return id;
    }
}
