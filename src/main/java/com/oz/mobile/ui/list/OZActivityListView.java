/*
 * A fragment that lists the user's notifications in a recycler list, with a footer and a divider
 * under each row. When the adapter is empty on resume, or on a swipe refresh while online, a
 * background task fetches the notifications off the main thread. Back on the main thread, the task
 * fills the adapter and replaces the endless scroll listener. It then switches between the loaded,
 * empty and error views and stops the refresh spinner. The last result is saved and restored under
 * "NOTIFICATIONS", and update events replace the adapter's rows directly.
 */
package com.oz.mobile.ui.list;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.oz.api.OZAPI2;
import com.oz.api.data.Notifications;
import com.oz.eon.R;
import com.oz.mobile.event.OZUpdateActivityListEvent;
import com.oz.mobile.ui.OZBaseFragment;
import com.oz.mobile.ui.components.OZRecyclerView;
import com.oz.mobile.ui.list.adapters.OZActivityAdapter;
import com.oz.mobile.util.OZNetworkMonitor;
import com.oz.mobile.util.OZUtils;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class OZActivityListView extends OZBaseFragment implements
        SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = OZHomeListView.class.getSimpleName();
    private View contentView;
    private View empty;
    /**
     * Holds the last loaded or restored result, or null before either, and is what
     * onSaveInstanceState writes out.
     */
    private Notifications notifications;
    private LinearLayoutManager layoutManager;
    private OZActivityAdapter listAdapter;
    private View footer;
    private AQuery aQuery;
    private OZRecyclerView recyclerView;
    private Typeface fontRegularCondensed;
    private Typeface fontSemiBold;
    /**
     * Holds the one task this fragment tracks. Starting another cancels it, and a cancelled
     * AsyncTask skips onPostExecute, so an older load cannot overwrite a newer one.
     */
    private OZActivityDataTask dataTask;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set by each finished load and removed before the next one is added.
     */
    private OZFeedEndlessScrollListener scrollListener;

    public OZActivityListView() {
    }


    /**
     * Runs at the end of every finished load, including first loads where the spinner was not
     * showing.
     */
    private void onRefreshComplete() {
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Skips loading until onCreateView has run, because the task looks up its views through
     * contentView.
     */
    private void refresh() {
        if (recyclerView != null) {
            startSinglesDataTask(true);
        }
    }

    /**
     * The refreshing flag reaches the task's constructor and decides whether the full-screen
     * preloader is shown. The execute argument is passed too, but doInBackground does not read it.
     */
    private void startSinglesDataTask(boolean refreshing) {

        if (dataTask != null) {
            dataTask.cancel(true);
        }

        dataTask = new OZActivityDataTask(refreshing);
        // The thread pool executor lets this load run alongside other AsyncTasks instead of
        // queuing behind them on the default serial executor.
        dataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                refreshing);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //set the menu options
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main_activity_menu, menu);
        // Places the Cast button in the menu item the inflated menu defines.
        CastButtonFactory.setUpMediaRouteButton(getActivity().getApplicationContext(), menu, R.id.media_route_menu_item);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        this.contentView = inflater.inflate(R.layout.sidebar_recycler_list,
                container, false);
        recyclerView = (OZRecyclerView) contentView.findViewById(R.id.recycler_list);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(
                getActivity()));

        // Used by displayEmptyListLayout to select the empty-state text views and set their
        // typefaces.
        aQuery = new AQuery(contentView);
        fontRegularCondensed = Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.font_regular_condensed));
        fontSemiBold = Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.font_semi_bold));

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);

        empty = contentView.findViewById(R.id.empty);

        // The adapter outlives view recreation, so rows already loaded reappear when the view is
        // rebuilt, and onResume then sees a non-zero count and skips the reload.
        if (listAdapter == null) {
            listAdapter = new OZActivityAdapter(getActivity());
        }
        recyclerView.setAdapter(listAdapter);

        // Inflated with the list as parent only for layout params, and added through the list's
        // own footer support rather than attached directly.
        footer = inflater.inflate(R.layout.sidebar_list_footer, recyclerView,
                false);
        recyclerView.addFooterView(footer);

        // Restored rows fill the adapter before onResume runs. With 5 saved notifications the
        // count is 5 and no load starts, while a saved empty list leaves the count at 0 and
        // triggers a fresh load.
        if (savedInstanceState != null) {
            Notifications savedNotifications = savedInstanceState
                    .getParcelable("NOTIFICATIONS");
            if (savedNotifications != null) {
                notifications = savedNotifications;
                listAdapter.initData(notifications
                        .getNotifications());
            }
        }

        this.swipeRefreshLayout = (SwipeRefreshLayout) contentView
                .findViewById(R.id.swipe_container);

        swipeRefreshLayout.setOnRefreshListener(this);

        return contentView;
    }

    /**
     * Replaces the adapter's rows only; the notifications field, and therefore the saved state,
     * still holds the last loaded result.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OZUpdateActivityListEvent event) {
        listAdapter.updateData(event
                .getNotifications());
    }

    /**
     * When offline, no task is started, so nothing else would clear the spinner; it is stopped
     * here right after the toast.
     */
    @Override
    public void onRefresh() {
        Context context = getActivity();
        if (OZNetworkMonitor.isConnected(context)) {
            refresh();
        } else {
            Toast.makeText(
                    context,
                    context.getString(R.string.no_network_available),
                    Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Start the initial task if the list adapter is empty
        if (listAdapter.getCount() == 0 && recyclerView != null) {
            // Passes false because nothing is on screen yet, so the full preloader is shown
            // instead of the swipe spinner.
            startSinglesDataTask(false);
        } else {
            // Update UI
            listAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A null value is stored as null, and the restore path in onCreateView checks for it.
        outState.putParcelable("NOTIFICATIONS", notifications);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Only the network fetch runs in the background; every view change happens in onPreExecute and
     * onPostExecute on the main thread.
     */
    private class OZActivityDataTask extends AsyncTask<Boolean, Void, Boolean> {

        ProgressBar progressIndicator;
        private View preloadIcon;
        private AnimationDrawable preloadAnimation;
        private LinearLayout emptyNotifications;
        private boolean refreshing;
        private RelativeLayout errorLayout;
        private Notifications loadedNotifications;

        public OZActivityDataTask(boolean refreshing) {
            this.refreshing = refreshing;
        }

        /**
         * aQuery.id selects a view and typeface applies to that selection, so each pair styles the
         * title and then the text.
         */
        private void displayEmptyListLayout() {
            empty.setVisibility(View.VISIBLE);
            emptyNotifications.setVisibility(View.VISIBLE);
            aQuery.id(R.id.empty_activity_title);
            aQuery.typeface(fontSemiBold);
            aQuery.id(R.id.empty_activity_text);
            aQuery.typeface(fontRegularCondensed);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each run hides any empty message or error left over from the previous load before
            // fetching again.
            emptyNotifications = (LinearLayout) contentView.findViewById(R.id.empty_list_activity);
            emptyNotifications.setVisibility(View.GONE);
            errorLayout = (RelativeLayout) contentView.findViewById(R.id.loading_error_layout);
            errorLayout.setVisibility(View.GONE);
            preloadIcon = contentView
                    .findViewById(R.id.info_loading_indicator);
            // The background is set before it is read back, so the cast yields an
            // AnimationDrawable even on the first run.
            preloadIcon.setBackgroundResource(R.drawable.preloader_animation_dark);
            preloadAnimation = (AnimationDrawable) preloadIcon.getBackground();
            // During a swipe refresh the spinner already shows progress and the current rows stay
            // visible, so the preloader is skipped.
            if (!refreshing) {
                empty.setVisibility(View.VISIBLE);
                preloadIcon.setVisibility(View.VISIBLE);
                preloadAnimation.start();
            }
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            // The result is kept in a field for onPostExecute; the Boolean returned is always true
            // and onPostExecute does not read it.
            loadedNotifications = OZAPI2.getUserNotifications();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // The code expects a non-null result and reads a failure from its getError instead of
            // from a null.
            notifications = loadedNotifications;
            // Show the list of notifications
            listAdapter.initData(notifications
                    .getNotifications());
            // Later pages load as the list nears its end, through the notifications' next link; the
            // listener of the previous load goes, or both would load the next page.
            recyclerView.removeOnScrollListener(scrollListener);
            // Builds the listener from the freshly loaded notifications, the shared layout manager
            // and the adapter.
            scrollListener = new OZFeedEndlessScrollListener(notifications, layoutManager, false, listAdapter);
            recyclerView.addOnScrollListener(scrollListener);

            // Show the empty view only if the list has no data
            if(notifications.getNotifications() != null && notifications.getNotifications().size() > 0) {
                empty.setVisibility(View.GONE);
            }
            else {
                // No rows and no error shows the empty message; no rows with an error shows the
                // error handling instead.
                if(notifications.getError() == null) {
                    displayEmptyListLayout();

                }
                else {
                    //error occurred
                    if(isAdded()) {
                        OZUtils.handleError(contentView, notifications.getError(), getActivity(), "Home");
                        errorLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
            //Dismiss the loading indicator everytime
            preloadIcon.setVisibility(View.GONE);

            onRefreshComplete();
        }
    }

    /**
     * Draws one divider below each visible child after the children are painted, spanning the
     * list's padded width. With a width of 1080, 16 of padding on each side, a child bottom of
     * 200, no margin and a 2-pixel drawable, the divider covers 16 to 1064 across and 200 to 202
     * down.
     */
    public class SimpleDividerItemDecoration extends
            RecyclerView.ItemDecoration {
        private Drawable mDivider;

        public SimpleDividerItemDecoration(Context context) {
            mDivider = context.getResources().getDrawable(
                    R.drawable.sidebar_list_divider);
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            // Only children currently laid out are visited, so off-screen rows get no divider
            // until they scroll in.
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                        .getLayoutParams();

                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + mDivider.getIntrinsicHeight();

                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }
    }

    /**
     * Repeats the fragment's own onRefresh logic: it reloads when online, or shows a toast and
     * stops the spinner.
     */
    private class OZActivityOnRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            Context context = getActivity();
            if (OZNetworkMonitor.isConnected(context)) {
                refresh();
            } else {
                Toast.makeText(
                        context,
                        context.getString(R.string.no_network_available),
                        Toast.LENGTH_SHORT).show();
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

}
