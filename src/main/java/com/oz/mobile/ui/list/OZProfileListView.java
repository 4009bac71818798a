/*
 * Shows a user's profile as a header placed on top of a recycler list, with that user's moments
 * feed loaded in the background below it. The user comes from the constructor, from saved state,
 * or from the logged-in user, and only the last case sets currentUserProfile and the options menu.
 * OZUserMomentsListTask fetches the wall, installs an endless scroll listener and fills the
 * adapter, then shows the items, an empty view or an error view. On the own profile, tapping the
 * avatar leads to a mode dialog, then ImageCropActivity, a Cloudinary upload and
 * OZAPI2.updateAvatar. It then posts OZUserUpdatedEvent, which redraws the header. EventBus events
 * also update like and comment counts and append feed pages, while lifecycle and visibility
 * callbacks stop and restart moment playback.
 */
package com.oz.mobile.ui.list;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;
import com.androidquery.AbstractAQuery;

import com.cloudinary.Cloudinary;
import com.facebook.CallbackManager;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.oz.api.OZAPI2;
import com.oz.api.OZDataSingleton2;
import com.oz.api.data.FeedObjects;
import com.oz.api.data.User;
import com.oz.eon.R;
import com.oz.imagezoomcrop.imagecrop.ImageCropActivity;
import com.oz.imagezoomcrop.imagecrop.PicModeSelectDialogFragment;
import com.oz.mobile.OZApp;
import com.oz.mobile.analytics.OZAnalytics;
import com.oz.mobile.analytics.events.ScreenEvent;
import com.oz.mobile.event.OZStartUserMomentsEvent;
import com.oz.mobile.event.OZUpdateCommentCountEvent;
import com.oz.mobile.event.OZUpdateLikeCountEvent;
import com.oz.mobile.event.OZUpdateUserFeedEvent;
import com.oz.mobile.event.OZUserUpdatedEvent;
import com.oz.mobile.ui.OZBaseFragment;
import com.oz.mobile.ui.components.OZRecyclerView;
import com.oz.mobile.ui.list.adapters.OZUserFeedAdapter;
import com.oz.mobile.util.OZCloudinaryUtil;
import com.oz.mobile.util.OZNetworkMonitor;
import com.oz.mobile.util.OZUtils;
import com.oz.mobile.util.imageTransformations.CircleTransform;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class OZProfileListView extends OZBaseFragment implements PicModeSelectDialogFragment.IPicModeSelectListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Passed to startActivityForResult by actionProfilePic and matched again in onActivityResult.
     */
    public static final int REQUEST_CODE_UPDATE_PIC = 1;

    private static final String TAG = OZProfileListView.class.getSimpleName();

    private User user;
    /**
     * True only when no user was supplied and the logged-in user is shown; it selects the wall
     * endpoint, makes the avatar clickable and changes header texts, and it is kept across
     * recreation through saved state.
     */
    private boolean currentUserProfile;

    private OZUserFeedAdapter listAdapter;
    private FeedObjects moments;
    private SwipeRefreshLayout swipeRefreshLayout;
    private OZRecyclerView recyclerView;
    /**
     * Kept so startInitialTask can cancel a load still in flight before starting another.
     */
    private OZUserMomentsListTask initialTask;
    /**
     * Built from the FeedObjects of the latest load, so it is removed and replaced after every
     * load.
     */
    private OZFeedEndlessScrollListener feedScrollListener;

    private Typeface fontSemiBoldCondensed;
    private Typeface fontRegularCondensed;
    private Typeface fontSemiBold;

    private View contentView;
    private View placeHolderView;
    private AQuery aQuery;
    /**
     * Started by showProfilePictureUploadingSpinner and stopped by
     * hideProfilePictureUploadingSpinner, so the hide step relies on the show step having run
     * first.
     */
    private AnimationDrawable preloadAnimation;

    /**
     * Created in onCreate; onActivityResult hands every result to it before checking its own
     * request code.
     */
    private CallbackManager callbackManager;

    /**
     * With no user set, onCreateView falls back to the logged-in user.
     */
    public OZProfileListView() {
    }

    /**
     * A user given here is replaced by the saved one when the view is recreated from saved state.
     */
    public OZProfileListView(User user) {
        this.user = user;
    }

    /**
     * The action is "action-camera" or "action-gallery" as chosen in onPicModeSelected; the
     * cropped image path comes back in onActivityResult.
     */
    private void actionProfilePic(String action) {
        Intent intent = new Intent(getActivity(), ImageCropActivity.class);
        intent.putExtra("ACTION", action);
        startActivityForResult(intent, REQUEST_CODE_UPDATE_PIC);
    }

    /**
     * The caller owns the returned stream; OZUploadToCloudinaryTask closes it with
     * try-with-resources, and a missing file surfaces there as an IOException.
     */
    private InputStream getAssetStream(final String imagePath) throws FileNotFoundException {

        File file = new File(imagePath);
        FileInputStream fis = new FileInputStream(file);
        return fis;
    }

    /**
     * Reloads the user and redraws the header through updateUser, then undoes the visibility
     * changes made by showProfilePictureUploadingSpinner.
     */
    private void hideProfilePictureUploadingSpinner() {
        updateUser();
        AbstractAQuery profilePictureLoadingIndicator = aQuery.id(R.id.profile_picture_loading_indicator);
        profilePictureLoadingIndicator.visibility(View.GONE);
        AbstractAQuery profileUserInformation = aQuery.id(R.id.profile_user_information);
        profileUserInformation.visibility(View.VISIBLE);
        AbstractAQuery profileBackgroundImage = aQuery.id(R.id.profile_background_image);
        profileBackgroundImage.visibility(View.VISIBLE);
        preloadAnimation.stop();
    }

    /**
     * Called at the end of every load, so the swipe spinner stops whether the load found items,
     * nothing, or an error.
     */
    private void onRefreshComplete() {

        swipeRefreshLayout.setRefreshing(false);

    }

    private void refresh() {

        startInitialTask(true);
    }

    /**
     * A missing avatar (empty or the text "null") shows the placeholder and hides the shader, and
     * for another user's profile also hides the change-photo layout. Otherwise one
     * Cloudinary-transformed URL (750 by 750, fill crop) feeds both the full-width background and
     * the circular avatar drawn by Glide.
     */
    private void setHeaderImages() {

        ImageView profileImage = (ImageView) placeHolderView.findViewById(R.id.profile_image);

        if (user == null || user.getAvatarUrl().equals("") || user.getAvatarUrl().equals("null")
                || user.getAvatarUrl().isEmpty()) {
            AbstractAQuery emptyProfileImage = aQuery.id(R.id.empty_profile_image);
            emptyProfileImage.visibility(View.VISIBLE);
            AbstractAQuery profileBackgroundImageShader = aQuery.id(R.id.profile_background_image_shader);
            profileBackgroundImageShader.visibility(View.GONE);
            if (!currentUserProfile) {
                AbstractAQuery changePhotoLayout = aQuery.id(R.id.change_photo_layout);
                changePhotoLayout.visibility(View.GONE);
            }
        } else {

            String transformedProfilePictureUrl = OZCloudinaryUtil.transform(user
                    .getAvatarUrl(), "w_750,h_750,c_fill");

            AbstractAQuery profileBackgroundImage = aQuery.id(
                    R.id.profile_background_image);
            profileBackgroundImage.image(transformedProfilePictureUrl, true, true, 0, 0, null, -2);

            com.bumptech.glide.Glide.with(getActivity())
                    .load(transformedProfilePictureUrl)
                    .transform(new CircleTransform())
                    .into(profileImage);
        }
    }

    private void setUserData() {

        if (user == null) {

            return;
        }


        String userFirstName = user.getFirstName();
        String userLastName = user.getLastName();
        String username = user.getUsername();

        AbstractAQuery profileName = aQuery.id(R.id.profile_name);
        profileName.text(userFirstName + " " + userLastName);
        profileName.typeface(fontSemiBoldCondensed);

        AbstractAQuery profileUsername = aQuery.id(R.id.profile_username);
        profileUsername.text("@" + username);
        profileUsername.typeface(fontSemiBoldCondensed);

        if (currentUserProfile) {
            AbstractAQuery profileImage = aQuery.id(R.id.profile_image);
            // The photo picker is wired only on the own profile, so other users' avatars do
            // nothing on tap.
            profileImage.clicked(new OZUpdateProfilePhotoOnClickListener());

            AbstractAQuery myMomentsHeader = aQuery.id(R.id.card_header);
            myMomentsHeader.text(getResources().getString(R.string.my_moments_header));
            myMomentsHeader.typeface(fontSemiBoldCondensed);

        } else {
            AbstractAQuery userMomentsHeader = aQuery.id(R.id.card_header);
            userMomentsHeader.text("@" + username + "'s Moments");
            userMomentsHeader.typeface(fontSemiBoldCondensed);
        }

        AbstractAQuery emptyProfileTitle = aQuery.id(R.id.empty_profile_title);
        emptyProfileTitle.typeface(fontSemiBold);

        AbstractAQuery emptyProfileText = aQuery.id(R.id.empty_profile_text);
        emptyProfileText.typeface(fontRegularCondensed);
    }

    /**
     * Registers this fragment so the dialog's choice arrives in onPicModeSelected.
     */
    private void showAddProfilePictureDialog() {

        FragmentManager fragmentManager = getActivity().getFragmentManager();
        PicModeSelectDialogFragment alertDialog = new PicModeSelectDialogFragment();
        alertDialog.setiPicModeSelectListener(this);
        alertDialog.show(fragmentManager, "picModeSelector");
    }

    /**
     * Hides the user information and background and shows the loading indicator in their place,
     * until hideProfilePictureUploadingSpinner reverses it.
     */
    private void showProfilePictureUploadingSpinner() {

        AbstractAQuery profileUserInformation = aQuery.id(R.id.profile_user_information);
        profileUserInformation.visibility(View.INVISIBLE);
        AbstractAQuery profileBackgroundImage = aQuery.id(R.id.profile_background_image);
        profileBackgroundImage.visibility(View.INVISIBLE);
        AbstractAQuery profilePictureLoadingIndicator = aQuery.id(R.id.profile_picture_loading_indicator);
        profilePictureLoadingIndicator.visibility(View.VISIBLE);

        profilePictureLoadingIndicator = aQuery.id(R.id.profile_picture_loading_indicator);
        // The background has to be set before it is read back on the next lines, so the cast gets
        // the preloader drawable just assigned.
        profilePictureLoadingIndicator.background(R.drawable.preloader_animation_dark);
        profilePictureLoadingIndicator = aQuery.id(R.id.profile_picture_loading_indicator);
        preloadAnimation = (AnimationDrawable) profilePictureLoadingIndicator.getView().getBackground();
        preloadAnimation.start();
    }

    /**
     * Cancelling the previous AsyncTask keeps its onPostExecute from running, so only the newest
     * load fills the list; the thread-pool executor keeps this load from waiting behind the serial
     * upload and avatar tasks.
     */
    private void startInitialTask(boolean forceRefresh) {

        if (initialTask != null) {
            initialTask.cancel(true);
        }

        initialTask = new OZUserMomentsListTask();

        initialTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, forceRefresh);
    }

    /**
     * Second step of an avatar change, run with the secure URL returned by the upload.
     */
    private void updateAvatar(String url) {

        new OZUpdateAvatarTask().execute(url);
    }

    /**
     * Reached after an avatar update or an OZUserUpdatedEvent; after the redraw it hides the
     * placeholder image whatever setHeaderImages decided.
     */
    private void updateUser() {
        user = OZDataSingleton2.getInstance().getUser();
        setHeaderImages();
        setUserData();

        AbstractAQuery emptyProfileImage = aQuery.id(R.id.empty_profile_image);
        emptyProfileImage.visibility(View.GONE);
    }

    private void uploadToCloudinary(String imagePath) {
        new OZUploadToCloudinaryTask().execute(imagePath);
    }

    /**
     * The Facebook callback manager gets the result first; a successful crop result then carries
     * the file path in the "image-path" extra, which starts the upload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {

        callbackManager.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_UPDATE_PIC && resultCode == Activity.RESULT_OK) {
            uploadToCloudinary((String) data.getExtras().get(
                    "image-path"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must exist before any activity result arrives, since onActivityResult calls it
        // unconditionally.
        callbackManager = CallbackManager.Factory.create();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Reached only on the own profile, the one path that calls setHasOptionsMenu(true); the
        // menu's media route item becomes the cast button.
        inflater.inflate(R.menu.main_activity_menu, menu);
        // Set up the media route button
        CastButtonFactory.setUpMediaRouteButton(getActivity().getApplicationContext(), menu, R.id.media_route_menu_item);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        contentView = inflater.inflate(R.layout.recycler_cards_list, container, false);

        recyclerView = (OZRecyclerView) contentView.findViewById(R.id.recycler_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Saved state wins over a constructor user and also restores currentUserProfile; with
        // neither, the logged-in user's own profile is shown.
        if (savedInstanceState != null) {

            user = savedInstanceState.getParcelable("USER");
            currentUserProfile = savedInstanceState.getBoolean("CURRENT_USER_PROFILE");
        } else if (user == null) {
            // no user given: show the logged-in user's own profile
            user = OZDataSingleton2.getInstance().getUser();
            currentUserProfile = true;
            setHasOptionsMenu(true);
        }

        // With no user at all the host activity is finished and the bare layout returned, leaving
        // listAdapter null so onResume returns early.
        if (user == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return contentView;
        }

        swipeRefreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The refresh spinner scales in and travels from 0 to 500 px.
        swipeRefreshLayout.setProgressViewOffset(true, 0, 500);

        fontSemiBoldCondensed = Typeface.createFromAsset(getActivity().getAssets(),
                getString(R.string.font_semi_bold_condensed));
        fontRegularCondensed = Typeface.createFromAsset(getActivity().getAssets(),
                getString(R.string.font_regular_condensed));
        fontSemiBold = Typeface.createFromAsset(getActivity().getAssets(),
                getString(R.string.font_semi_bold));

        // Inflated with the recycler as parent only for layout parameters, then attached later as
        // its header; aQuery is bound to this header, so every aQuery.id lookup searches inside
        // it.
        placeHolderView = inflater.inflate(R.layout.profile_header, recyclerView, false);
        aQuery = new AQuery(placeHolderView);

        setHeaderImages();
        setUserData();

        // The adapter and header are attached only the first time a view is created for this
        // fragment instance.
        if (listAdapter == null) {
            listAdapter = new OZUserFeedAdapter(getActivity(), recyclerView, this, user.getId(), true);
            recyclerView.setAdapter(listAdapter);
            recyclerView.addHeaderView(placeHolderView);
        }

        return contentView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OZUpdateCommentCountEvent commentCountEvent) {
        // Matches the moment by id and sets its new comment count.
        listAdapter.updateCommentCount(commentCountEvent.getCount(), commentCountEvent.getId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OZUpdateUserFeedEvent updateUserFeedEvent) {

        // An empty page means no more items, so only the footer indicator is hidden; otherwise the
        // page is passed to the adapter with updateData.
        if (updateUserFeedEvent.getObjects().size() == 0) {
            recyclerView.hideLoadingIndicator();
        } else {
            listAdapter.updateData(updateUserFeedEvent.getObjects(), false);
        }
    }

    @Override
    public void onPicModeSelected(String mode) {

        // "Camera" in any letter case opens the camera; any other mode opens the gallery.
        actionProfilePic(mode.equalsIgnoreCase("Camera") ? "action-camera"
                : "action-gallery");
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRefresh() {
        // Offline, no task runs to call onRefreshComplete, so the spinner is stopped right here
        // after the toast.
        if (OZNetworkMonitor.isConnected(getActivity())) {

            refresh();
        } else {
            Toast.makeText(getActivity(), getActivity().getString(R.string.no_network_available),
                    Toast.LENGTH_SHORT).show();

            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (listAdapter == null) {
            return;
        }

        // An empty adapter starts the first load without forcing; with items already shown,
        // playback resumes only while the user visible hint is set.
        if (listAdapter.getItemCount() == 0) {
            startInitialTask(false);
        } else {
            if (getUserVisibleHint()) {
                listAdapter.restartLastMoment();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OZStartUserMomentsEvent startUserMomentsEvent) {
        // Starts playback for the positions the event reports as visible.
        listAdapter.playMoments(startUserMomentsEvent.getVisiblePositions());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys are read back in onCreateView when the fragment is recreated.
        outState.putParcelable("USER", user);
        outState.putBoolean("CURRENT_USER_PROFILE", currentUserProfile);
    }

    @Override
    public void onStart() {
        super.onStart();

        OZAnalytics.with(getContext()).log(new ScreenEvent(ScreenEvent.ScreenType.USER_PROFILE));
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stops the playing moment whenever the fragment leaves the screen; listAdapter is null if
        // onCreateView returned early.
        if (listAdapter != null) {
            listAdapter.stopCurrentMoment(true, false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OZUserUpdatedEvent userUpdatedEvent) {
        // Posted by OZUpdateAvatarTask after a successful avatar change.
        updateUser();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OZUpdateLikeCountEvent likeCountEvent) {
        listAdapter.updateLikeCount(likeCountEvent.getId(), likeCountEvent.isLiked(), likeCountEvent.getCount());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Visibility changes start or stop playback only once the adapter holds items.
        if (listAdapter != null && listAdapter.getItemCount() != 0) {
            if (isVisibleToUser) {
                listAdapter.restartLastMoment();
            } else {
                listAdapter.stopCurrentMoment(true, true);
            }

        }
    }

    /**
     * Sends the uploaded image URL to the API off the main thread. On success it reloads the user
     * and posts OZUserUpdatedEvent; on failure it shows a toast if the fragment is still attached.
     * The spinner is hidden only while attached, because its views belong to this fragment.
     */
    private class OZUpdateAvatarTask extends AsyncTask<String, String, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {

            return OZAPI2.updateAvatar(params[0]);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            if (success) {
                user = OZDataSingleton2.getInstance().getUser();
                OZApp.get().getEventBus().post(new OZUserUpdatedEvent());
            } else if (isAdded()) {
                Toast.makeText(getActivity(), getResources().getString(R.string.settings_update_failed),
                        Toast.LENGTH_SHORT).show();
            }
            if (isAdded()) {
                hideProfilePictureUploadingSpinner();
            }
        }
    }

    /**
     * First step of an avatar change. onPreExecute shows the spinner on the main thread, and
     * doInBackground makes an unsigned upload with the "user_avatar" preset. A null result means
     * failure and ends with a toast and the spinner hidden; a map result passes its "secure_url"
     * on to updateAvatar.
     */
    private class OZUploadToCloudinaryTask extends AsyncTask<String, String, Map> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showProfilePictureUploadingSpinner();
            listAdapter.restartLastMoment();
        }

        @Override
        protected Map doInBackground(String... args) {

            Map config = new HashMap();
            config.put("cloud_name", "CLOUDINARY_CLOUD_NAME");
            // Without the system property set, the default API host is used as the upload prefix.
            config.put("upload_prefix", System.getProperty("oz.cloudinary.upload_prefix", "https://api.cloudinary.com"));

            try (InputStream assetStream = getAssetStream(args[0])) {

                return new Cloudinary(config).uploader().unsignedUpload(assetStream, "user_avatar", null);
            } catch (IOException | UnknownError error) {

                // Any caught failure prints its stack trace and returns null, which onPostExecute
                // treats as a failed upload.
                error.printStackTrace();

                return null;
            }
        }

        @Override
        protected void onPostExecute(Map result) {
            super.onPostExecute(result);

            if (result != null) {
                String secureUrl = (String) result.get("secure_url");
                OZProfileListView.this.updateAvatar(secureUrl);
            } else if (isAdded()) {
                Toast.makeText(getActivity(), getResources().getString(R.string.settings_update_failed),
                        Toast.LENGTH_SHORT).show();
                hideProfilePictureUploadingSpinner();
            }
        }
    }

    private class OZUpdateProfilePhotoOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            showAddProfilePictureDialog();
        }
    }

    /**
     * Loads the first page of the user's moments. Views found in onPreExecute are kept in fields
     * for onPostExecute; its own preloadAnimation is separate from the avatar spinner's.
     */
    private class OZUserMomentsListTask extends AsyncTask<Boolean, Void, Boolean> {

        private View emptyMoments;
        private View empty;
        private RelativeLayout errorLayout;
        private AnimationDrawable preloadAnimation;
        private View preloadIcon;

        /**
         * Shows the no-moments message and hides the card header; for another user's profile the
         * empty-state button is hidden too.
         */
        private void setEmptyView() {

            emptyMoments.setVisibility(View.VISIBLE);

            AbstractAQuery cardHeader = aQuery.id(R.id.card_header);
            cardHeader.visibility(View.GONE);

            if (!currentUserProfile) {
                AbstractAQuery emptyMomentsBtn = aQuery.id(R.id.empty_moments_btn);
                emptyMomentsBtn.visibility(View.GONE);
            }
        }

        /**
         * Adds the loading footer at most once, and only while attached. A first page of 12
         * objects hides the indicator because 12 is below 20, while 20 or more keep it shown for
         * paging.
         */
        private void setLoadingIndicatorFooter() {
            if (recyclerView.getFooterViewsCount() == 0 && isAdded()) {
                recyclerView.addLoadingIndicatorFooter(getActivity());
            }
            if (moments.getObjects().size() < 20) {
                recyclerView.hideLoadingIndicator();
            } else {
                recyclerView.showLoadingIndicator();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Resets the header to its loading state: the cards_empty container is shown, the
            // empty message and error layout are hidden, and the preloader animates.
            empty = placeHolderView.findViewById(R.id.cards_empty);
            empty.setVisibility(View.VISIBLE);
            emptyMoments = placeHolderView.findViewById(R.id.empty_profile_moments);
            emptyMoments.setVisibility(View.GONE);
            errorLayout = (RelativeLayout) contentView.findViewById(R.id.loading_error_layout);
            errorLayout.setVisibility(View.GONE);
            preloadIcon = contentView.findViewById(R.id.info_loading_indicator);
            preloadIcon.setBackgroundResource(R.drawable.preloader_animation_dark);
            preloadIcon.setVisibility(View.VISIBLE);
            preloadAnimation = (AnimationDrawable) preloadIcon.getBackground();
            preloadAnimation.start();
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {

            // The own profile uses the my-wall call and others their wall by id; the result goes
            // to the outer moments field, which onPostExecute and the scroll listener read, and
            // the method returns true either way.
            if (currentUserProfile) {
                moments = OZAPI2.getMyWall();
            } else {
                moments = OZAPI2.getUserWall(user.getId());
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            // The old listener was built on the previous FeedObjects, so it is removed before the
            // new one is added to page from the fresh result.
            if (feedScrollListener != null) {
                recyclerView.removeOnScrollListener(feedScrollListener);
            }
            feedScrollListener = new OZFeedEndlessScrollListener(moments,
                    (LinearLayoutManager) (recyclerView.getLayoutManager()), true, listAdapter);
            recyclerView.addOnScrollListener(feedScrollListener);
            listAdapter.initData(moments.getObjects(), false);
            preloadAnimation.stop();
            preloadIcon.setVisibility(View.GONE);
            // Three outcomes follow: items hide the empty container and set the footer, no error
            // or a 404 shows the empty view, and any other error is reported with the error layout
            // shown while attached.
            if (listAdapter != null && listAdapter.getItemCount() > 0) {
                empty.setVisibility(View.GONE);
                setLoadingIndicatorFooter();
            } else if (moments.getError() == null || moments.getError().getStatusCode() == 404) {
                setEmptyView();
            } else {
                if (isAdded()) {
                    OZUtils.handleError(placeHolderView, moments.getError(), getActivity(), "Profile");

                    errorLayout.setVisibility(View.VISIBLE);
                }
            }

            onRefreshComplete();
        }
    }
}
