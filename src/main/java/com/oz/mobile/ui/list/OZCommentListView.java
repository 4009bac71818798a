/*
 * Shows the comments of one post or moment in a recycler list, with the object itself as the first
 * row, and lets the user add new comments. onResume starts a background load when the adapter is
 * empty. That load reverses the fetched page into oldest-first order, puts the social object at
 * position 0 and a null slot at position 1, and attaches an endless-scroll listener. Event bus
 * subscriptions fetch older pages, start moment playback and focus the comment field. Posting runs
 * in its own task that appends the comment, raises the count in the object's metadata and
 * broadcasts the new count. The shared comments field is replaced by each fetch and saved with the
 * instance state.
 */
package com.oz.mobile.ui.list;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import com.oz.api.OZAPI2;
import com.oz.api.OZDataSingleton2;
import com.oz.api.data.Comment;
import com.oz.api.data.Comments;
import com.oz.api.data.Moment;
import com.oz.api.data.OZObject2;
import com.oz.api.data.OZSocialObject;
import com.oz.api.data.Post;
import com.oz.eon.R;
import com.oz.mobile.OZApp;
import com.oz.mobile.analytics.OZAnalytics;
import com.oz.mobile.analytics.events.ScreenEvent;
import com.oz.mobile.event.OZLoadMoreCommentsEvent;
import com.oz.mobile.event.OZRequestFocusCommentField;
import com.oz.mobile.event.OZStartMomentMomentsEvent;
import com.oz.mobile.event.OZUpdateCommentCountEvent;
import com.oz.mobile.ui.OZBaseFragment;
import com.oz.mobile.ui.components.OZAlertPopupWindow;
import com.oz.mobile.ui.components.OZRecyclerView;
import com.oz.mobile.ui.list.adapters.OZCommentAdapter;
import com.oz.mobile.util.OZNetworkMonitor;
import com.oz.mobile.util.OZUtils;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class OZCommentListView extends OZBaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = OZHomeListView.class.getSimpleName();
    private View contentView;
    private LinearLayoutManager layoutManager;
    /**
     * The post or moment whose comments are listed; set by the four-argument constructor or read
     * back from saved state, and shown as adapter row 0.
     */
    private OZSocialObject socialObject;
    private OZCommentAdapter listAdapter;

    private Typeface fontRegularCondensed;
    private Typeface fontSemiBold;
    private Typeface fontSemiBoldCondensed;

    private LinearLayout addCommentBox;
    private EditText addCommentEditText;
    private TextView addCommentButton;

    /**
     * Latest page returned by the API; a load-more replaces it with the older page, so the next
     * load-more follows that page's previous URL.
     */
    private Comments comments;
    private OZFeedEndlessScrollListener endlessScrollListener;
    /**
     * Written by the post task on its background thread and read in its onPostExecute on the main
     * thread.
     */
    private Comment newComment;
    private OZCommentsDataTask dataTask;
    /**
     * Comment count from the object's metadata, read when the view is created and compared with
     * the adapter size to decide whether older pages remain.
     */
    private int totalNumberOfComments;

    private String time;
    private boolean scrollToBottom;
    private boolean openedFromClubPage;
    private AQuery aQuery;

    private View emptyComments;
    private OZAlertPopupWindow youHaveToBeLoggedInPopupWindow;
    private OZRecyclerView ozRecyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;

    public OZCommentListView() {
        // Required empty public constructor
    }

    /**
     * Reloads only when a network is available; otherwise it shows a toast and clears the spinner
     * itself, because no task will run to clear it.
     */
    @Override
    public void onRefresh() {
        Context context = getActivity();
        if (OZNetworkMonitor.isConnected(context)) {
            refresh();
        }else{
            Toast.makeText(context, context.getString(R.string.no_network_available), Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void onRefreshComplete(){
        swipeRefreshLayout.setRefreshing(false);
    }

    private void refresh(){
        if(ozRecyclerView != null){
            startSinglesDataTask(true);
        }
    }

    /**
     * Cancels the previous load first; a cancelled AsyncTask does not get onPostExecute, so only
     * the newest load writes to the adapter. Only the constructor argument is read by the task;
     * the executor parameter is passed along unused.
     */
    private void startSinglesDataTask(boolean refreshing){
        if(dataTask != null){
            dataTask.cancel(true);
        }
        dataTask = new OZCommentsDataTask(refreshing);
        dataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, refreshing);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        contentView = inflater.inflate(R.layout.recycler_cards_list, container, false);
        ozRecyclerView = (OZRecyclerView) contentView.findViewById(R.id.recycler_list);

        // Converts 50 dp to pixels with rounding, e.g. density 2.0 gives 100.5, cast to 100 px of
        // bottom padding on the list.
        int amountToScrollOnFocus = (int) ((50 * getResources().getDisplayMetrics().density) + 0.5f);
        ozRecyclerView.setPadding(0, 0, 0, amountToScrollOnFocus);

        aQuery = new AQuery(contentView);

        fontRegularCondensed = Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.font_regular_condensed));
        fontSemiBold = Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.font_semi_bold));
        fontSemiBoldCondensed = Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.font_semi_bold_condensed));

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        ozRecyclerView.setLayoutManager(layoutManager);
        addCommentBox = (LinearLayout) contentView.findViewById(R.id.add_comment);
        addCommentEditText = (EditText) contentView.findViewById(R.id.comment_field);
        // Both the focus and click listeners scroll the list to its end after a short delay.
        addCommentEditText.setOnFocusChangeListener(new OZCommentEditFocusListener());
        addCommentEditText.setOnClickListener(new OZCommentEditOnClickListener());
        addCommentButton = (TextView) contentView.findViewById(R.id.add_comment_button);
        addCommentButton.setTypeface(fontSemiBoldCondensed);
        addCommentButton.setOnClickListener(new OZAddCommentOnClickListener());

        // On recreation the object and comments come back from the bundle under the keys written
        // in onSaveInstanceState; any exception while restoring adapter data is ignored.
        if (savedInstanceState != null) {
            socialObject = savedInstanceState.getParcelable("SOCIAL_OBJECT");
            Comments savedComments = savedInstanceState.getParcelable("COMMENTS");
            if (savedComments != null) {
                try {
                    comments = savedComments;
                    listAdapter.initData(savedComments.getComments());
                } catch (Exception e) {

                }
            }
        }

        // Needs socialObject set, either by the constructor or by the restore above, since the
        // adapter is built with this count.
        totalNumberOfComments = socialObject.getMeta().getNumberOfComments();
        // The adapter is created once and kept while this fragment instance lives, so a recreated
        // view reuses the loaded rows.
        if (listAdapter == null) {
            listAdapter = new OZCommentAdapter(getActivity(), totalNumberOfComments, ozRecyclerView, this, openedFromClubPage);
            ozRecyclerView.setAdapter(listAdapter);
        }

        swipeRefreshLayout = ((SwipeRefreshLayout) contentView.findViewById(R.id.swipe_container));
        swipeRefreshLayout.setOnRefreshListener(this);
        // Pull-to-refresh is turned off; the layout is still used to show and clear the refresh
        // indicator.
        swipeRefreshLayout.setEnabled(false);

        // Inflated with the list as parent only for layout parameters; it is attached later as a
        // footer by displayEmptyListLayout.
        emptyComments = (View) inflater.inflate(R.layout.empty_list_comments, ozRecyclerView, false);
        aQuery.id(emptyComments.findViewById(R.id.empty_comments_title));
        aQuery.typeface(fontSemiBold);
        aQuery.id(emptyComments.findViewById(R.id.empty_comments_text));
        aQuery.typeface(fontRegularCondensed);

        return contentView;
    }

    /**
     * The adapter holds two extra rows, the object and the null slot, so item count minus 2 is the
     * number of loaded comments; e.g. a total of 30 with 22 items means 20 loaded, so an older
     * page is fetched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OZLoadMoreCommentsEvent event) {
        if (totalNumberOfComments > listAdapter.getItemCount()-2) {
            new OZLoadMoreCommentsDataTask().execute("");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OZStartMomentMomentsEvent event) {
        listAdapter.playMoments(event.getVisiblePositions());
    }

    /**
     * Focuses the field first, then asks for the soft keyboard without forcing it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OZRequestFocusCommentField event) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        addCommentEditText.requestFocus();
        imm.showSoftInput(addCommentEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * An empty adapter triggers a load with the preloader shown; otherwise rows already present
     * are simply redrawn.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (listAdapter.getItemCount() == 0 && ozRecyclerView != null) {
            startSinglesDataTask(false);
        } else {
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("COMMENTS", comments);
        outState.putParcelable("SOCIAL_OBJECT", socialObject);
        super.onSaveInstanceState(outState);
    }

    /**
     * Stores the values read later: scrollToBottom by the load task and openedFromClubPage by the
     * adapter constructor.
     */
    public OZCommentListView(OZSocialObject socialObject, String time, boolean scrollToBottom, boolean openedFromClubPage) {
        this.socialObject = socialObject;
        this.time = time;
        this.scrollToBottom = scrollToBottom;
        this.openedFromClubPage = openedFromClubPage;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Report the comments screen view
        OZAnalytics.with(getContext()).log(new ScreenEvent(ScreenEvent.ScreenType.COMMENTS));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops an in-flight load when the fragment stops.
        OZUtils.cancelDataTask(dataTask);
    }

    /**
     * Loads the first page of comments and rebuilds the whole adapter from it; the refreshing flag
     * decides whether the full-screen preloader is shown.
     */
    private class OZCommentsDataTask extends AsyncTask<Boolean, Void, Boolean> {
        private Comments loadedComments;
        private AnimationDrawable preloadAnimation;
        private View preloadIcon;
        private View empty;
        private RelativeLayout errorLayout;
        private boolean refreshing;

        public OZCommentsDataTask(boolean refreshing) {
            this.refreshing = refreshing;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            errorLayout = (RelativeLayout) contentView.findViewById(R.id.loading_error_layout);
            errorLayout.setVisibility(View.GONE);
            empty = (View) contentView.findViewById(R.id.cards_empty);
            preloadIcon = contentView.findViewById(R.id.info_loading_indicator);
            preloadIcon.setBackgroundResource(R.drawable.preloader_animation_dark);
            preloadAnimation = (AnimationDrawable) preloadIcon.getBackground();

            // Takes the empty-state view off the list when exactly one footer is present, before
            // the new data arrives.
            if (ozRecyclerView.getFooterViewsCount() == 1 && emptyComments != null){
                ozRecyclerView.removeHeaderView(emptyComments);
            }

            // A refresh already shows the swipe indicator, so the preloader and empty panel appear
            // only on a first load.
            if(!refreshing) {
                empty.setVisibility(View.VISIBLE);
                preloadIcon.setVisibility(View.VISIBLE);
                preloadAnimation.start();
            }
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            // With no social object no request is made and loadedComments stays null.
            if (socialObject != null) {
                loadedComments = OZAPI2.getCommentsUsingUrl(socialObject.getLinks().getComments());
            }
            // Always reports true; the outcome is judged afterwards from loadedComments and the
            // error held by comments.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // A failed fetch returns null, so the comments from the previous load are kept.
            if (loadedComments != null) {
                comments = loadedComments;
            }
            // The fragment may have been detached while loading; without this check the view and
            // resource calls below would run without an activity.
            if (isAdded()) {
                //re-order the array from oldest to newest
                Collections.reverse(comments.getComments());
                // E.g. a page [c3, c2, c1] is reversed to [c1, c2, c3] and becomes [object, null,
                // c1, c2, c3].
                ArrayList<OZObject2> tempArray = new ArrayList<>();
                tempArray.addAll(comments.getComments());
                tempArray.add(0, socialObject);
                // empty slot at position 1 for the adapter
                tempArray.add(1, null);
                listAdapter.initData(tempArray);
                // The old listener is removed so repeated loads do not stack scroll listeners over
                // stale data.
                if (endlessScrollListener != null) {
                    ozRecyclerView.removeOnScrollListener(endlessScrollListener);
                }
                endlessScrollListener = new OZFeedEndlessScrollListener(comments, layoutManager, true, listAdapter);
                ozRecyclerView.addOnScrollListener(endlessScrollListener);

                int numberOfComments = 0;
                if (comments.getComments() != null && comments.getComments().size() > 0) {
                    // A post with a non-empty image URL is stacked from the end; otherwise the
                    // list scrolls to item count minus 2, e.g. position 3 with three comments
                    // (five rows).
                    if(scrollToBottom){
                        if(socialObject instanceof Post && !((Post) socialObject).getImageUrl().equals("")){
                            ((LinearLayoutManager)ozRecyclerView.getLayoutManager()).setStackFromEnd(true);
                        }else {
                            ozRecyclerView.getLayoutManager().scrollToPosition(listAdapter.getItemCount() - 2);
                        }
                    }
                    empty.setVisibility(View.GONE);

                    numberOfComments = comments.getComments().size();
                    // The metadata count is only raised, never lowered; when a page holds more
                    // comments than reported, the new count is broadcast and row 0, which shows
                    // the object, is redrawn.
                    if(socialObject.getMeta().getNumberOfComments() < numberOfComments) {
                        socialObject.getMeta().setNumberOfComments(numberOfComments);
                        OZApp.get().getEventBus().post(new OZUpdateCommentCountEvent(numberOfComments, socialObject.getId()));
                        listAdapter.notifyItemChanged(0);
                    }
                } else{
                    // No comments and no error means an empty discussion; an error is handed to
                    // the shared handler and the error layout is shown.
                    if(comments.getError() == null) {
                        displayEmptyListLayout();
                    } else {
                        OZUtils.handleError(contentView, comments.getError(), getActivity(), "Home");
                        errorLayout.setVisibility(View.VISIBLE);
                    }
                }

                // Runs after success, empty list or error alike: hides the preloader, shows the
                // comment box and ends any refresh.
                preloadIcon.setVisibility(View.GONE);
                addCommentBox.setVisibility(View.VISIBLE);
                onRefreshComplete();
            }
        }
        /**
         * Adds the empty-state view only when the list does not already have one footer, and swaps
         * in the post-specific text when row 0 is a post.
         */
        private void displayEmptyListLayout(){
            if (ozRecyclerView.getFooterViewsCount() != 1 && emptyComments != null) {
                ozRecyclerView.addFooterView(emptyComments);

                if(listAdapter.getItem(0) instanceof Post) {
                    TextView textView = (TextView) emptyComments.findViewById(R.id.empty_comments_text);
                    textView.setText(getResources().getString(R.string.empty_comments_post_text));
                }
                empty.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fetches the next older page through the current page's previous URL and replaces comments
     * with it.
     */
    private class OZLoadMoreCommentsDataTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            comments = OZAPI2.getCommentsUsingUrl(comments.getPreviousUrl());
            // A null response yields false and nothing is added to the adapter.
            return (comments != null);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                // The page is turned oldest-first and passed to the adapter with position 2, the
                // first slot after the object and the null slot.
                Collections.reverse(comments.getComments());
                listAdapter.addItems(comments.getComments(), 2);
            }
        }
    }

    /**
     * Sends the text given as the first parameter to the comment endpoint matching the object's
     * type, Moment or Post.
     */
    private class OZPostCommentDataTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            String comment = params[0];
            boolean success = false;
            if (socialObject instanceof Moment) {
                newComment = OZAPI2.postCommentOnMoment(socialObject.getId(), comment);
            } else if (socialObject instanceof Post) {
                newComment = OZAPI2.postCommentOnPost(socialObject.getId(), comment);
            }

            if (newComment != null) {
                success = true;
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The button was disabled by the click handler, so it is re-enabled on both success
            // and failure.
            if (result) {
                // Scrolls to the current item count, then appends the returned comment and clears
                // the input.
                ozRecyclerView.getLayoutManager().scrollToPosition(listAdapter.getItemCount());
                listAdapter.addItem(newComment);
                addCommentEditText.setText("");
                addCommentButton.setEnabled(true);

                //increment local number of comments and broadcast the new count
                int numberOfComments = socialObject.getMeta().getNumberOfComments() + 1;
                // Keeps the local count in step with the new comment, broadcasts it with the
                // object's id and redraws row 0.
                socialObject.getMeta().setNumberOfComments(numberOfComments);
                OZApp.get().getEventBus().post(new OZUpdateCommentCountEvent(numberOfComments, socialObject.getId()));
                listAdapter.notifyItemChanged(0);
            } else {
                addCommentButton.setEnabled(true);
            }
        }
    }

    private class OZYouHaveToBeLoggedInClickListener implements OZAlertPopupWindow.OnClickListener {
        @Override
        public void onConfirmClicked() {
            // The only action in the popup just closes it.
            youHaveToBeLoggedInPopupWindow.dismiss();
        }
    }

    private class OZAddCommentOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Anonymous users get a popup instead of a request.
            if(OZDataSingleton2.getInstance().getIsAnonymous())
            {
                youHaveToBeLoggedInPopupWindow = new OZAlertPopupWindow(getLayoutInflater(), getActivity());
                youHaveToBeLoggedInPopupWindow.setTextContent(getResources().getString(R.string.you_have_to_be_logged_in_title), getResources().getString(R.string.you_have_to_be_logged_in_text));
                youHaveToBeLoggedInPopupWindow.setButtonBackgroundColor(getResources().getColor(R.color.application_navigation_color));
                youHaveToBeLoggedInPopupWindow.setButtonTextColor(getResources().getColor(R.color.white));
                youHaveToBeLoggedInPopupWindow.setOnClickListener(new OZYouHaveToBeLoggedInClickListener());
                youHaveToBeLoggedInPopupWindow.showAtLocation(Gravity.CENTER, 0, 0);
            }
            else
            {
                // The button stays disabled while a post is in flight, which blocks a second send
                // until the task finishes.
                addCommentButton.setEnabled(false);
                String comment = addCommentEditText.getText().toString();
                // Whitespace-only text such as "   " trims to length 0, so no request is made and
                // the button is enabled again.
                if (!comment.isEmpty() && comment.trim().length() > 0) {
                    new OZPostCommentDataTask().execute(comment);
                    // Once a comment is being sent, the empty-state footer is taken off the list.
                    if (ozRecyclerView.getFooterViewsCount() == 1 && emptyComments != null) {
                        ozRecyclerView.removeFooterView(emptyComments);
                    }
                } else {
                    addCommentButton.setEnabled(true);
                }
            }
        }
    }

    private class OZCommentEditOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The 200 ms delay runs the scroll after the click has been handled, not during it.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ozRecyclerView.smoothScrollToPosition(listAdapter.getItemCount());
                }
            }, 200);
        }
    }

    private class OZCommentEditFocusListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only gaining focus scrolls; losing focus does nothing.
            if (hasFocus) {
                final Handler handler = new Handler();
                // Same delayed scroll to the end as the click listener.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ozRecyclerView.smoothScrollToPosition(listAdapter.getItemCount());
                    }
                }, 200);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only passes the hint to the base fragment.
        super.setUserVisibleHint(isVisibleToUser);
    }
}
