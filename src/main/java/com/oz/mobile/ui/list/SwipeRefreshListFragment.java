/*
 * A list fragment that wraps its inflated list layout in a SwipeRefreshLayout subclass, so
 * pull-to-refresh starts only when the list cannot scroll further up. The layout is created in
 * onCreateView, and every accessor and setter here uses it, so they must be called after the view
 * exists.
 */
package com.oz.mobile.ui.list;


import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.oz.eon.R;
import com.oz.mobile.ui.OZBaseListFragment;
import com.oz.mobile.ui.OZChannelActivity;
import com.oz.mobile.ui.OZMainActivity;

/**
 * List fragment with support for pull to refresh.
 */
public class SwipeRefreshListFragment extends OZBaseListFragment {
    private SwipeRefreshLayout mSwipeRefreshLayout;


    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return mSwipeRefreshLayout;
    }

    /**
     * Returns whether the swipe refresh layout is refreshing.
     */
    public boolean isRefreshing() {
        return mSwipeRefreshLayout.isRefreshing();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.cards_list, container, false);
        // The layout is built from the container's context, so this fragment needs a non-null
        // container.
        mSwipeRefreshLayout = new ListFragmentSwipeRefreshLayout(container.getContext());
        mSwipeRefreshLayout.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mSwipeRefreshLayout.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (getActivity() instanceof OZChannelActivity
                || getActivity() instanceof OZMainActivity) {
            // In these two activities the spinner's resting position is moved to an end offset of
            // 500 pixels.
            mSwipeRefreshLayout.setProgressViewOffset(true, 0, 500);
        }

        return mSwipeRefreshLayout;
    }

    /**
     * Provides a simple way of setting the SwipeRefreshLayout color scheme.
     */
    public void setColorScheme(int colorRes1, int colorRes2, int colorRes3, int colorRes4) {
        mSwipeRefreshLayout.setColorSchemeResources(colorRes1, colorRes2, colorRes3, colorRes4);
    }

    /**
     * Sets the listener for refresh callbacks of the SwipeRefreshLayout.
     */
    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        mSwipeRefreshLayout.setOnRefreshListener(listener);
    }

    /**
     * Shows or hides the refresh indicator.
     */
    public void setRefreshing(boolean refreshing) {
        mSwipeRefreshLayout.setRefreshing(refreshing);
    }

    /**
     * Overrides the scroll check to use the fragment's ListView instead of the layout's direct
     * child, which is the inflated wrapper.
     */
    private class ListFragmentSwipeRefreshLayout extends SwipeRefreshLayout {
        public ListFragmentSwipeRefreshLayout(Context context) {
            super(context);
        }

        /**
         * @return Whether the list view of the fragment can scroll up.
         */
        @Override
        public boolean canChildScrollUp() {
            ListView listView = SwipeRefreshListFragment.this.getListView();
            // A hidden list reports that it cannot scroll up, so the refresh gesture is allowed.
            if (listView.getVisibility() == View.VISIBLE) {
                return canListViewScrollUp(listView);
            } else {
                return false;
            }
        }

    }

    private static boolean canListViewScrollUp(ListView listView) {
        // A direction of -1 asks whether content is left above the current scroll position.
        return listView.canScrollVertically(-1);
    }

}
