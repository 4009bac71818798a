/*
 * Delegation adapter for the comment screen. It registers four delegates in order, so
 * getItemViewType asks load-more first, then moment, post and comment. The moment delegate is kept
 * so playMoments can be passed on to it. initData replaces every item, addItems inserts older
 * comments at a given index, and addItem appends a new comment.
 */
package com.oz.mobile.ui.list.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.oz.api.data.Comment;
import com.oz.api.data.OZObject2;
import com.oz.mobile.ui.components.OZRecyclerView;
import com.oz.mobile.ui.list.adapters.delegates.OZCommentAdapterDelegate;
import com.oz.mobile.ui.list.adapters.delegates.OZLoadMoreCommentsAdapterDelegate;
import com.oz.mobile.ui.list.adapters.delegates.OZMomentAdapterDelegate;
import com.oz.mobile.ui.list.adapters.delegates.OZPostAdapterDelegate;

import java.util.ArrayList;

/**
 * The comment screen's list: the commented moment or post at 0, the "load older comments" row at
 * 1, then the comments from oldest to newest.
 */
public class OZCommentAdapter extends OZDelegationAdapter {

    /**
     * The four ids differ, as the delegation adapter's lookup by view type requires.
     */
    private static final int TYPE_LOAD_MORE = 0;
    private static final int TYPE_MOMENT = 1;
    private static final int TYPE_POST = 2;
    private static final int TYPE_COMMENT = 3;

    private final OZMomentAdapterDelegate momentDelegate;

    public OZCommentAdapter(Context context, int totalNumberOfComments, OZRecyclerView recyclerView, Fragment fragment, boolean openedFromClubPage) {
        // The load-more row claims position 1 whatever it holds, so it is asked first.
        addDelegate(new OZLoadMoreCommentsAdapterDelegate(TYPE_LOAD_MORE, context, recyclerView, fragment, totalNumberOfComments, this));
        momentDelegate = new OZMomentAdapterDelegate(TYPE_MOMENT, context, recyclerView, fragment, this, false, openedFromClubPage);
        addDelegate(momentDelegate);
        addDelegate(new OZPostAdapterDelegate(TYPE_POST, context, recyclerView, fragment, this, openedFromClubPage));
        addDelegate(new OZCommentAdapterDelegate(TYPE_COMMENT, context, recyclerView, fragment, this));
    }

    /**
     * Replaces every item and redraws the whole list.
     */
    public void initData(ArrayList<? extends OZObject2> objects) {
        items.clear();
        items.addAll(objects);
        notifyDataSetChanged();
    }

    /**
     * For example, index 2 with 5 comments puts them right after the load-more row and reports
     * positions 2 to 6 as inserted.
     */
    public void addItems(ArrayList<Comment> comments, int index) {
        addItems(index, comments);
        notifyItemRangeInserted(index, comments.size());
    }

    /**
     * A new comment goes at the end and only that last position is reported.
     */
    public void addItem(Comment comment) {
        items.add(comment);
        notifyItemInserted(items.size() - 1);
    }

    /**
     * The positions of the visible rows are passed on to the moment delegate.
     */
    public void playMoments(ArrayList<Integer> visibleViewPositions) {
        momentDelegate.playMoments(visibleViewPositions);
    }
}
