/*
 * Builds one ExoPlayer bound to a given PlayerView and picks a DASH, SmoothStreaming, HLS or
 * progressive source from the URL. Every HTTP request made through its data source factory carries
 * a Playback-Token header. Low-data mode caps video tracks at SD size through the track selector.
 * Metadata and caption outputs read the listener fields only when they fire, so those listeners
 * can be set at any time. The control methods use mPlayer directly, so they rely on initExoPlayer
 * having run, and both constructors run it.
 */
package com.oz.mobile.util;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.oz.api.R;

import java.util.List;

public class QExoPlayer {

    private static final String TAG = "QExoPlayer";
    protected String userAgent;
    private DefaultHttpDataSourceFactory dataSourceFactory;
    private Context mContext;
    private String mURL;
    /**
     * The three-argument constructor keeps this initial value and leaves isLowDataMode false.
     */
    private String mToken = "";
    private PlayerView mPlayerView;
    private SimpleExoPlayer mPlayer;
    private Uri mUri;
    private CaptionListener captionListener;
    private Id3MetadataListener id3MetadataListener;
    private boolean isLowDataMode = false;


    public QExoPlayer(Context mContext, PlayerView mPlayerView, String url,
                      boolean isLowDataMode, String mToken) {
        this.isLowDataMode = isLowDataMode;
        this.mContext = mContext;
        this.mPlayerView = mPlayerView;
        this.mURL = url;
        this.mToken = mToken;

        // A null URL becomes empty, so Uri.parse gets a string. initExoPlayer then skips
        // preparation, and setUrl can supply a source later.
        if (mURL == null) mURL = "";

        mUri = Uri.parse(mURL);
        initExoPlayer();
    }

    public QExoPlayer(Context mContext, PlayerView mPlayerView, String url) {
        this.mContext = mContext;
        this.mPlayerView = mPlayerView;
        this.mURL = url;

        if (mURL == null) mURL = "";

        mUri = Uri.parse(mURL);
        initExoPlayer();
    }

    /**
     * Creates a new player from the stored URL and token, then seeks and sets play-when-ready.
     * Listeners added through addListener to the earlier player are not added again here.
     */
    public void onRestart(long seekPosition, boolean autoplay) {
        initExoPlayer();
        setSeekPosition(seekPosition);
        startAutoPlay(autoplay);
    }

    private void initExoPlayer() {
        userAgent = Util.getUserAgent(mContext, mContext.getString(R.string.app_name));
        String userAgent1 = Util.getUserAgent(mContext, userAgent);

        dataSourceFactory = new DefaultHttpDataSourceFactory(userAgent1,
                null);
        // Set on the factory's default request properties, so every source built from this factory
        // sends the header. The token is read at init time.
        dataSourceFactory.getDefaultRequestProperties().set("Playback-Token", mToken);

        // Create a track selector
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(mContext);
        // Set max SD
        if (isLowDataMode) {
            trackSelector.setParameters(trackSelector.buildUponParameters().setMaxVideoSizeSd());
        }
        // Create exo player
        mPlayer = new SimpleExoPlayer.Builder(mContext).setTrackSelector(trackSelector).build();

        mPlayerView.setBackgroundColor(mContext.getResources().getColor(android.R.color.black));
        mPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        mPlayerView.setPlayer(mPlayer);
        // The controller hides after 3000 ms without interaction.
        mPlayerView.setControllerShowTimeoutMs(3000);
        mPlayer.getVideoComponent().setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        //dash/hls/smooth
        if (mUri != null && mURL != null && !mURL.isEmpty()) {
            mPlayer.prepare(buildMediaSource(mUri, null));
            // Starts playing once ready. onRestart then overrides this through startAutoPlay.
            mPlayer.setPlayWhenReady(true);
        }

        // Metadata
        MetadataOutput metadataOutput = new MetadataOutput() {
            @Override
            public void onMetadata(Metadata metadata) {
                if (id3MetadataListener != null)
                    id3MetadataListener.onId3Metadata(metadata);
            }
        };
        mPlayer.addMetadataOutput(metadataOutput);

        //Captions
        TextOutput textOutput = new TextOutput() {
            @Override
            public void onCues(List<Cue> cues) {
                if (captionListener != null) {
                    captionListener.onCues(cues);
                }
            }
        };
        mPlayer.addTextOutput(textOutput);

    }

    public void addListener(Player.EventListener listener) {
        mPlayer.addListener(listener);
    }

    private MediaSource buildMediaSource(Uri uri, String overrideExtension) {
        // The type is inferred from the path extension: ".m3u8" gives TYPE_HLS, ".mpd" gives
        // TYPE_DASH, and an unrecognized extension gives TYPE_OTHER, which builds a progressive
        // source.
        @C.ContentType int type = Util.inferContentType(uri, overrideExtension);
        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            default: {
                // Reached only for a content type not listed above.
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    /**
     * mPlayer stays referenced after release, so onRestart must build a new player before the
     * control methods are used again.
     */
    public void destroy() {
        if (mPlayer != null) {
            mPlayer.release();
        }
    }

    public long getDuration() {
        return mPlayer.getDuration();
    }

    public SimpleExoPlayer getPlayer() {
        return mPlayer;
    }

    public long getSeekPosition() {
        return mPlayer.getCurrentPosition();
    }

    public boolean isPlaying() {
        // Returns the play-when-ready flag, which is also true while buffering, not only while
        // frames are playing.
        return mPlayer.getPlayWhenReady();
    }

    public void pause() {
        mPlayer.setPlayWhenReady(false);
    }

    public void play() {
        mPlayer.setPlayWhenReady(true);
    }

    public void removeListener(Player.EventListener listener) {
        mPlayer.removeListener(listener);
    }

    public void setCaptionListener(CaptionListener listener) {
        captionListener = listener;
    }

    public void setMetadataListener(Id3MetadataListener listener) {
        id3MetadataListener = listener;
    }

    public void setSeekPosition(long videoPosition) {
        mPlayer.seekTo(videoPosition);
    }

    public void setUrl(String url) {
        // A null or empty URL is ignored and the current source is kept. A new source is prepared,
        // and the play-when-ready setting is left as it was.
        if (url != null && !url.isEmpty()) {
            mURL = url;
            mUri = Uri.parse(mURL);
            mPlayer.prepare(buildMediaSource(mUri, null));
        }
    }

    public void setVideoControlsListener(PlayerControlView.VisibilityListener listener) {
        mPlayerView.setControllerVisibilityListener(listener);
    }

    public void startAutoPlay(boolean autoplay) {
        mPlayer.setPlayWhenReady(autoplay);
    }

    public void stop() {
        // Stops playback but keeps the player, unlike destroy, which releases it.
        if (mPlayer != null) {
            mPlayer.stop();
        }
    }

    /**
     * Receives every Metadata object the player emits, whatever its format.
     */
    public interface Id3MetadataListener {
        void onId3Metadata(Metadata metadata);
    }


    /**
     * Receives each cue list from the player; an empty list means that no captions are showing.
     */
    public interface CaptionListener {
        void onCues(List<Cue> cues);
    }
}
