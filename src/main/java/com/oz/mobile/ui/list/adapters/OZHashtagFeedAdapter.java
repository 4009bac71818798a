/*
 * A feed adapter with no profile id, item dividers turned on, and not marked as opened from a
 * club.
 */
package com.oz.mobile.ui.list.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.oz.mobile.ui.components.OZRecyclerView;

/**
 * The cards tagged with one hashtag.
 */
public class OZHashtagFeedAdapter extends OZFeedAdapter {

    public OZHashtagFeedAdapter(Context context, OZRecyclerView recyclerView, Fragment fragment) {
        super(context, recyclerView, fragment, null, true, false);
    }
}
