package com.oz.mobile.ui.list.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.oz.mobile.ui.components.OZRecyclerView;

/**
 * The home feed: cards from every channel the user follows, each with its channel logo.
 */
public class OZHomeFeedAdapter extends OZFeedAdapter {

    public OZHomeFeedAdapter(Context context, OZRecyclerView recyclerView, Fragment fragment) {
        super(context, recyclerView, fragment, null, true, false);
    }
}
