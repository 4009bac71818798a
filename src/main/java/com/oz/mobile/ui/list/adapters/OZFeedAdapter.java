/*
 * Holds the feed rows in the inherited items list and hands each row to one of five delegates that
 * the constructor registers, each keyed by its own type constant. initData replaces every row and
 * updateData appends a page, and both pass the incoming list through
 * OZUtils.removeUnknownCardTypes first. Like and comment counts are patched in place: each row is
 * mapped to its moment or post by getSocialObject, and every matching position is notified. The
 * moment playback calls are forwarded to the moment delegate, which is kept in a field for that
 * purpose.
 */
package com.oz.mobile.ui.list.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.oz.api.data.FeedObject;
import com.oz.api.data.OZObject2;
import com.oz.api.data.OZSocialObject;
import com.oz.mobile.ui.components.OZRecyclerView;
import com.oz.mobile.ui.list.adapters.delegates.OZMomentAdapterDelegate;
import com.oz.mobile.ui.list.adapters.delegates.OZPostAdapterDelegate;
import com.oz.mobile.ui.list.adapters.delegates.OZRecentVideosAdapter;
import com.oz.mobile.ui.list.adapters.delegates.OZScheduleItemAdapterDelegate;
import com.oz.mobile.ui.list.adapters.delegates.OZVideoCollectionAdapterDelegate;
import com.oz.mobile.util.OZUtils;

import java.util.ArrayList;

/**
 * Feed of cards (moments, posts, schedule items, collections and new videos). Cards of a type no
 * delegate draws are dropped. Moment autoplay is run by the moment delegate, which plays the most
 * visible moment card among all rows.
 */
public abstract class OZFeedAdapter extends OZDelegationAdapter {

    /**
     * Each constant is handed to exactly one delegate as its view type, and the five values differ
     * so every delegate has a type of its own.
     */
    private static final int TYPE_MOMENT = 0;
    private static final int TYPE_POST = 1;
    private static final int TYPE_SCHEDULE_ITEM = 2;
    private static final int TYPE_VIDEO_COLLECTION = 3;
    private static final int TYPE_RECENT_VIDEOS = 4;

    /**
     * Kept in a field because the four playback methods at the bottom forward to it.
     */
    private final OZMomentAdapterDelegate momentDelegate;

    /**
     * profileId and itemDivider reach only the moment delegate, and openedFromClub reaches all
     * five; each delegate also receives this adapter.
     */
    public OZFeedAdapter(Context context, OZRecyclerView recyclerView, Fragment fragment, String profileId, boolean itemDivider, boolean openedFromClub) {
        momentDelegate = new OZMomentAdapterDelegate(TYPE_MOMENT, context, recyclerView, fragment, this, itemDivider, profileId, openedFromClub);
        addDelegate(momentDelegate);
        addDelegate(new OZPostAdapterDelegate(TYPE_POST, context, recyclerView, fragment, this, openedFromClub));
        addDelegate(new OZScheduleItemAdapterDelegate(TYPE_SCHEDULE_ITEM, context, recyclerView, fragment, this, openedFromClub));
        addDelegate(new OZVideoCollectionAdapterDelegate(TYPE_VIDEO_COLLECTION, context, recyclerView, fragment, this, openedFromClub));
        addDelegate(new OZRecentVideosAdapter(TYPE_RECENT_VIDEOS, context, recyclerView, fragment, this, openedFromClub));
    }

    /**
     * The whole list is replaced, so a full notifyDataSetChanged is used instead of ranged
     * notifications.
     */
    public void initData(ArrayList<FeedObject> objects) {
        items.clear();
        items.addAll(OZUtils.removeUnknownCardTypes(objects));
        notifyDataSetChanged();
    }

    /**
     * lastPage is not used; this call behaves exactly like the one-argument initData.
     */
    public void initData(ArrayList<FeedObject> objects, boolean lastPage) {
        initData(objects);
    }

    /**
     * Appends the next page after the rows already shown.
     */
    public void updateData(ArrayList<FeedObject> objects, boolean lastPage) {
        // The page is filtered before anything else so that the inserted count matches the rows
        // actually added; for example, with 20 rows shown and a page of 5 that holds 1 unknown
        // card, 4 rows are inserted starting at position 20.
        ArrayList<FeedObject> newObjects = OZUtils.removeUnknownCardTypes(objects);
        int start = items.size();
        items.addAll(newObjects);
        notifyItemRangeInserted(start, newObjects.size());
    }

    /**
     * The moment or post a row shows; a stacked card shows its first child's.
     */
    private OZSocialObject getSocialObject(OZObject2 item) {
        // Items that are neither an OZSocialObject nor a FeedObject give null, and both count
        // updaters skip them.
        if (item instanceof OZSocialObject) {
            return (OZSocialObject) item;
        }
        if (item instanceof FeedObject) {
            FeedObject feedObject = (FeedObject) item;
            // For a stacked card, the first child is cast to FeedObject, so the children must be
            // FeedObjects; a FeedObject with an empty or null child list is read directly.
            if (feedObject.getItems() != null && feedObject.getItems().size() > 0) {
                feedObject = (FeedObject) feedObject.getItems().get(0);
            }
            // A moment wins over a post when the card has both.
            if (feedObject.getMoment() != null) {
                return feedObject.getMoment();
            }
            return feedObject.getPost();
        }
        return null;
    }

    /**
     * The loop keeps going after a match, so every row showing the same id is updated and redrawn,
     * not only the first one. The count is written into the row's own meta object.
     */
    public void updateCommentCount(int count, String id) {
        for (int i = 0; i < items.size(); i++) {
            OZSocialObject socialObject = getSocialObject(items.get(i));
            if (socialObject != null && socialObject.getId().equals(id)) {
                socialObject.getMeta().setNumberOfComments(count);
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Like updateCommentCount, every matching row gets both the new count and the liked flag, and
     * is redrawn.
     */
    public void updateLikeCount(String id, boolean liked, int count) {
        for (int i = 0; i < items.size(); i++) {
            OZSocialObject socialObject = getSocialObject(items.get(i));
            if (socialObject != null && socialObject.getId().equals(id)) {
                socialObject.getMeta().setNumberOfLikes(count);
                socialObject.getUserInfo().setLiked(liked);
                notifyItemChanged(i);
            }
        }
    }

    public void playMoments(ArrayList<Integer> visibleViewPositions) {
        momentDelegate.playMoments(visibleViewPositions);
    }

    public void playInitialMoment() {
        momentDelegate.playInitialMoment();
    }

    public void restartLastMoment() {
        momentDelegate.restartLastMoment();
    }

    public void stopCurrentMoment(boolean storePrevious, boolean removeCurrent) {
        momentDelegate.stopCurrentMoment(storePrevious, removeCurrent);
    }
}
