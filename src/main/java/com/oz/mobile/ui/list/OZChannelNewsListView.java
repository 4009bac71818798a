/*
 * Shows a channel's post feed in a pull-to-refresh recycler list. onCreateView builds the list
 * with a header and a fresh adapter. onResume starts a background load when the adapter is empty,
 * and a pull-down refresh starts one only when the network is connected. Each load runs
 * OZChannelNewsTask, which reaches the fragment through a weak reference and fetches the channel's
 * posts off the main thread. Back on the main thread it fills the adapter, swaps in a new
 * endless-scroll listener and shows the content, empty or error layouts. EventBus handlers pass
 * comment counts, like counts and new feed objects to the adapter on the main thread.
 */
package com.oz.mobile.ui.list;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.oz.api.OZAPI2;
import com.oz.api.data.Channel;
import com.oz.api.data.FeedObjects;
import com.oz.eon.R;
import com.oz.mobile.event.OZUpdateChannelHomeFeedEvent;
import com.oz.mobile.event.OZUpdateCommentCountEvent;
import com.oz.mobile.event.OZUpdateLikeCountEvent;
import com.oz.mobile.ui.OZBaseFragment;
import com.oz.mobile.ui.components.OZRecyclerView;
import com.oz.mobile.ui.list.adapters.OZChannelFeedAdapter;
import com.oz.mobile.util.OZNetworkMonitor;
import com.oz.mobile.util.OZUtils;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OZChannelNewsListView extends OZBaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = OZChannelNewsListView.class.getSimpleName();
    private Channel channel;
    private OZChannelFeedAdapter listAdapter;
    private View contentView;

    private OZRecyclerView recyclerView;
    /**
     * Latest load task, kept so that starting a new load can cancel it first.
     */
    private OZChannelNewsTask initialTask;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Holds the activity set by this instance's latest onCreateView and is read by the task's
     * connectivity check.
     */
    private Context context;
    /**
     * Scroll listener added by the last completed load, kept so the next load can remove it before
     * adding its own.
     */
    private OZFeedEndlessScrollListener endlessScrollListener;

    /**
     * A channel passed here is lost when the system recreates the fragment through the empty
     * constructor; onSaveInstanceState and onCreateView carry it across under the "CHANNEL" key.
     */
    public OZChannelNewsListView(Channel channel) {
        this.channel = channel;
    }

    // Empty constructor necessary for Android system
    public OZChannelNewsListView() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        contentView = inflater.inflate(R.layout.recycler_cards_list, container, false);
        context = getActivity();
        recyclerView = (OZRecyclerView) contentView.findViewById(R.id.recycler_list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        swipeRefreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Scale flag on, with the spinner travelling from an offset of 0 to 500 pixels from the
        // top.
        swipeRefreshLayout.setProgressViewOffset(true, 0, 500);

        // The channel is restored only when none was passed in, which is the case after recreation
        // through the empty constructor.
        if (savedInstanceState != null && channel == null) {
            channel = savedInstanceState.getParcelable("CHANNEL");
        }

        // The header and adapter are set up on every view creation, since a new view has neither.
        View header = recyclerView.initNavigation(getActivity());
        recyclerView.addHeaderView(header);
        listAdapter = new OZChannelFeedAdapter(getActivity(), recyclerView, this);
        recyclerView.setAdapter(listAdapter);
        return contentView;
    }

    /**
     * Static, with only a weak reference to the fragment, so the task object does not keep it
     * alive; each UI callback reads the fragment from the reference into activity and clears
     * activity before returning.
     */
    private static class OZChannelNewsTask extends AsyncTask<Boolean, Void, Boolean>  {
        private boolean refreshing;
        private AnimationDrawable preloadAnimation;
        private View preloadIcon;
        private RelativeLayout empty;
        private RelativeLayout errorLayout;
        private FeedObjects channelNewsObjects;
        private LinearLayout emptyCollection;
        OZChannelNewsListView activity;
        private WeakReference<OZChannelNewsListView> mRef;

        /**
         * refreshing true means a pull-to-refresh with its own spinner already showing, so
         * onPreExecute skips the full-screen preloader.
         */
        public OZChannelNewsTask(boolean refreshing, OZChannelNewsListView activity) {
            this.refreshing = refreshing;
            mRef = new WeakReference<>(activity);
        }

        private void onRefreshComplete() {
            // Dereferences activity, so this only works while activity is set, as in onPostExecute
            // after the null check.
            activity.swipeRefreshLayout.setRefreshing(false);
        }

        private void setLoadingIndicatorFooter() {
            // Adds the loading footer once, only if the list has none and the fragment is
            // attached. The footer indicator is then shown only for a batch of at least 20: 12
            // posts hides it, while 20 or 25 shows it.
            if (activity.recyclerView.getFooterViewsCount() == 0 && activity.isAdded()) {
                activity.recyclerView.addLoadingIndicatorFooter(activity.getActivity());
            }

            if (channelNewsObjects.getObjects().size() < 20) {
                activity.recyclerView.hideLoadingIndicator();
            } else {
                activity.recyclerView.showLoadingIndicator();
            }
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The fragment is used only for view lookups here; clearing activity at the end leaves
            // no strong reference while doInBackground runs.
            activity = mRef.get();
            empty = (RelativeLayout) activity.contentView.findViewById(R.id.cards_empty);
            emptyCollection = (LinearLayout) activity.contentView.findViewById(R.id.empty_list_home);
            emptyCollection.setVisibility(View.GONE);
            errorLayout = (RelativeLayout) activity.contentView.findViewById(R.id.loading_error_layout);
            errorLayout.setVisibility(View.GONE);

            preloadIcon = activity.contentView.findViewById(R.id.info_loading_indicator);
            preloadIcon.setBackgroundResource(R.drawable.preloader_animation_dark);
            preloadAnimation = (AnimationDrawable) preloadIcon.getBackground();

            // Initial loads show the empty container with the animated preloader, while refreshes
            // keep the current list in view.
            if (!refreshing) {
                empty.setVisibility(View.VISIBLE);
                preloadIcon.setVisibility(View.VISIBLE);
                preloadAnimation.start();
            }
            activity = null;
        }

        private void displayEmptyListLayout() {
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            // Returns false when the fragment has been collected; otherwise the channel is copied
            // out and the local reference dropped before calling OZAPI2.getChannelPosts.
            OZChannelNewsListView fragment = mRef.get();
            if (fragment == null) {
                return false;
            }
            Channel channel = fragment.channel;
            fragment = null;
            channelNewsObjects = OZAPI2.getChannelPosts(channel.getId());

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            activity = mRef.get();
            // All UI work is skipped if the fragment is gone. A task cancelled by startInitialTask
            // never gets here, because AsyncTask calls onCancelled instead of onPostExecute for
            // cancelled tasks.
            if (activity == null) {
                return;
            }
            OZFeedEndlessScrollListener endlessScrollListener = new OZFeedEndlessScrollListener(channelNewsObjects,
                    (LinearLayoutManager) activity.recyclerView.getLayoutManager(), false, activity.listAdapter);
            // Removing the previous listener first leaves one endless-scroll listener on the list,
            // bound to the latest FeedObjects.
            if (activity.endlessScrollListener != null) {
                activity.recyclerView.removeOnScrollListener(activity.endlessScrollListener);
            }
            activity.endlessScrollListener = endlessScrollListener;
            activity.recyclerView.addOnScrollListener(endlessScrollListener);
            activity.listAdapter.initData(channelNewsObjects.getObjects());

            // There are three outcomes. Posts present hide the empty container and set up the
            // footer; no posts and no error take the empty-list path; an error is reported while
            // attached, and the error layout is shown only when offline.
            if (channelNewsObjects.getObjects() != null && channelNewsObjects.getObjects().size() > 0) {
                empty.setVisibility(View.GONE);
                setLoadingIndicatorFooter();
            } else if (channelNewsObjects.getError() == null) {
                displayEmptyListLayout();
            } else if (activity.isAdded()) {
                OZUtils.handleError(activity.contentView, channelNewsObjects.getError(), activity.getActivity(), "Home");
                if (!OZNetworkMonitor.isConnected(activity.context)) {
                    errorLayout.setVisibility(View.VISIBLE);
                }
            }
            // Runs after every outcome, so the preloader and the refresh spinner both stop even
            // after an error.
            preloadIcon.setVisibility(View.GONE);
            onRefreshComplete();
            activity = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands the activity's AudioManager to OZUtils on destroy; getActivity() must still return
        // an activity at this point.
        AudioManager audioManager = (AudioManager) (getActivity().getSystemService(Context.AUDIO_SERVICE));
        OZUtils.updateAudioManagerContext(getActivity(), audioManager);
    }

    /**
     * With ThreadMode.MAIN, EventBus delivers these events on the main thread, so the adapter can
     * be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OZUpdateCommentCountEvent event) {
        listAdapter.updateCommentCount(event.getCount(), event.getId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OZUpdateLikeCountEvent event) {
        listAdapter.updateLikeCount(event.getId(), event.isLiked(), event.getCount());
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OZUpdateChannelHomeFeedEvent event) {
        // An empty batch only hides the footer indicator; a non-empty one goes to the adapter's
        // updateData.
        if (event.getObjects().size() == 0) {
            recyclerView.hideLoadingIndicator();
        } else {
            listAdapter.updateData(event.getObjects(), false);
        }
    }

    @Override
    public void onRefresh() {
        Context context = getActivity();
        // When offline, a toast is shown and the spinner is reset by hand, since no task will run
        // to stop it.
        if (OZNetworkMonitor.isConnected(context)) {
            refresh();
        } else {
            Toast.makeText(context, context.getString(R.string.no_network_available), Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void refresh() {
        // recyclerView is null until onCreateView runs, so a refresh before then does nothing.
        if (recyclerView != null) {
            startInitialTask(true);
        }
    }

    private void startInitialTask(boolean isRefreshing) {
        // cancel(true) may interrupt the running fetch, and a cancelled task skips onPostExecute,
        // so only the newest task updates the views.
        if (initialTask != null) {
            initialTask.cancel(true);
        }
        initialTask = new OZChannelNewsTask(isRefreshing,this);
        initialTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, isRefreshing);
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty adapter means nothing has loaded into this view yet, so a full load starts with
        // the preloader. Because onCreateView builds a new adapter, this also reloads after the
        // view is rebuilt. Otherwise, restartLastMoment is called only when the user-visible hint
        // is set.
        if (listAdapter.getItemCount() == 0) {
            startInitialTask(false);
        } else {
            if (getUserVisibleHint()) {
                listAdapter.restartLastMoment();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("CHANNEL", channel);
        super.onSaveInstanceState(outState);
    }

}
