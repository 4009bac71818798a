package com.oz.mobile.ui.list.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.oz.mobile.ui.components.OZRecyclerView;

/**
 * A user's wall of moments on the profile page.
 */
public class OZUserFeedAdapter extends OZFeedAdapter {

    public OZUserFeedAdapter(Context context, OZRecyclerView recyclerView, Fragment fragment, String userId, boolean itemDivider) {
        super(context, recyclerView, fragment, userId, itemDivider, false);
    }
}
