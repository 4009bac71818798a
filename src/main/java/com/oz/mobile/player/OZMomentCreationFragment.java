/*
 * Lets the user cut a short moment out of a video and post it. A background task asks the API for
 * a clip around the given position and hands its URL to the VideoView. Once the player is
 * prepared, a polling thread loops playback inside the range picked on the seek bar, and a line is
 * animated across that range. Tapping the share button checks the caption and shows a popup that
 * may confirm an empty caption. The share popup then posts the clip offset plus the selected start
 * and the selected length, with any social tokens, and closes the activity. The seek bar's
 * selected values are shared by the player callbacks, the polling thread, the line animation and
 * the share task.
 */
package com.oz.mobile.player;

import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.oz.api.OZAPI2;
import com.oz.api.data.Channel;
import com.oz.api.data.MomentGenerationClip;
import com.oz.api.data.Video;
import com.oz.eon.R;
import com.oz.mobile.analytics.OZAnalytics;
import com.oz.mobile.analytics.events.MomentEvent;
import com.oz.mobile.event.OZStreamNotFound;
import com.oz.mobile.ui.OZBaseFragment;
import com.oz.mobile.ui.components.OZAlertPopupWindow;
import com.oz.mobile.ui.components.OZBaseLayout;
import com.oz.mobile.ui.components.OZConfirmPopupWindow;
import com.oz.mobile.ui.components.OZSharePopupWindow;
import com.oz.mobile.util.OZUtils;
import com.oz.mobile.util.RangeSeekBar;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class OZMomentCreationFragment extends OZBaseFragment implements MediaPlayer.OnPreparedListener,
    MediaPlayer.OnCompletionListener,
    MediaPlayer.OnErrorListener,
    MediaPlayer.OnInfoListener,
    MediaPlayer.OnBufferingUpdateListener,
    MediaPlayer.OnSeekCompleteListener,
    MediaPlayer.OnVideoSizeChangedListener,
    RangeSeekBar.OnRangeSeekBarChangeListener {

    /**
     * Last translation built by startLineAnimation, kept so onSeekComplete can replay it without
     * rebuilding it.
     */
    public TranslateAnimation animation;

    public OZConfirmPopupWindow noCommentPopupWindow;
    public OZSharePopupWindow sharePopupWindow;

    private static final String TAG = OZMomentCreationFragment.class.getSimpleName();
    /**
     * Start of the fetched clip as the server reports it, set in
     * OZPrepareMomentDataTask.onPostExecute. Sharing adds the selected start to it to get the
     * posted offset.
     */
    private long offset;

    /**
     * Sharing flags toggled from the share popup. Either one being true enables the popup's share
     * button.
     */
    private boolean shareOnFacebook;
    private boolean shareOnTwitter;

    private com.androidquery.AQuery querySystem;
    private View contentView;
    /**
     * Static, so every instance of this fragment sees the channel that a constructor or a state
     * restore assigned last.
     */
    private static Channel channel;
    /**
     * Position sent to the clip request as its offset, and saved and restored across recreation.
     */
    private long position;
    private String time;
    private Video video;
    private RangeSeekBar seekbar;
    private MediaPlayer mediaplayer;
    private VideoView videoView;
    private MediaObserver observer;
    private View line;
    private String caption;
    private AccessToken facebookAccessToken;
    private String facebookToken;
    private String twitterToken;
    private String twitterSecret;
    private com.nhaarman.supertooltips.ToolTipView toolTipView;
    private View infoLoadingIndicator;
    private AnimationDrawable preloadAnimation;
    private OZBaseLayout baseLayout;
    /**
     * Written on the background thread in doInBackground and read on the main thread in
     * onPostExecute.
     */
    private MomentGenerationClip momentGenerationClip;
    private String streamUrl;
    private OZPrepareMomentDataTask ozPrepareMomentDataTask;



    /**
     * No-argument constructor used when the framework recreates the fragment. Fields are then
     * refilled from savedInstanceState in onCreateView.
     */
    public OZMomentCreationFragment() {
    }

    public OZMomentCreationFragment(Channel channel, Video video, long position, String time, OZBaseLayout baseLayout, String streamUrl) {
        this.channel = channel;
        this.video = video;
        this.position = position;
        this.time = time;
        this.baseLayout = baseLayout;
        this.streamUrl = streamUrl;
    }


    // Returns the path segment following "/live/" in the stream url, or null.
    private String getStreamId(String url) {
        String stream = null;

        if(url == null) return stream;
        if(url.isEmpty()) return stream;

        if(url.contains("/live/")) {
            // Adds 6, the length of "/live/", to skip past the marker. For example,
            // "host/live/abc/index.m3u8" gives "abc/index.m3u8", then "abc" after the cut below.
            stream = url.substring(url.indexOf("/live/") + 6);
            // Cuts at the next "/" after the id, when there is one.
            int end = stream.indexOf("/");
            if (end >= 0) stream = stream.substring(0, end);
        }

        return stream;
    }

    private boolean hasPublishPermission() {
        // Caches the token in a field so onFacebookIconClicked can read getToken right after this
        // returns true.
        facebookAccessToken = AccessToken.getCurrentAccessToken();
        return facebookAccessToken != null && facebookAccessToken.getPermissions().contains("publish_actions");
    }

    private void hideSpinner() {
        infoLoadingIndicator.setVisibility(View.GONE);
        // preloadAnimation is assigned only in showSpinner, which onStart calls before the video
        // can be prepared.
        preloadAnimation.stop();
    }

    private void hideTooltip() {
        if (toolTipView != null && toolTipView.isShown()) {
            toolTipView.remove();
        }
    }

    private void initSeekBar() {
        seekbar = (RangeSeekBar) contentView.findViewById(R.id.seekbar);

        seekbar.setOnRangeSeekBarChangeListener(this);
        // Notifying while dragging delivers value changes during the drag, so the tooltip goes
        // away as soon as the thumbs move.
        seekbar.setNotifyWhileDragging(true);
        // Values are milliseconds, since they go straight to seekTo and to the animation duration,
        // so a moment spans at most 20000 ms of the clip.
        seekbar.setRangeValues(0, 20000);
    }

    private void initVideoView() {
        videoView = (VideoView) contentView.findViewById(R.id.videoview);
        videoView.setOnPreparedListener(this);
        videoView.setOnInfoListener(this);

        try {
            // Returning true from onError marks the error as handled, so VideoView shows no
            // default error dialog.
            videoView.setOnErrorListener(this);
        } catch (Exception e) {}

        // Kept in a field so cancelPrepareMomentDataTask can cancel it. It runs only after the
        // frame is sized below.
        ozPrepareMomentDataTask = new OZPrepareMomentDataTask();

        Point size = OZUtils.getDisplaySize(this.getActivity().getApplicationContext());

        // Sizes the frame to 16:9 at full display width. For example, a width of 1080 gives a
        // height of (int) 607.5, which is 607.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size.x, (int)(size.x * (9f /16f)));
        contentView.findViewById(R.id.moment_creation_root).setLayoutParams(params);
        ozPrepareMomentDataTask.execute(position);
    }

    private void showSpinner() {
        infoLoadingIndicator.setVisibility(View.VISIBLE);
        // The background must be set before getBackground is read, or the cast to
        // AnimationDrawable would not get the preloader.
        infoLoadingIndicator.setBackgroundResource(R.drawable.preloader_animation_light);
        preloadAnimation = (AnimationDrawable) infoLoadingIndicator.getBackground();
        preloadAnimation.start();
    }

    private void showTooltip() {
        // Anchors the tooltip to the seek bar inside baseLayout, which must already be set by the
        // constructor or the restore.
        toolTipView = OZUtils.buildTooltip(baseLayout, getActivity().getResources(), getActivity().getResources().getString(R.string.moment_slider_tooltip), seekbar);
    }

    public void cancel(View view) {
        getActivity().finish();
    }

    public void cancelPrepareMomentDataTask() {
        OZUtils.cancelDataTask(ozPrepareMomentDataTask);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {}

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Reached when the clip plays to its end. Playback restarts at the selected start and the
        // line runs again over the range.
        videoView.start();
        videoView.seekTo((int) seekbar.getSelectedMinValue());
        startLineAnimation(seekbar.getScreenMinValue(), seekbar.getScreenMaxValue(), seekbar);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Returning false leaves info events to the player's default handling.
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.moment_creation_menu, menu);
        // Assumes the share item is the first item in the inflated menu.
        MenuItem shareButton = menu.getItem(0);
        shareButton.setActionView(R.layout.share_button_layout);
        Button btn = (Button) shareButton.getActionView().findViewById(R.id.btn_share);

        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Reads the caption through AQuery. Text made only of whitespace counts as empty:
                // "   " trims to length 0, so the no-comment popup opens and the caption becomes
                // "".
                caption = querySystem.id(R.id.caption).getText().toString();
                if(!caption.isEmpty() && caption.trim().length() > 0) {
                    showSharePopup();
                } else {
                    caption = "";
                    showNoCommentPopup();
                }
            }
        });

        btn = (Button) shareButton.getActionView().findViewById(R.id.btn_share);
        btn.setTextColor(getResources().getColor(R.color.white));

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu would not be called and the share button would never
        // appear.
        setHasOptionsMenu(true);
        Typeface typeface = Typeface.createFromAsset(getResources().getAssets(), getString(R.string.font_regular_condensed));
        contentView = inflater.inflate(R.layout.moment_creation, null);
        querySystem = new com.androidquery.AQuery(getActivity());

        // Restores what onSaveInstanceState writes. The keys must match it, and the position
        // is stored under "OFFSET". The channel comes with the video, the layout from the activity.
        if (savedInstanceState != null) {
            video = savedInstanceState.getParcelable("VIDEO");
            position = savedInstanceState.getLong("OFFSET", 0);
            time = savedInstanceState.getString("TIME", "");
            streamUrl = savedInstanceState.getString("STREAM_URL");
            channel = video.getChannel();
            baseLayout = (OZBaseLayout) getActivity().findViewById(R.id.baseLayout);
        }

        // This local EditText named caption hides the caption string field, which is set only by
        // the share button handler.
        EditText caption = (EditText)contentView.findViewById(R.id.caption);
        caption.setTypeface(typeface);
        caption.setOnFocusChangeListener(new OZCaptionOnFocusListener());

        initSeekBar();
        initVideoView();

        line = contentView.findViewById(R.id.line);
        infoLoadingIndicator = contentView.findViewById(R.id.info_loading_indicator);

        videoView.invalidate();

        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // stopPlayback is guarded so a failure during teardown does not escape onDestroy.
            if(videoView != null) videoView.stopPlayback();
        } catch (Exception e) {}
    }

    /**
     * Runs on the main thread, as the annotation asks, so finishing the activity happens on the UI
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OZStreamNotFound event) {
        getActivity().finish();
    }

    @Override
    public void onPause() {
        // suspend frees the player. onResume calls resume to reopen the video, which leads to
        // onPrepared again.
        if(videoView != null) videoView.suspend();
        super.onPause();
    }

    @Override
    public void onPrepared(MediaPlayer mediaplayer) {
        hideSpinner();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Shows the tooltip only the first time a moment is created, then records the flag. Every
        // later prepare removes any tooltip still shown.
        if (! prefs.getBoolean("create_moment_first_time", false)) {
            showTooltip();
            prefs.edit().putBoolean("create_moment_first_time", true).apply();
        } else {
            hideTooltip();
        }

        // These listeners are set on the MediaPlayer handed over by the VideoView. The field keeps
        // that player for MediaObserver.
        mediaplayer.setOnVideoSizeChangedListener(this);
        this.mediaplayer = mediaplayer;
        this.mediaplayer.setOnBufferingUpdateListener(this);
        this.mediaplayer.setOnCompletionListener(this);
        this.mediaplayer.setOnSeekCompleteListener(this);
        this.mediaplayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // Stops the previous polling thread so each new prepare leaves only one observer running.
        if(observer != null) observer.stop();
        observer = new MediaObserver();
        new Thread(observer).start();
        startLineAnimation(seekbar.getScreenMinValue(), seekbar.getScreenMaxValue(), seekbar);
    }

    @Override
    public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue,
                                            String paramName) {
        // Any change to the range means the user has found the slider, so the tooltip is no longer
        // needed.
        hideTooltip();
    }

    @Override
    public void onResume() {
        try {
            videoView.resume();
        } catch (Exception e) {}
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong("OFFSET", this.position);
        outState.putParcelable("VIDEO", this.video);
        outState.putString("TIME", this.time);
        outState.putString("STREAM_URL", this.streamUrl);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // Replays the line from the start of the range, since a seek moves playback back to the
        // selected start.
        stopLineAnimation();
        line.startAnimation(animation);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The spinner stays up until onPrepared hides it, and onStopSeeking uses its visibility to
        // tell whether the video is ready.
        showSpinner();
    }

    @Override
    public void onStartSeeking(RangeSeekBar bar, Object minValue, Object maxValue) {
        stopLineAnimation();
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            if(videoView != null) videoView.stopPlayback();
        } catch (Exception e) {}

    }

    @Override
    public void onStopSeeking(RangeSeekBar bar, Object minValue, Object maxValue, int minOrMax,
                              int displayMessageId) {
        // Moves playback to the new selected start. The line restarts only once the spinner is
        // hidden; before that, onPrepared starts it.
        videoView.seekTo((int) bar.getSelectedMinValue());

        if (infoLoadingIndicator.getVisibility() == View.GONE) {
            stopLineAnimation();
            startLineAnimation(bar.getScreenMinValue(), bar.getScreenMaxValue(), bar);
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {}


    public void showNoCommentPopup() {
        noCommentPopupWindow = new OZConfirmPopupWindow(getActivity().getLayoutInflater(),getActivity().getApplicationContext());
        noCommentPopupWindow.setBodyIcon(getActivity().getResources().getDrawable(R.drawable.no_comment));
        noCommentPopupWindow.setTextContent(getActivity().getString(R.string.no_comment_popup_title), getActivity().getString(R.string.no_comment_popup_text));
        noCommentPopupWindow.setBrandedButtons(channel);
        noCommentPopupWindow.setButtonLabels(getActivity().getString(R.string.no_comment_popup_button_confirm), getActivity().getString(R.string.no_comment_popup_button_cancel));
        noCommentPopupWindow.setOnClickListener(new OZNoCommentPopupClickListener());

        OZUtils.hideKeyboard(getActivity());
        noCommentPopupWindow.showAtLocation(17, 0, 0);
    }

    public void showSharePopup() {
        sharePopupWindow = new OZSharePopupWindow(getActivity().getLayoutInflater(), getActivity().getApplicationContext(), channel);
        sharePopupWindow.setOnClickListener(new OZSharePopupClickListener());
        sharePopupWindow.setOnClickListener(new OZSocialButtonsClickListener());
        sharePopupWindow.showAtLocation(17, 0, 0);
    }

    public void startLineAnimation(int start, int end, RangeSeekBar bar) {
        line.setLayoutParams(new RelativeLayout.LayoutParams(1, bar.getMeasuredHeight()));

        animation = new TranslateAnimation(start, end, 0, 0);
        // Duration equals the length of the selected range, so the line crosses from the min thumb
        // to the max thumb in step with playback. For example, min 2000 and max 8000 give 6000 ms.
        double duration = bar.getSelectedMaxValue().doubleValue() - bar.getSelectedMinValue().doubleValue();
        animation.setDuration((long) duration);
        // Without fill-after, the line goes back to its layout position when the animation ends.
        animation.setFillAfter(false);

        line.setVisibility(View.VISIBLE);
        line.startAnimation(animation);
    }

    public void stopLineAnimation() {
        line.clearAnimation();
        line.setVisibility(View.GONE);
    }

    /**
     * Needs sharePopupWindow to exist, so it can only be called after showSharePopup. The token is
     * kept for the post.
     */
    public void updateFacebookButtonState(boolean shareOnFacebook, String facebookToken) {
        this.shareOnFacebook = shareOnFacebook;
        this.sharePopupWindow.updateFacebookIcon(this.shareOnFacebook);
        this.sharePopupWindow.updateShareButton(this.shareOnFacebook || this.shareOnTwitter);
        this.facebookToken = facebookToken;
    }

    /**
     * Same rules as the Facebook variant. The token and secret stay null unless Twitter sharing is
     * on.
     */
    public void updateTwitterkButtonState(boolean shareOnTwitter, String twitterToken, String twitterSecret) {
        this.shareOnTwitter = shareOnTwitter;
        this.sharePopupWindow.updateTwitterIcon(this.shareOnTwitter);
        this.sharePopupWindow.updateShareButton(this.shareOnFacebook || this.shareOnTwitter);
        this.twitterToken = twitterToken;
        this.twitterSecret = twitterSecret;
    }

    // Polls playback and jumps back to the selected start once it passes the selected end.
    private class MediaObserver implements Runnable {
        /**
         * Atomic because stop is called from outside the thread while run reads the flag in its
         * loop.
         */
        private AtomicBoolean stop = new AtomicBoolean(false);

        @Override
        public void run() {
            long lastPos = -1;
            while (!stop.get()) {
                try {
                    if(mediaplayer != null && mediaplayer.isPlaying()) {
                        if(lastPos == -1) lastPos =mediaplayer.getCurrentPosition();

                        // Polls every 500 ms, so playback may run up to about half a second past
                        // the end. For example, with max 8000 and position 8200, playback jumps
                        // back to the selected min.
                        if(mediaplayer.getCurrentPosition() > (Integer) seekbar.getSelectedMaxValue()) {
                            mediaplayer.seekTo((int)seekbar.getSelectedMinValue());
                        }
                    }
                    Thread.sleep(500);
                } catch (Exception ex) {
                    // Any exception, such as the IllegalStateException a released player throws,
                    // ends the loop for good.
                    stop();
                }

            }

        }

        public void stop() {
            stop.set(true);
        }
    }

    private class OZCaptionOnFocusListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Both gaining and losing focus hide the tooltip.
            hideTooltip();
        }

    }

    private class OZNoCommentPopupClickListener implements OZConfirmPopupWindow.OnClickListener {

        @Override
        public void onCancelClicked() {
            noCommentPopupWindow.dismiss();
        }

        @Override
        public void onConfirmClicked() {
            // Confirming goes on to the share popup with the caption already set to "".
            noCommentPopupWindow.dismiss();
            showSharePopup();
        }

    }

    private class OZPrepareMomentDataTask extends AsyncTask<Long, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Long... params) {
            long offset = params[0];
            // The stream id may be null when the URL has no "/live/" segment. The task always
            // returns true; a failed request shows up later in onPostExecute.
            momentGenerationClip = OZAPI2.getMomentGenerationClip(offset, time, video.getChannelId(), video.getId(), getStreamId(streamUrl));
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                // If momentGenerationClip is null or its source can't be used, the exception lands
                // in the catch, which shows the moment error view.
                videoView.setVideoURI(Uri.parse(momentGenerationClip.getVideoSource()));
                offset = momentGenerationClip.getOffset();
                // Starts at the selected start, which is 0 before the user moves the thumbs.
                videoView.seekTo((int) seekbar.getSelectedMinValue());
                videoView.start();
            } catch (Exception e) {
                e.printStackTrace();
                querySystem.id(R.id.moment_error).visibility(View.VISIBLE);
            }
        }

    }

    private class OZSharePopupClickListener implements OZAlertPopupWindow.OnClickListener {

        @Override
        public void onConfirmClicked() {
            OZShareCreatedMomentDataTask task = new OZShareCreatedMomentDataTask();
            // Posts an absolute start and a length. For example, offset 120000, min 3000 and max
            // 11000 give 123000 and 8000.
            task.execute((int) offset + (int) seekbar.getSelectedMinValue(), (int) seekbar.getSelectedMaxValue() - (int)seekbar.getSelectedMinValue());
            sharePopupWindow.dismiss();
        }
    }

    private class OZShareCreatedMomentDataTask extends AsyncTask<Integer, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Integer... params) {
            int offset = params[0];
            int duration = params[1];
            // Returns the API's success flag. Tokens for networks that are switched off are null.
            return OZAPI2.postCreatedMoment(
                offset,
                time,
                video.getChannelId(),
                video.getId(),
                duration,
                caption,
                facebookToken,
                twitterToken,
                twitterSecret
            );
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // The activity may be gone by the time the post finishes. Returning early avoids using
            // a null activity.
            if(getActivity() == null) return ;

            if(result) {
                OZUtils.showCustomToastWithIcon(
                    getActivity(),
                    getActivity().getResources().getString(R.string.moment_success_toast_title),
                    getActivity().getResources().getString(R.string.moment_success_toast_text),
                    getActivity().getResources().getDrawable(R.drawable.icon_success_large)
                );
                 // The moment is logged to analytics only on success.
                 OZAnalytics.with(getContext()).log(new MomentEvent(video.getId(), channel.getName(), time)) ;
            } else {
                OZUtils.showCustomToastWithIcon(
                    getActivity(),
                    getActivity().getResources().getString(R.string.moment_error_toast_title),
                    getActivity().getResources().getString(R.string.moment_error_toast_text),
                    getActivity().getResources().getDrawable(R.drawable.icon_error_large)
                );
            }

            // Closes the screen whether the post succeeded or failed.
            getActivity().finish();
        }

    }

    private class OZSocialButtonsClickListener implements OZSharePopupWindow.OnClickListener {

        @Override
        public void onFacebookIconClicked() {
            // A tap switches sharing off when it is on. Otherwise it switches sharing on only with
            // a current profile and publish permission, and falls back to a login that asks for
            // that permission.
            if(shareOnFacebook){
                updateFacebookButtonState(false, null);
            } else {
                if(Profile.getCurrentProfile() != null && hasPublishPermission()){
                    updateFacebookButtonState(true, facebookAccessToken.getToken());
                } else {
                    LoginManager.getInstance().logInWithPublishPermissions(getActivity(), Arrays.asList("publish_actions"));
                }

            }

            // Refreshes the share button, since the login path leaves the flags unchanged.
            sharePopupWindow.updateShareButton(shareOnFacebook || shareOnTwitter);
        }

        @Override
        public void onTwitterIconClicked() {
            // Here a tap can only switch Twitter sharing off; nothing in this handler switches it
            // on.
            if(shareOnTwitter){
                updateTwitterkButtonState(false, null, null);
            }
            sharePopupWindow.updateShareButton(shareOnFacebook || shareOnTwitter);
        }
    }

}
