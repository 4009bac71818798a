/*
 * Autoplays moment preview videos in a scrolling list that is either a recycler view with a
 * LinearLayoutManager or a list view with header rows. Callers pass visible positions to
 * playMoments, or call playInitialMoment. decideOnMomentToPlay measures how much of each row's
 * preview_video is on screen and hands the best row to startVideo and playView, which prepare the
 * video and stop the previous one. The current and previous player, view, position and moment are
 * shared fields read by these methods and by the MediaPlayer callbacks, so stopCurrentMoment and
 * restartLastMoment can pause and resume. Mute state lives in OZDataStore2, and shareMoment shows
 * a custom share chooser.
 */
package com.oz.mobile.ui.list.adapters;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.oz.api.data.FeedObject;
import com.oz.api.data.Moment;
import com.oz.eon.R;
import com.oz.mobile.OZApp;
import com.oz.mobile.data.OZDataStore2;
import com.oz.mobile.ui.components.OZListView;
import com.oz.mobile.ui.components.OZRecyclerView;
import com.oz.mobile.util.OZArrayAdapterWithIcon;
import com.oz.mobile.util.OZNetworkMonitor;
import com.warnyul.android.widget.FastVideoView;

import java.util.ArrayList;
import java.util.List;

public class OZMomentAutoplayAdapter extends BaseAdapter {

    private static final String TAG = OZMomentAutoplayAdapter.class.getSimpleName();
    private Context context;

    /**
     * The current fields describe the row being prepared or played, and the previous fields hold a
     * saved copy for restartLastMoment; a position of -1 means none.
     */
    private Moment currentlyPlayingMoment;
    private Moment previouslyPlayingMoment;
    private View currentlyPlayingView;
    private View previouslyPlayingView;
    private int currentlyPlayingPosition;
    private int previouslyPlayingPosition;
    private MediaPlayer currentlyPlayingMediaPlayer;
    private MediaPlayer previouslyPlayingMediaPlayer;
    private OZListView parentListView;
    private OZRecyclerView parentRecyclerView;
    private LinearLayoutManager parentLayoutManager;
    private Fragment parentFragment;
    /**
     * Posts the delayed first playback from startInitialMomentIfApplicable.
     */
    final Handler handler = new Handler();
    /**
     * A row needs more than half of its preview_video height on screen to start, and keeps playing
     * while at least half stays visible.
     */
    private final double THRESHOLD_RATIO = 0.5;
    private AnimationDrawable volumeAnimation;
    private AnimationDrawable preloadAnimation;
    /**
     * Milliseconds before the preloader spinner appears; if the video is prepared sooner, the
     * runnable is removed and no spinner is shown.
     */
    private final int PRELOAD_ANIMATION_DELAY = 800;
    /**
     * Chronometer of the row last passed to playView; its tick listener refreshes that row's
     * countdown and stopCurrentMoment stops it.
     */
    private Chronometer counter;

    /**
     * Header row count, subtracted from list positions to get adapter indices; with one header,
     * list position 3 is item 2.
     */
    protected int firstVideoViewIndex = 0;

    /**
     * Players that actually started in onPrepared, kept so resetPlayers can reset them.
     */
    private ArrayList<MediaPlayer> mediaPlayers = new ArrayList();

    /**
     * init must run before the header count is read; a non-null parentLayoutManager later selects
     * the recycler branch in getViewByPosition and playInitialMoment.
     */
    public OZMomentAutoplayAdapter(Context context, OZRecyclerView parentView, Fragment fragment) {
        this.parentRecyclerView = parentView;
        init(context, fragment);
        firstVideoViewIndex = parentRecyclerView.getHeaderViewsCount();
        parentLayoutManager = (LinearLayoutManager) parentRecyclerView.getLayoutManager();
    }

    /**
     * Leaves parentLayoutManager null, so every position lookup uses the list view's own methods.
     */
    public OZMomentAutoplayAdapter(Context context, OZListView parentView, Fragment fragment) {
        this.parentListView = parentView;
        init(context, fragment);
        firstVideoViewIndex = parentListView.getHeaderViewsCount();
    }

    public int getCount() {
        return 0;
    }

    public Object getItem(int i) {
        return null;
    }

    public long getItemId(int i) {
        return 0;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        return null;
    }

    /**
     * Negative indices, which belong to header rows, give null without calling getItem.
     */
    private Moment getMomentAt(int i) {
        return i >= 0 ? getMoment(getItem(i)) : null;
    }

    /**
     * A FeedObject with nested items yields the moment of its first nested item, otherwise its own
     * moment; a Moment is returned as is and anything else, null included, gives null.
     */
    public Moment getMoment(Object item) {
        if (item instanceof FeedObject) {
            FeedObject feedObject = (FeedObject) item;
            if (feedObject.getItems() == null || feedObject.getItems().size() <= 0) {
                return feedObject.getMoment();
            }
            return ((FeedObject) feedObject.getItems().get(0)).getMoment();
        } else if (!(item instanceof Moment)) {
            return null;
        } else {
            return (Moment) item;
        }
    }

    /**
     * getRatio treats false as a ratio of 0, and onPrepared will not start a player for a view
     * that fails this check.
     */
    private boolean isViewVisible(View view) {
        // compare the visible top edge with the view's position on screen
        int[] screenLoc = new int[2];
        Rect bounds = new Rect();
        view.getGlobalVisibleRect(bounds);
        view.getLocationOnScreen(screenLoc);
        return bounds.top >= screenLoc[1];
    }

    /**
     * Lets a row that loses its turn during preparation leave the current moment running while at
     * least half of it is on screen.
     */
    private boolean isCurrentlyPlayingMomentStillVisible() {
        return (currentlyPlayingView != null && getRatio(currentlyPlayingView) >= THRESHOLD_RATIO);
    }

    /**
     * Every playback entry point checks this application-wide switch first.
     */
    protected boolean isAutoPlayEnabled() {
        return ((OZApp) context.getApplicationContext()).isAutoPlayEnabled();
    }

    /**
     * Both positions start at -1 so no row counts as playing or as saved.
     */
    public void init(Context context, Fragment fragment) {
        this.context = context;
        this.parentFragment = fragment;
        previouslyPlayingPosition = -1;
        currentlyPlayingPosition = -1;
    }

    /**
     * Copies the saved fields back into the current ones; restartLastMoment calls it after
     * startVideo, so the current fields end up pointing at the saved player and view.
     */
    private void loadPreviousPlayerInfo() {
        this.currentlyPlayingMediaPlayer = previouslyPlayingMediaPlayer;
        this.currentlyPlayingView = previouslyPlayingView;
        this.currentlyPlayingPosition = previouslyPlayingPosition;
        this.currentlyPlayingMoment = previouslyPlayingMoment;
    }

    /**
     * Muted sets both channels to 0, otherwise both to full volume; a null player is ignored.
     */
    public void setMediaPlayerVolume(MediaPlayer mediaPlayer) {
        if (mediaPlayer != null) {
            if (OZDataStore2.isMomentsAreMuted()) {
                mediaPlayer.setVolume(0, 0);
            } else {
                mediaPlayer.setVolume(1, 1);
            }
        }
    }

    /**
     * Only the current player is changed at once; other players get the flag through
     * setMediaPlayerVolume when they start.
     */
    protected void onVolumeClick(View volumeBox) {
        OZDataStore2.setMomentsAreMuted(!OZDataStore2.isMomentsAreMuted());
        setMediaPlayerVolume(this.currentlyPlayingMediaPlayer);

        displayCorrectVolumeIndicator(volumeBox);
    }

    /**
     * When unmuted, the animation drawn on the icon is kept in volumeAnimation so a later mute can
     * stop it; only the most recently started animation is tracked.
     */
    public void displayCorrectVolumeIndicator(View volumeBox) {
        Drawable mutedIcon = context.getResources().getDrawable( R.drawable.card_mute );
        View volumeIcon;

        volumeBox.setVisibility(View.VISIBLE);
        volumeIcon = volumeBox.findViewById(R.id.volume_button_icon);
        if (OZDataStore2.isMomentsAreMuted()) {
            if (volumeAnimation != null) {
                volumeAnimation.stop();
            }
            volumeIcon.setBackground(mutedIcon);
        } else {
            volumeIcon.setBackgroundResource(R.drawable.volume_animation);
            this.volumeAnimation = (AnimationDrawable) volumeIcon.getBackground();
            this.volumeAnimation.start();
        }
    }

    /**
     * Positions are list positions including headers, and those inside the header area are
     * dropped; with firstVideoViewIndex 1, [0, 1, 2] keeps 1 and 2 as items 0 and 1. Unlike
     * playInitialMoment, a null moment is still kept here.
     */
    public void playMoments(ArrayList<Integer> visibleViewPositions) {
        if (isAutoPlayEnabled()) {
            ArrayList<Integer> viewPositions = new ArrayList<>();
            ArrayList<Moment> visibleMoments = new ArrayList<>();
            Moment moment;

            for (int i = 0; i < visibleViewPositions.size(); i++) {
                int adjustedAdapterIndex = visibleViewPositions.get(i) - firstVideoViewIndex;
                if (adjustedAdapterIndex >= 0) {
                    moment = getMoment(getItem(adjustedAdapterIndex));
                    viewPositions.add(visibleViewPositions.get(i));
                    visibleMoments.add(moment);
                }
            }
            decideOnMomentToPlay(viewPositions, visibleMoments);
        }
    }

    /**
     * Clears the current state first, so decideOnMomentToPlay cannot keep a stale row and any
     * visible row may win; the range runs from the first to the last visible position inclusive,
     * and rows with no moment are skipped.
     */
    public void playInitialMoment() {
        if (isAutoPlayEnabled()) {
            int computedFirstVisibleItem = 0;
            int computedLastVisibleItem = 0;
            Moment item;

            resetCurrentlyPlayingState();
            if (parentLayoutManager != null) {
                computedFirstVisibleItem = parentLayoutManager.findFirstVisibleItemPosition();
                computedLastVisibleItem = parentLayoutManager.findLastVisibleItemPosition();
            } else {
                computedFirstVisibleItem = parentListView.getFirstVisiblePosition();
                computedLastVisibleItem = parentListView.getLastVisiblePosition();
            }
            ArrayList<Integer> viewPositions = new ArrayList<>();
            ArrayList<Moment> visibleMoments = new ArrayList<>();
            for (int itemPos = computedFirstVisibleItem; itemPos <= computedLastVisibleItem; itemPos++) {
                item = getMomentAt(itemPos - firstVideoViewIndex);
                if (item != null) {
                    viewPositions.add(itemPos);
                    visibleMoments.add(item);
                }
            }

            decideOnMomentToPlay(viewPositions, visibleMoments);
        }
    }

    /**
     * Builds parallel arrays of views and visible ratios; rows without a preview_video get a null
     * ratio and cannot be chosen. With ratios [null, 0.3, 0.8] and no current row in the list,
     * index 2 is chosen, and startVideo then plays it because 0.8 is above 0.5.
     */
    public void decideOnMomentToPlay(ArrayList<Integer> viewPositions, ArrayList<Moment> visibleMoments) {
        View[] posModViews = new View[viewPositions.size()];
        Double[] posModRatios = new Double[viewPositions.size()];

        for (int i = 0; i < viewPositions.size(); i++) {
            posModViews[i] = getPlayableViewByPosition(viewPositions.get(i));
            if (posModViews[i] == null) {
                posModRatios[i] = null;
            } else {
                posModRatios[i] = getRatio(posModViews[i]);
            }
        }

        // Only switch to another moment when the current one is no longer visible enough
        int indexOfCurrentlyPlayingMoment = viewPositions.indexOf(this.currentlyPlayingPosition);

        if (indexOfCurrentlyPlayingMoment < 0 || posModRatios[indexOfCurrentlyPlayingMoment] == null || posModRatios[indexOfCurrentlyPlayingMoment] < THRESHOLD_RATIO) {
            int indexMainPlayer = decideMainPlayerIndex(posModRatios);
            if (indexMainPlayer >= 0) {
                if (posModRatios[indexMainPlayer] > 0) {
                    startVideo(viewPositions.get(indexMainPlayer), posModViews[indexMainPlayer], posModRatios[indexMainPlayer], visibleMoments.get(indexMainPlayer));
                }
            }
        }
    }

    /**
     * Returns null when the row cannot be found or has no preview_video, which marks it as not
     * playable.
     */
    public View getPlayableViewByPosition(int position) {
        View view = getViewByPosition(position);

        return view != null && view.findViewById(R.id.preview_video) != null ? view : null;
    }

    /**
     * The ratio is the visible height over the measured height of preview_video: 180 px visible of
     * 300 px gives 0.6. A visible rectangle whose top is at or above 0 in window coordinates
     * leaves the ratio at 0.
     */
    public double getRatio(View view) {
        Rect bounds = new Rect();
        double ratio = 0;
        View previewVideo = (View) view.findViewById(R.id.preview_video);

        if (previewVideo != null) {
            previewVideo.getGlobalVisibleRect(bounds);
            if (!isViewVisible(previewVideo)) {
                return 0;
            }

            if (bounds.top > 0) {
                ratio = (double) (bounds.bottom - bounds.top) / previewVideo.getMeasuredHeight();
            }
        }
        // no preview available to calculate with leaves the ratio at 0
        return ratio;
    }

    /**
     * Starts only when the target differs from the current row and its ratio is strictly above
     * 0.5; the position and moment are set before playView so onPrepared can check that this row
     * is still the chosen one.
     */
    public void startVideo(int targetPos, View targetView, double ratioToShow, Moment momentToShow) {
        int indexAlreadyPlayingPos = this.currentlyPlayingPosition;
        View targetViewPlayButton = targetView.findViewById(R.id.play_moment);

        if (momentToShow != null && targetViewPlayButton != null) {
            // show the new video
            if (indexAlreadyPlayingPos != targetPos && ratioToShow > THRESHOLD_RATIO) {
                resetPlayers();
                this.currentlyPlayingPosition = targetPos;
                this.currentlyPlayingMoment = momentToShow;
                playView(targetViewPlayButton, momentToShow);
            }
        }
        // A ratio of exactly 0.5 neither starts nor stops; stopping here with removeCurrent clears
        // the position so the row may start again later.
        if (targetViewPlayButton != null && indexAlreadyPlayingPos == targetPos && ratioToShow < THRESHOLD_RATIO) {
            // stop this video because it is no longer in view
            this.stopCurrentMoment(false, true);
        }
    }

    /**
     * In the recycler branch, a position outside the child range goes to findViewByPosition, which
     * can return null; in the list branch, it asks the list's adapter to build a new view with no
     * view to reuse.
     */
    public View getViewByPosition(int pos) {
        // visible children are taken directly, others are looked up or created
        if (parentLayoutManager != null) {
            final int firstListItemPosition = parentLayoutManager.findFirstVisibleItemPosition();
            final int lastListItemPosition = firstListItemPosition + parentRecyclerView.getChildCount() - 1;

            if ((pos >= firstListItemPosition) && (pos <= lastListItemPosition)) {
                return parentRecyclerView.getChildAt(pos - firstListItemPosition);
            } else {
                return parentLayoutManager.findViewByPosition(pos);
            }
        } else {
            final int firstListItemPosition = parentListView.getFirstVisiblePosition();
            final int lastListItemPosition = firstListItemPosition + parentListView.getChildCount() - 1;

            if ((pos >= firstListItemPosition) && (pos <= lastListItemPosition)) {
                return parentListView.getChildAt(pos - firstListItemPosition);
            } else {
                return parentListView.getAdapter().getView(pos, null, parentListView);
            }
        }
    }

    /**
     * Returns -1 when no ratio is above 0; ties keep the earliest index because the comparison is
     * strict, so [0.7, 0.7] gives 0.
     */
    public int decideMainPlayerIndex(Double[] viewsRatios) {
        int indexDecided = -1;
        double highestRatio = 0;

        for (int i = 0; i < viewsRatios.length; i++) {
            if (viewsRatios[i] != null && viewsRatios[i] > highestRatio) {
                indexDecided = i;
                highestRatio = viewsRatios[i];
            }
        }

        return indexDecided;
    }

    /**
     * Clears each player's display surface before resetting it, then replaces the list so no
     * player is reset through it twice.
     */
    private void resetPlayers() {
        for (MediaPlayer mp : mediaPlayers) {
            if (mp != null) {
                try {
                    mp.setDisplay(null);
                    mp.reset();
                } catch (IllegalStateException e) {
                    // player already released; nothing to reset
                }
            }
        }
        mediaPlayers = new ArrayList();
    }

    /**
     * The play button's tag holds the adapter index, and the header count is added to compare with
     * currentlyPlayingPosition; the button's grandparent is used as the row whose parts are looked
     * up.
     */
    private void playView(View playButton, Moment momentToPlay) {
        if (OZNetworkMonitor.isConnected(context)) {
            Object item = getItem((int) playButton.getTag());
            if (item != null) {
                // For example, tag 4 with two header rows gives view position 6.
                int viewPosition = (int) playButton.getTag() + firstVideoViewIndex;
                View targetView = (View) playButton.getParent().getParent();
                View preloadIcon = targetView.findViewById(R.id.preload_moment_icon);
                String url;
                FastVideoView video = (FastVideoView) targetView.findViewById(R.id.preview_video);

                View previewImage = targetView.findViewById(R.id.preview_image);
                FrameLayout countDownBox = (FrameLayout) targetView.findViewById(R.id.moment_countdown_box);
                final TextView countDownText = (TextView) targetView.findViewById(R.id.moment_countdown);
                counter = targetView.findViewById(R.id.chronometer);
                // Shows whole seconds left, so a 15000 ms video at 6400 ms shows 8; the exception
                // is ignored while the player is being reset.
                counter.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                    @Override
                    public void onChronometerTick(Chronometer chronometer) {
                        if (currentlyPlayingMediaPlayer != null) {
                            try {
                                int currentPosition = currentlyPlayingMediaPlayer.getCurrentPosition();
                                int duration = currentlyPlayingMediaPlayer.getDuration();
                                int seconds = (duration - currentPosition) / 1000;
                                countDownText.setText(String.valueOf(seconds));
                            } catch (IllegalStateException e) {
                                // do nothing
                            }
                        }
                    }
                });

                url = momentToPlay.getVideoFileUrlLandscape();
                video.setVisibility(View.VISIBLE);
                video.setVideoURI(Uri.parse(url));
                playButton.setVisibility(View.GONE);
                targetView.findViewById(R.id.volume_button_box).setVisibility(View.GONE);
                countDownBox.setVisibility(View.GONE);

                // Runs while the current fields still point at the previous row, so that row gets
                // its still image back before currentlyPlayingView is replaced below;
                // removeCurrent is false so the position set by startVideo survives.
                this.stopCurrentMoment(false, false);

                // Restarts the same player to loop the video and puts the countdown back to the
                // full length.
                video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // play again, no stop
                        try {
                            countDownText.setText(String.valueOf(currentlyPlayingMediaPlayer.getDuration() / 1000));
                            mp.start();
                        } catch (Exception e) {
                            // restarting failed; leave the player as it is
                        }
                    }
                });

                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener that would restart playback.
                video.setOnErrorListener( new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        return true;
                    }
                });

                final Runnable preloaderRunnable = new Runnable() {
                    @Override
                    public void run() {
                        preloadIcon.setVisibility(View.VISIBLE);
                        preloadIcon.setBackgroundResource(R.drawable.preloader_animation_light);
                        preloadAnimation = (AnimationDrawable) preloadIcon.getBackground();
                        preloadAnimation.start();
                    }
                };

                // The spinner is shown only if preparation takes longer than the delay.
                Handler preloadHandler = new Handler();
                preloadHandler.postDelayed(preloaderRunnable, PRELOAD_ANIMATION_DELAY);

                // Stored before preparation finishes so stopCurrentMoment can restore this row
                // even if its video never starts.
                currentlyPlayingView = (View) video.getParent().getParent().getParent().getParent();

                video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        preloadIcon.setVisibility(View.GONE);
                        preloadHandler.removeCallbacks(preloaderRunnable);

                        // A later startVideo may have moved currentlyPlayingPosition, so a video
                        // prepared for a row that is no longer chosen, or while the fragment is
                        // hidden, is not started.
                        if (parentFragment.getUserVisibleHint() && viewPosition == currentlyPlayingPosition && isViewVisible(video)) {
                            mediaPlayers.add(mp);
                            try {
                                setMediaPlayerVolume(mp);
                                mp.start();
                                counter.start();
                                Animation fadeoutAnimation = AnimationUtils.loadAnimation(context, R.anim.fadeout_short);
                                // The preview image fades out after a 200 ms offset as the video
                                // shows.
                                fadeoutAnimation.setStartOffset(200);
                                previewImage.startAnimation(fadeoutAnimation);
                                previewImage.setVisibility(View.GONE);
                                displayCorrectVolumeIndicator(targetView.findViewById(R.id.volume_button_box));
                                currentlyPlayingMediaPlayer = mp;
                                resetMomentTimer();
                                countDownBox.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                // If starting fails, the play button comes back so the user can
                                // start the video manually.
                                playButton.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // revert to the still image unless the current moment is still visible
                            if (!isCurrentlyPlayingMomentStillVisible()) {
                                playButton.setVisibility(View.VISIBLE);
                                stopCurrentMoment(false, false);
                                resetPlayers();
                            }
                        }
                    }
                });
            }
        } else {
            // Clearing the current position lets a later pass try this row again once the network
            // is back.
            Toast.makeText(context, context.getString(R.string.no_network_available), Toast.LENGTH_SHORT).show();
            this.stopCurrentMoment(false, true);
        }
    }

    /**
     * Shows the full length in whole seconds, so 12500 ms shows 12.
     */
    private void resetMomentTimer() {
        if (currentlyPlayingMediaPlayer != null && currentlyPlayingView != null) {
            String duration = String.valueOf(currentlyPlayingMediaPlayer.getDuration() / 1000);
            final TextView countDownText = (TextView) currentlyPlayingView.findViewById(R.id.moment_countdown);
            if (countDownText != null) {
                countDownText.setText(duration);
            }
        }
    }

    /**
     * The check for user visibility happens when this is called, not when the delayed runnable
     * runs 200 ms later.
     */
    public void startInitialMomentIfApplicable() {
        if (parentFragment.getUserVisibleHint() && isAutoPlayEnabled()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playInitialMoment();
                }
            }, 200);
        }
    }

    /**
     * storePrevious saves the current fields and then clears position and moment, while
     * removeCurrent clears them without saving. If a player and view exist, the second save only
     * copies when the position is still set, then the player is reset and the row goes back to its
     * still image.
     */
    public void stopCurrentMoment(boolean storePrevious, boolean removeCurrent) {
        View playBox;

        if (isAutoPlayEnabled()) {
            if (storePrevious) {
                storePreviousPlayerInfo();
                currentlyPlayingPosition = -1;
                currentlyPlayingMoment = null;
            }
            if (removeCurrent) {
                currentlyPlayingPosition = -1;
                currentlyPlayingMoment = null;
            }

            if (currentlyPlayingMediaPlayer != null && currentlyPlayingView != null) {
                try {
                    storePreviousPlayerInfo();
                    currentlyPlayingMediaPlayer.reset();
                    currentlyPlayingMediaPlayer = null;

                    playBox = currentlyPlayingView.findViewById(R.id.play_moment);
                    playBox.setVisibility(View.VISIBLE);
                    currentlyPlayingView.findViewById(R.id.preview_image).setVisibility(View.VISIBLE);
                    currentlyPlayingView.findViewById(R.id.volume_button_box).setVisibility(View.GONE);
                    currentlyPlayingView.findViewById(R.id.moment_countdown_box).setVisibility(View.GONE);
                    currentlyPlayingView.findViewById(R.id.preview_video).setVisibility(View.GONE);
                    currentlyPlayingView = null;

                    if (preloadAnimation != null) {
                        preloadAnimation.stop();
                    }
                } catch (IllegalStateException e) {
                    // player in an invalid state; ignore
                }
                // The chronometer is stopped only when a player and view existed.
                if (counter != null) {
                    counter.stop();
                }
            }
        }
    }

    /**
     * With no current position nothing is copied, so the previous fields keep the last real row.
     */
    private void storePreviousPlayerInfo() {
        if (this.currentlyPlayingPosition >= 0) {
            this.previouslyPlayingMediaPlayer = this.currentlyPlayingMediaPlayer;
            this.previouslyPlayingView = this.currentlyPlayingView;
            this.previouslyPlayingPosition = this.currentlyPlayingPosition;
            this.previouslyPlayingMoment = this.currentlyPlayingMoment;
        }
    }

    private void resetCurrentlyPlayingState() {
        this.currentlyPlayingPosition = -1;
        this.currentlyPlayingMediaPlayer = null;
        this.currentlyPlayingMoment = null;
        this.currentlyPlayingView = null;
    }

    /**
     * With nothing saved it falls back to playInitialMoment; otherwise it replays the saved row
     * with ratio 1.0, which passes the threshold whenever that row is not already current.
     */
    public void restartLastMoment() {
        if (isAutoPlayEnabled()) {
            if (this.previouslyPlayingPosition < 0) {
                this.playInitialMoment();
            }
            if (previouslyPlayingView != null) {
                int playingPosition = previouslyPlayingPosition;

                if (previouslyPlayingMoment == null) {
                    // A missing saved moment is looked up from the saved list position minus the
                    // header count.
                    previouslyPlayingMoment = this.getMomentAt(playingPosition - firstVideoViewIndex);
                }
                this.startVideo(previouslyPlayingPosition, previouslyPlayingView, 1.0, previouslyPlayingMoment);
                loadPreviousPlayerInfo();
            }
        }
    }

    /**
     * Builds a web link from the channel slug and moment id and lists every activity that accepts
     * a plain text ACTION_SEND. Labels and icons are added in the same order as activities, so the
     * index clicked in the dialog selects the matching ResolveInfo.
     */
    public void shareMoment(final Moment mMoment, final View view) {
        final ArrayList<Drawable> appIcons;
        final ArrayList<String> appNames;
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        String url = "https://www.moments.example/" + mMoment.getChannel().getSlug() + "/moment/" + mMoment.getId();
        shareIntent.putExtra(Intent.EXTRA_TEXT, url);
        PackageManager packageManager = view.getContext().getPackageManager();
        final List<ResolveInfo> activities = packageManager.queryIntentActivities(shareIntent, 0);

        appIcons = new ArrayList<>();
        appNames = new ArrayList<>();
        for (ResolveInfo info : activities) {
            appNames.add(info.loadLabel(view.getContext().getPackageManager()).toString());
            appIcons.add(info.loadIcon(view.getContext().getPackageManager()));
        }
        OZArrayAdapterWithIcon adapter = new OZArrayAdapterWithIcon(view.getContext(), appNames, appIcons);
        AlertDialog.Builder chooserBuilder = new AlertDialog.Builder(view.getContext());
        chooserBuilder.setTitle(R.string.share_to);
        chooserBuilder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ResolveInfo info = activities.get(i);

                shareIntent.setPackage(info.activityInfo.packageName);
                // Starting an activity from a context that is not an Activity needs
                // FLAG_ACTIVITY_NEW_TASK; setting the package sends the intent straight to the
                // chosen app.
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(shareIntent);
            }
        });
        Dialog chooserDialog = chooserBuilder.create();
        chooserDialog.show();
    }
}
