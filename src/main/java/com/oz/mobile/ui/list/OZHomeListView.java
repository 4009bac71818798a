/*
 * A fragment that shows the home feed in a vertical recycler list, with a navigation header on top
 * and a cast button in the options menu. OZHomeDataTask fetches the feed through
 * OZAPI2.getHomeFeed. Its onPostExecute stores the result, replaces the endless scroll listener,
 * fills the adapter, and then shows the footer, an empty-list header or the error layout. Loads
 * start from swipe refresh, filter events, an empty adapter, or a follow-list change noticed in
 * onResume; each new load cancels the one before it. The feed is saved as a parcelable so a
 * recreated view can refill the adapter without a request.
 */
package com.oz.mobile.ui.list;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.oz.api.OZAPI2;
import com.oz.api.data.FeedObjects;
import com.oz.eon.R;
import com.oz.mobile.OZApp;
import com.oz.mobile.data.OZDataStore;
import com.oz.mobile.event.OZFilterEvent;
import com.oz.mobile.event.OZFollowListUpdated;
import com.oz.mobile.event.OZPageChangeEvent;
import com.oz.mobile.event.OZStartHomeMomentsEvent;
import com.oz.mobile.event.OZUpdateCommentCountEvent;
import com.oz.mobile.event.OZUpdateHomeFeedEvent;
import com.oz.mobile.event.OZUpdateLikeCountEvent;
import com.oz.mobile.ui.OZBaseFragment;
import com.oz.mobile.ui.components.OZRecyclerView;
import com.oz.mobile.ui.list.adapters.OZHomeFeedAdapter;
import com.oz.mobile.util.OZFilter;
import com.oz.mobile.util.OZNetworkMonitor;
import com.oz.mobile.util.OZUtils;
import com.oz.mobile.util.PixelUtil;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class OZHomeListView extends OZBaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = OZHomeListView.class.getSimpleName();

    /**
     * Result of the last completed load; onSaveInstanceState saves it and onCreateView restores
     * it.
     */
    private FeedObjects homeObjects;

    private OZHomeDataTask dataTask;
    private OZHomeFeedAdapter listAdapter;
    private OZFilter filter;
    private LinearLayoutManager layoutManager;
    private Typeface fontRegularCondensed, fontSemiBold, fontSemiBoldCondensed;
    /**
     * emptyView is inflated once for each view and added as a second header when a load returns no
     * objects.
     */
    private View contentView, emptyView;
    private OZRecyclerView recyclerView;

    private SwipeRefreshLayout swipeRefreshLayout;
    private OZFeedEndlessScrollListener scrollListener;

    private AQuery aQuery;
    /**
     * Set by the follow-list event and cleared by a completed load or by the first visible
     * playback afterwards; onResume and setUserVisibleHint read it.
     */
    private boolean followListUpdated;

    public OZHomeListView() {
        this.filter = OZDataStore.getCurrentFilter();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu would not be invoked for this fragment.
        setHasOptionsMenu(true);
    }

    /**
     * Initialize the contents of the Activity's standard options menu.
     * Called only the first time the options menu is displayed.
     *
     * @param menu     menu
     * @param inflater inflater
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.main_activity_menu, menu);

        // The cast button is attached to a menu item from main_activity_menu, so the menu must be
        // inflated first.
        CastButtonFactory.setUpMediaRouteButton(getActivity().getApplicationContext(), menu, R.id.media_route_menu_item);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.recycler_cards_list, container, false);

        fontRegularCondensed = Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.font_regular_condensed));
        fontSemiBold = Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.font_semi_bold));
        fontSemiBoldCondensed = Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.font_semi_bold_condensed));

        recyclerView = contentView.findViewById(R.id.recycler_list);

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // The navigation view is the first header; the empty view is added as a second one, which
        // is why the task checks for a header count of 2.
        View navigationView = recyclerView.initNavigation(getActivity());
        recyclerView.addHeaderView(navigationView);
        // A new adapter is created each time the view is built, so its data comes only from the
        // saved state or a new load.
        listAdapter = new OZHomeFeedAdapter(getActivity(), recyclerView, this);
        recyclerView.setAdapter(listAdapter);

        // When the saved feed is restored straight into the adapter, onResume may find the adapter
        // non-empty and skip a fresh load.
        if (savedInstanceState != null) {
            FeedObjects fo = savedInstanceState.getParcelable("HOME_OBJECTS");

            if (fo != null) {
                homeObjects = fo;
                listAdapter.initData(fo.getObjects());
            }
        }

        swipeRefreshLayout = contentView.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The refresh spinner scales as it appears and travels from 0 to 500 pixels.
        swipeRefreshLayout.setProgressViewOffset(true, 0, 500);

        aQuery = new AQuery(contentView);
        // Inflating against the recycler without attaching gives the view
        // RecyclerView.LayoutParams, which the cast below relies on.
        emptyView = inflater.inflate(R.layout.empty_list_home, recyclerView, false);

        aQuery.id(emptyView.findViewById(R.id.empty_home_title));
        aQuery.typeface(fontSemiBold);
        aQuery.id(emptyView.findViewById(R.id.empty_home_text));
        aQuery.typeface(fontRegularCondensed);
        aQuery.id(emptyView.findViewById(R.id.empty_home_btn));
        aQuery.typeface(fontSemiBoldCondensed);
        // The click listener is attached to the current target, the browse button; a tap asks for
        // the page at index 1.
        aQuery.clicked(new OZBrowseChannelsOnClickListener());

        // The top margin is half the display height in pixels; for example, a height of 1920
        // gives 960.
        final int y = OZUtils.getDisplaySize(getActivity()).y;
        final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) emptyView.getLayoutParams();
        layoutParams.setMargins(0, y / 2, 0, 0);

        return contentView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final OZFollowListUpdated event) {
        // Only a flag is set here; the reload happens in onResume, or playback changes in
        // setUserVisibleHint.
        followListUpdated = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final OZUpdateHomeFeedEvent event) {

        // An empty batch only hides the footer indicator; a non-empty batch goes to updateData.
        if (event.getObjects().size() == 0) {
            recyclerView.hideLoadingIndicator();
        } else {
            listAdapter.updateData(event.getObjects(), false);
        }
    }

    @Override
    public void onRefresh() {
        Context context = getActivity();

        if (OZNetworkMonitor.isConnected(context)) {
            refresh();
        } else {
            Toast.makeText(context, context.getString(R.string.no_network_available), Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final OZFilterEvent event) {
        // A filter change reloads in refreshing mode, so the full-screen preloader is not shown.
        startSinglesDataTask(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final OZUpdateCommentCountEvent event) {
        // The comment update takes count then id, while the like update takes id first.
        listAdapter.updateCommentCount(event.getCount(), event.getId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final OZUpdateLikeCountEvent event) {
        listAdapter.updateLikeCount(event.getId(), event.isLiked(), event.getCount());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final OZStartHomeMomentsEvent event) {
        listAdapter.playMoments(event.getVisiblePositions());
    }

    private void onRefreshComplete() {
        swipeRefreshLayout.setRefreshing(false);
    }

    private void refresh() {

        // Before the view exists nothing is loaded. Otherwise the spinner keeps running until
        // onPostExecute calls onRefreshComplete.
        if (recyclerView != null) {
            startSinglesDataTask(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked in order: a pending follow-list change reloads in refreshing mode; an empty
        // adapter with a built view loads with the preloader; otherwise playback restarts if the
        // fragment is visible.
        if (followListUpdated) {
            startSinglesDataTask(true);
        } else if (listAdapter.getItemCount() == 0 && recyclerView != null) {
            startSinglesDataTask(false);
        } else {
            if (getUserVisibleHint()) {
                listAdapter.restartLastMoment();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // If no load has finished yet this saves null, and onCreateView then skips the restore.
        outState.putParcelable("HOME_OBJECTS", homeObjects);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Playback stops whenever the fragment leaves the foreground.
        listAdapter.stopCurrentMoment(true, false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The adapter is null until onCreateView runs. When the fragment becomes visible with a
        // follow change pending, the initial moment plays and the flag is cleared; otherwise the
        // last moment restarts.
        if (listAdapter != null) {
            if (isVisibleToUser) {
                if (followListUpdated) {
                    listAdapter.playInitialMoment();
                    followListUpdated = false;
                } else {
                    listAdapter.restartLastMoment();
                }
            } else {
                listAdapter.stopCurrentMoment(true, true);
            }
        }
    }


    /**
     * The refreshing flag decides in onPreExecute whether the container and preloader are shown.
     */
    private void startSinglesDataTask(final boolean refreshing) {

        if (null != dataTask) {
            dataTask.cancel(true);
        }

        // Cancelling the previous task first means only the newest load reaches onPostExecute.
        dataTask = new OZHomeDataTask(refreshing);
        dataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, refreshing);
    }


    private class OZBrowseChannelsOnClickListener implements View.OnClickListener {

        public OZBrowseChannelsOnClickListener() {

        }

        @Override
        public void onClick(final View v) {
            // Posted on the app event bus; the receiver of the page change is not part of this
            // class.
            OZApp.get().getEventBus().post(new OZPageChangeEvent(1));
        }
    }

    /**
     * refreshing is fixed when the task is built, and loadedObjects carries the fetched feed from
     * the background thread to onPostExecute.
     */
    private class OZHomeDataTask extends AsyncTask<Boolean, Void, Boolean> {

        private boolean refreshing;
        private FeedObjects loadedObjects;

        private AnimationDrawable preloadAnimation;
        private View empty, preloadIcon;
        private RelativeLayout errorLayout;

        public OZHomeDataTask(final boolean refreshing) {
            this.refreshing = refreshing;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            empty = contentView.findViewById(R.id.cards_empty);

            errorLayout = contentView.findViewById(R.id.loading_error_layout);
            errorLayout.setVisibility(View.GONE);

            preloadIcon = contentView.findViewById(R.id.info_loading_indicator);
            preloadIcon.setBackgroundResource(R.drawable.preloader_animation_dark);
            preloadAnimation = (AnimationDrawable) preloadIcon.getBackground();

            // A header count of 2 means the empty view from an earlier empty load is still
            // attached, so it is removed before the next load.
            if (recyclerView.getHeaderViewsCount() == 2) {
                if (emptyView != null) {
                    recyclerView.removeHeaderView(emptyView);
                }
            }

            // Loads that are not refreshes show the container and the animated preloader;
            // refreshes rely on the swipe spinner instead.
            if (!refreshing) {
                empty.setVisibility(View.VISIBLE);
                preloadIcon.setVisibility(View.VISIBLE);
                preloadAnimation.start();
            }
        }

        @Override
        protected Boolean doInBackground(final Boolean... params) {
            // A failed request is seen through homeObjects.getError() in onPostExecute.
            loadedObjects = OZAPI2.getHomeFeed();
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);
            // The shared field is replaced only here, on the UI thread.
            homeObjects = loadedObjects;

            // The listener of the previous load goes, or both would load the next page.
            recyclerView.removeOnScrollListener(scrollListener);
            // The new listener pages from the freshly loaded feed.
            scrollListener = new OZFeedEndlessScrollListener(homeObjects, (LinearLayoutManager) recyclerView.getLayoutManager(), true, listAdapter);
            recyclerView.addOnScrollListener(scrollListener);

            // The loaded list, which may be null or empty, goes to the adapter before the checks
            // below.
            listAdapter.initData(homeObjects.getObjects());

            // There are three outcomes: objects present shows the footer; no objects and no error
            // adds the empty header; an error shows the error layout, but only while the fragment
            // is attached.
            if (homeObjects.getObjects() != null && homeObjects.getObjects().size() > 0) {
                empty.setVisibility(View.GONE);
                setLoadingIndicatorFooter();
            } else {
                if (null == homeObjects.getError()) {
                    displayEmptyListLayout();
                } else {
                    if (isAdded()) {
                        OZUtils.handleError(contentView, homeObjects.getError(), getActivity(), "Home");
                        errorLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            // The animation is stopped even when this load never started it, as in a refresh.
            preloadAnimation.stop();
            preloadIcon.setVisibility(View.GONE);
            // Clearing the flag here makes a later setUserVisibleHint restart the last moment
            // instead of playing the initial one.
            followListUpdated = false;
            // The swipe spinner stops only once the load has finished, whichever outcome was
            // taken.
            onRefreshComplete();
        }

        /**
         * Adds the default Loading Footer to the Home Feed
         */
        private void setLoadingIndicatorFooter() {

            if (recyclerView.getFooterViewsCount() == 0 && isAdded()) {
                recyclerView.addLoadingIndicatorFooter(getActivity());
            }

            // For example, 12 loaded objects hide the footer indicator, and 20 or more show it.
            if (homeObjects.getObjects().size() < 20) {
                recyclerView.hideLoadingIndicator();
            } else {
                recyclerView.showLoadingIndicator();
            }
        }

        /**
         * Displays the Empty View Layout on the Home Feed. This Layout will only be set to the Feed
         * if the same Layout is not already displayed.
         */
        private void displayEmptyListLayout() {
            // Any header count other than 2 means the empty view is not attached yet; in that case
            // it is added and the container is shown behind it.
            if (recyclerView.getHeaderViewsCount() != 2) {

                if (emptyView != null) {
                    empty.setVisibility(View.VISIBLE);
                    recyclerView.addHeaderView(emptyView);
                }
            }
        }
    }
}
