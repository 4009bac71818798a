/*
 * Player container that manages the top overlay, pause state and orientation around a QExoPlayer.
 * Every constructor calls init(Context), which installs a Portrait orientation state and the hide
 * runnable. The overlay views and fade animations stay null until the no-argument init() runs
 * after the children exist. The current PlayerOrientation object performs each show, hide and
 * orientation change. Showing the overlay schedules a hide ten seconds later through a handler.
 * pause and start pair up through wasPaused, pausing or resuming the player and logging an
 * analytics event each time.
 */
package com.oz.mobile.player;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.oz.eon.R;
import com.oz.mobile.analytics.OZAnalytics;
import com.oz.mobile.analytics.events.VideoPlaybackEvent;
import com.oz.mobile.analytics.metadata.VideoPlaybackMetadata;
import com.oz.mobile.player.states.PlayerOrientation;
import com.oz.mobile.player.states.Portrait;
import com.oz.mobile.util.QExoPlayer;

public class OZPlayerLayout extends RelativeLayout {
    /**
     * Set by pause and cleared by start. changeOrientation reads it to avoid pausing a second
     * time.
     */
    private boolean wasPaused;

    private View topOverlay;
    private View timeLabel;
    private View nextUp;
    private View barContainer;
    private View seekBar;

    Animation fadeIn;
    Animation fadeOut;

    private Activity activity;
    private Context context;

    private boolean forcedOrientationChange;
    /**
     * Starts true. It is updated only by showTopOverlay and by the hide runnable once it really
     * hides.
     */
    private boolean overlayIsShowing = true;
    private boolean enabled = true;

    /**
     * Strategy object for the current orientation. setOrientation swaps it, and every overlay and
     * rotation action is delegated to it.
     */
    private PlayerOrientation orientation;

    private HideOverlayRunnable hideOverlayRunnable;
    /**
     * Created when the view is constructed, so posted runnables run on the looper of the
     * constructing thread.
     */
    private final Handler topOverlayHandler = new Handler();

    private QExoPlayer player;

    public OZPlayerLayout(Context context) {
        super(context);
        init(context);
    }

    public OZPlayerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public OZPlayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Hides only once the time label exists and is not visible. While the label shows it re-posts
     * itself with no delay, so it keeps retrying until the label is hidden; before init() there is
     * no overlay to hide.
     */
    private class HideOverlayRunnable implements Runnable {
        public void run() {
            if (orientation != null && timeLabel != null && timeLabel.getVisibility() != View.VISIBLE) {
                orientation.hideTopOverlay(topOverlay, seekBar, barContainer, nextUp, fadeOut);
                overlayIsShowing = false;
            } else if (timeLabel != null) {
                hideTopOverlay(-1);
            }
        }
    }

    /**
     * Any pending hide is removed before a new one is queued, so each show restarts the ten-second
     * timer instead of stacking hides.
     */
    private void showTopOverlay() {
        orientation.showTopOverlay(topOverlay, seekBar, barContainer, nextUp, fadeIn);
        overlayIsShowing = true;

        topOverlayHandler.removeCallbacks(hideOverlayRunnable);
        hideTopOverlay(10000);
    }

    /**
     * Reads the system auto-rotate setting, where 1 means on. A missing setting or a null activity
     * gives false.
     */
    public boolean rotationIsEnabled() {
        boolean accelerometerRotationEnabled = false;
        try {
            accelerometerRotationEnabled = (activity != null && Settings.System.getInt(
                    activity.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION) == 1);
        } catch (Settings.SettingNotFoundException e) {
            accelerometerRotationEnabled = false;
        }
        return accelerometerRotationEnabled;
    }

    /**
     * Rotation needs both auto-rotate in system settings and this layout being enabled. pause
     * disables it.
     */
    public boolean canRotate() {
        return rotationIsEnabled() && isEnabled();
    }

    public void changeOrientation() {
        orientation.orientationChange(this, barContainer, nextUp, overlayIsShowing);

        // A player that is not playing, and was not already paused by pause(), is paused
        // explicitly, and a pause event is logged.
        if (player != null && !player.isPlaying() && !wasPaused) {
            player.pause();
            OZAnalytics.with(getContext()).log(new VideoPlaybackEvent(VideoPlaybackEvent.Type.PLAYBACK_PAUSED, new VideoPlaybackMetadata()));
        }
    }

    public void forcedOrientation(boolean forced) {
        this.forcedOrientationChange = forced;
    }

    public String getOrientation() {
        return orientation.orientation(this);
    }

    /**
     * A negative time such as -1 is treated by Handler as no delay, so the hide runs on the next
     * pass of the loop. The cast needs the layout's context to be an Activity.
     */
    public void hideTopOverlay(final int time) {
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                topOverlayHandler.postDelayed(hideOverlayRunnable, time);
            }
        });
    }

    /**
     * Casts the context to Activity, so this layout must be inflated with an Activity context or
     * construction throws.
     */
    public void init(Context context) {
        orientation = new Portrait();
        this.context = context;
        hideOverlayRunnable = new HideOverlayRunnable();
        this.activity = (Activity) context;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    public boolean isPaused() {
        return wasPaused;
    }

    public void pause() {
        if (player != null) {
            player.pause();
            OZAnalytics.with(getContext()).log(new VideoPlaybackEvent(VideoPlaybackEvent.Type.PLAYBACK_PAUSED, new VideoPlaybackMetadata()));
        }
        // Set even when no player is attached, so a later start still clears it.
        wasPaused = true;

        // Disabling here makes canRotate false. start does not re-enable it; only setEnabled does.
        enabled = false;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setOrientation(PlayerOrientation orientation) {
        this.orientation = orientation;
    }

    public void setPlayer(QExoPlayer player) {
        this.player = player;
    }

    /**
     * Does nothing unless pause ran first, so repeated calls never log duplicate resume events.
     */
    public void start() {
        if (wasPaused) {
            if (player != null) {
                player.play();

                OZAnalytics.with(getContext()).log(new VideoPlaybackEvent(VideoPlaybackEvent.Type.PLAYBACK_RESUMED, new VideoPlaybackMetadata()));
            }
            wasPaused = false;
        }
    }

    public void toggleForcedOrientation() {
        orientation.toggleForcedOrientation(activity);
        forcedOrientationChange = true;
    }

    /**
     * A no-op until init() has found the overlay. A hidden overlay is shown with a ten-second
     * auto-hide and focus moves to the seek bar; a visible one is hidden at once.
     */
    public void toggleOverlay() {
        if (topOverlay != null) {
            if (topOverlay.getVisibility() == View.GONE) {
                showTopOverlay();
                seekBar.requestFocus();
            } else {
                hideTopOverlay(-1);
            }
        }
    }

    public boolean wasOrientationForced() {
        return forcedOrientationChange;
    }

    /**
     * Must run after the child views exist. Before it, toggleOverlay does nothing and the hide
     * runnable has no time label to check.
     */
    public void init() {
        barContainer = findViewById(R.id.bar_container);
        seekBar = findViewById(R.id.seekbar);
        topOverlay = findViewById(R.id.player_top_overlay);
        timeLabel = findViewById(R.id.time_label);
        nextUp = findViewById(R.id.next_up);

        fadeIn = AnimationUtils.loadAnimation(context, R.anim.fadein_top_overlay);
        fadeOut = AnimationUtils.loadAnimation(context, R.anim.fadeout_top_overlay);
    }
}
