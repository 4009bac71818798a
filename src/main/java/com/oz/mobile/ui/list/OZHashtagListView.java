/*
 * A fragment that shows the moments feed for one hashtag in a vertical recycler list. A background
 * task fetches the feed through OZAPI2.getHashtagFeed. Back on the UI thread it gives the objects
 * to the adapter, attaches an endless scroll listener built from the result, and shows the
 * loading, empty, error or footer views. Event bus subscribers pass further objects, like counts
 * and comment counts to the adapter. Moment playback follows the lifecycle and visibility: it
 * stops in onStop and when the fragment is hidden, and restarts when it is shown again.
 */
package com.oz.mobile.ui.list;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import com.oz.api.OZAPI2;
import com.oz.api.data.FeedObjects;
import com.oz.eon.R;
import com.oz.mobile.data.OZDataStore;
import com.oz.mobile.event.OZFilterEvent;
import com.oz.mobile.event.OZFollowListUpdated;
import com.oz.mobile.event.OZStartHashtagMomentsEvent;
import com.oz.mobile.event.OZUpdateCommentCountEvent;
import com.oz.mobile.event.OZUpdateHashtagFeedEvent;
import com.oz.mobile.event.OZUpdateLikeCountEvent;
import com.oz.mobile.ui.OZBaseFragment;
import com.oz.mobile.ui.components.OZRecyclerView;
import com.oz.mobile.ui.list.adapters.OZHashtagFeedAdapter;
import com.oz.mobile.util.OZFilter;
import com.oz.mobile.util.OZNetworkMonitor;
import com.oz.mobile.util.OZUtils;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class OZHashtagListView extends OZBaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = OZHashtagListView.class.getSimpleName();

    private OZRecyclerView recyclerView;
    private OZHashtagFeedAdapter listAdapter;
    private OZHashtagMomentsDataTask momentsDataTask;
    /**
     * Result of the last completed load, written only in onPostExecute on the UI thread; the
     * scroll listener and the footer logic both read it.
     */
    private FeedObjects hashtagObjects;
    /**
     * Kept so the next completed load can detach it before adding its own; otherwise two listeners
     * would both page the feed.
     */
    private OZFeedEndlessScrollListener endlessScrollListener;
    /**
     * Passed to getHashtagFeed on the background thread, and saved and restored under the
     * "HASHTAG" key.
     */
    private String hashtag;
    private OZFilter filter;
    private Typeface fontSemiBoldCondensed, fontLightCondensed, fontRegularCondensed;
    private View contentView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private AQuery aQuery;

    public OZHashtagListView() {

    }

    /**
     * Sets hashtag and filter; the no-argument constructor leaves both null until onCreate
     * restores them for a fragment the system recreates.
     */
    public OZHashtagListView(final String hashtag) {
        // The filter is read once, when the fragment is built, from the shared data store.
        this.filter = OZDataStore.getCurrentFilter();
        this.hashtag = hashtag;
    }

    @Override
    public void onResume() {
        super.onResume();

        // An empty adapter starts a load, as on the first display or after a load that returned
        // nothing. Otherwise playback restarts only if the fragment is the visible page. The
        // adapter is never null here because onCreateView runs before onResume.
        if (listAdapter.getItemCount() == 0) {
            startDataTask();
        } else {
            if (getUserVisibleHint()) {
                listAdapter.restartLastMoment();
            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onStop() {
        super.onStop();

        // Playback stops whenever the fragment leaves the foreground, with different flags than
        // the hidden case in setUserVisibleHint.
        listAdapter.stopCurrentMoment(true, false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The null check is needed because this can be called before onCreateView has created the
        // adapter.
        if (listAdapter != null) {
            if (isVisibleToUser) {
                listAdapter.restartLastMoment();
            } else {
                listAdapter.stopCurrentMoment(true, true);
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a recreated fragment takes this path; the filter is not saved but is read again
        // from the data store.
        if (savedInstanceState != null) {
            hashtag = savedInstanceState.getString("HASHTAG");
            filter = OZDataStore.getCurrentFilter();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one onCreate reads.
        outState.putString("HASHTAG", hashtag);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.recycler_cards_list, container, false);

        recyclerView = contentView.findViewById(R.id.recycler_list);
        aQuery = new AQuery(contentView);

        // The fonts are loaded from assets again each time the view is rebuilt.
        fontLightCondensed = Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.font_light_condensed));
        fontRegularCondensed = Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.font_regular_condensed));
        fontSemiBoldCondensed = Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.font_semi_bold_condensed));

        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);

        swipeRefreshLayout = contentView.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(this);

        // The adapter is created only once per fragment instance and is kept if the view is
        // rebuilt; each new view gets it.
        if (listAdapter == null) {
            // The adapter gets the application context, not the activity.
            listAdapter = new OZHashtagFeedAdapter(getActivity().getApplicationContext(), recyclerView, this);
        }
        recyclerView.setAdapter(listAdapter);

        return contentView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final OZFollowListUpdated event) {
        // A follow-list change redraws the existing rows and does not reload the feed.
        listAdapter.notifyDataSetChanged();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final OZUpdateHashtagFeedEvent event) {

        // An empty batch only hides the footer indicator; a non-empty batch goes to updateData.
        if (event.getObjects().size() == 0) {
            recyclerView.hideLoadingIndicator();
        } else {
            listAdapter.updateData(event.getObjects(), false);
        }
    }

    /**
     * Filter changes are received but do not reload this feed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final OZFilterEvent event) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final OZUpdateCommentCountEvent event) {
        // The comment update takes count then id, while the like update below takes id first.
        listAdapter.updateCommentCount(event.getCount(), event.getId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final OZUpdateLikeCountEvent event) {
        listAdapter.updateLikeCount(event.getId(), event.isLiked(), event.getCount());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final OZStartHashtagMomentsEvent event) {
        // The adapter starts playback for the positions the event reports as visible.
        listAdapter.playMoments(event.getVisiblePositions());
    }

    @Override
    public void onRefresh() {
        Context context = getActivity();

        // When offline, a toast is shown and the spinner is stopped at once, because no task will
        // run to finish the refresh.
        if (OZNetworkMonitor.isConnected(context)) {
            refresh();
        } else {
            Toast.makeText(context, context.getString(R.string.no_network_available), Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void onRefreshComplete() {
        swipeRefreshLayout.setRefreshing(false);
    }

    private void refresh() {
        // The swipe spinner is stopped right after the task starts, not when it finishes; during
        // the load the preloader shows progress.
        startDataTask();
        onRefreshComplete();
    }

    private void startDataTask() {

        // The previous task is cancelled so only the newest load reaches the UI: a cancelled
        // AsyncTask runs onCancelled instead of onPostExecute.
        if (null != momentsDataTask) {
            momentsDataTask.cancel(true);
        }

        momentsDataTask = new OZHashtagMomentsDataTask();
        // The thread pool executor lets this load run alongside other AsyncTasks instead of
        // waiting on the default serial queue.
        momentsDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * onPreExecute resets the status views, doInBackground fetches the feed, and onPostExecute
     * publishes it to the fragment's fields and views.
     */
    private class OZHashtagMomentsDataTask extends AsyncTask<String, Void, String> {

        private AnimationDrawable preloadAnimation;
        private View preloadIcon;
        private LinearLayout emptyCollection;
        private RelativeLayout errorLayout, empty;
        private ProgressBar progressIndicator;
        private FeedObjects loadedObjects;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Before each load the container is shown and the empty-list and error layouts are
            // hidden, so a previous outcome does not stay on screen.
            empty = contentView.findViewById(R.id.cards_empty);
            empty.setVisibility(View.VISIBLE);

            emptyCollection = contentView.findViewById(R.id.empty_list_moments);
            emptyCollection.setVisibility(View.GONE);

            errorLayout = contentView.findViewById(R.id.loading_error_layout);
            errorLayout.setVisibility(View.GONE);

            preloadIcon = contentView.findViewById(R.id.info_loading_indicator);
            preloadIcon.setBackgroundResource(R.drawable.preloader_animation_dark);
            // The cast works only because preloader_animation_dark is an animation drawable.
            preloadAnimation = (AnimationDrawable) preloadIcon.getBackground();
            preloadIcon.setVisibility(View.VISIBLE);
            preloadAnimation.start();
        }

        @Override
        protected String doInBackground(final String... params) {
            // Runs off the UI thread. The result is stored in onPostExecute, which runs on the UI
            // thread only after this returns, so a cancelled task never writes the field.
            loadedObjects = OZAPI2.getHashtagFeed(hashtag);
            return "";
        }

        @Override
        protected void onPostExecute(final String response) {
            super.onPostExecute(response);
            // The shared field is replaced only here, on the UI thread, after the fetch completes.
            hashtagObjects = loadedObjects;

            // The new listener pages from the freshly loaded feed; the old one is detached first
            // so only one listener stays attached.
            OZFeedEndlessScrollListener scrollListener = new OZFeedEndlessScrollListener(hashtagObjects, (LinearLayoutManager) recyclerView.getLayoutManager(), true, listAdapter);
            if (endlessScrollListener != null) {
                recyclerView.removeOnScrollListener(endlessScrollListener);
            }
            endlessScrollListener = scrollListener;
            recyclerView.addOnScrollListener(scrollListener);

            // The adapter gets the loaded list before the checks below, even when that list is
            // null or empty.
            listAdapter.initData(hashtagObjects.getObjects(), false);

            // There are three outcomes: a non-empty list hides the container and sets up the
            // footer; an empty list without an error shows the empty layout; an error shows the
            // error layout, but only while the fragment is still attached.
            if (hashtagObjects.getObjects() != null && hashtagObjects.getObjects().size() > 0) {
                empty.setVisibility(View.GONE);
                setLoadingIndicatorFooter();
            } else {
                if (null == hashtagObjects.getError()) {
                    setEmptyView();
                } else {
                    // The isAdded check is needed because getActivity can return null once the
                    // fragment is detached.
                    if (isAdded()) {
                        OZUtils.handleError(contentView, hashtagObjects.getError(), getActivity(), "Hashtag Moments");
                        errorLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            // The preloader is hidden whichever outcome was taken.
            preloadIcon.setVisibility(View.GONE);
        }

        /**
         * Sets the EmptyView Layout
         */
        private void setEmptyView() {
            // The empty layout is shown with its fonts applied, and its button is hidden.
            emptyCollection.setVisibility(View.VISIBLE);

            aQuery.id(R.id.empty_moments_title);
            aQuery.typeface(fontSemiBoldCondensed);

            aQuery.id(R.id.empty_moments_text);
            aQuery.typeface(fontRegularCondensed);

            aQuery.id(R.id.empty_moments_btn);
            aQuery.visibility(View.GONE);
        }



        /**
         * Adds the Loading Footer to the Hashtag Feed and shows or hides the indicator
         */
        private void setLoadingIndicatorFooter() {

            // The footer is added only once, and only while attached, because getActivity is
            // needed to build it.
            if (recyclerView.getFooterViewsCount() == 0 && isAdded()) {
                recyclerView.addLoadingIndicatorFooter(getActivity());
            }

            // For example, a load of 12 objects hides the footer indicator, and a load of 20 or
            // more shows it.
            if (hashtagObjects.getObjects().size() < 20) {
                recyclerView.hideLoadingIndicator();
            } else {
                recyclerView.showLoadingIndicator();
            }
        }
    }
}
