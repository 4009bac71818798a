/*
 * Plays one video or live slot in an ExoPlayer wrapper shown as the header of a moments list, and
 * decides whether the viewer sees the player, a poster with an error, or a purchase prompt.
 * Playback starts when a stream URL arrives, either in the arguments or through the sticky
 * OZStartPlaybackEvent: startPlaying runs PrepareStreamTask to pick an HLS profile, onStreamReady
 * runs StartVideoTask, and that task's main-thread callback rebuilds the player through
 * releasePlayer then preparePlayer. The purchase path runs through BillingManager, IapTimer and
 * the product, queue and status tasks, then refreshes the user and refetches the video or slot so
 * a new stream URL arrives through onStreamUrl. Cast sessions switch mLocation to REMOTE, which
 * makes isPlayable() false and hands playback to the receiver. releasePlayer saves position and
 * play state in fields that the next preparePlayer reads, so the two must stay paired.
 */
package com.oz.mobile.player;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.mediarouter.app.MediaRouteButton;

import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.audio.AudioCapabilities;
import com.google.android.exoplayer2.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.util.DebugTextViewHelper;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.oz.api.OZAPI2;
import com.oz.api.OZDataSingleton2;
import com.oz.api.data.Channel;
import com.oz.api.data.InAppStatusResponse;
import com.oz.api.data.Moments;
import com.oz.api.data.Slot;
import com.oz.api.data.User;
import com.oz.api.data.Video;
import com.oz.api.data.iap.IapProduct;
import com.oz.api.data.iap.IapProductsResponse;
import com.oz.eon.R;
import com.oz.hlsparser.OZHLSParser;
import com.oz.hlsparser.OZHLSPlaylist;
import com.oz.hlsparser.OZHLSProfile;
import com.oz.hlsparser.OZHLSProfiles;
import com.oz.mobile.ExpandedControlsActivity;
import com.oz.mobile.OZApp;
import com.oz.mobile.analytics.OZAnalytics;
import com.oz.mobile.analytics.events.CheckoutEvent;
import com.oz.mobile.analytics.events.VideoContentEvent;
import com.oz.mobile.analytics.events.VideoPlaybackEvent;
import com.oz.mobile.analytics.metadata.CheckoutMetadata;
import com.oz.mobile.analytics.metadata.VideoPlaybackMetadata;
import com.oz.mobile.event.OZConcurrentStreamsEvent;
import com.oz.mobile.event.OZFinishActivityEvent;
import com.oz.mobile.event.OZLiveEventEndedEvent;
import com.oz.mobile.event.OZMomentCreatedEvent;
import com.oz.mobile.event.OZRefreshListEvent;
import com.oz.mobile.event.OZStartMomentMomentsEvent;
import com.oz.mobile.event.OZStartPlaybackEvent;
import com.oz.mobile.event.OZStreamNotFound;
import com.oz.mobile.event.OZUpdateCommentCountEvent;
import com.oz.mobile.event.OZUpdateLikeCountEvent;
import com.oz.mobile.event.OZUpdateMomentsListEvent;
import com.oz.mobile.observablescrollview.ObservableScrollViewCallbacks;
import com.oz.mobile.observablescrollview.ScrollState;
import com.oz.mobile.task.OZGetGoogleProductsTask;
import com.oz.mobile.task.OZGetSlotsTask;
import com.oz.mobile.task.OZGetStreamUrlTask;
import com.oz.mobile.task.OZGetUserTask;
import com.oz.mobile.task.OZGetVideosTask;
import com.oz.mobile.task.OZPatchQueuePurchaseTask;
import com.oz.mobile.task.OZPostIapStatusTask;
import com.oz.mobile.task.OZPostQueuePurchaseTask;
import com.oz.mobile.task.PlayerExoTasksListener;
import com.oz.mobile.ui.OZBaseListFragment;
import com.oz.mobile.ui.OZLoginActivity;
import com.oz.mobile.ui.components.OZListView;
import com.oz.mobile.ui.dialogFragments.IapProductsDialogFragment;
import com.oz.mobile.ui.list.OZEndlessScrollListener;
import com.oz.mobile.ui.list.adapters.OZMomentListAdapter;
import com.oz.mobile.util.OZCloudinaryUtil;
import com.oz.mobile.util.OZNetworkMonitor;
import com.oz.mobile.util.OZPusherManager;
import com.oz.mobile.util.OZUtils;
import com.oz.mobile.util.Prefs;
import com.oz.mobile.util.QExoPlayer;
import com.oz.mobile.util.billing.BillingManager;
import com.oz.mobile.util.billing.IapTimer;
import com.oz.mobile.util.metrics.OZTracker;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides being the screen, the fragment is the listener for player state and metadata, audio
 * capability changes, list scrolling, controller visibility, the product dialog, and the callbacks
 * of every network task it starts, so those results all land in the fields below.
 */
public class OZPlayerFragmentExo extends OZBaseListFragment
		implements Player.EventListener, QExoPlayer.Id3MetadataListener, AudioCapabilitiesReceiver.Listener,
		ObservableScrollViewCallbacks, PlayerControlView.VisibilityListener, IapProductsDialogFragment.IapProductsDialogListener,
		PlayerExoTasksListener, OZGetUserTask.OZGetUserTaskListener {
	private static final String TAG = "OZPlayerFragmentExo";

	// For using cookies in requests.
	private static final CookieManager defaultCookieManager;
	/**
	 * Full scale of the seek value taken by updateLiveStreamUrl: a progress of SEEK_BAR_MAX maps
	 * to the last segment of the playlist and 0 maps to the first.
	 */
	private static final int SEEK_BAR_MAX = 1000;

	static {
		// One cookie store for the whole class; onViewCreated installs it as the process-wide
		// default CookieHandler if another handler is set, so java.net requests made during
		// playback share cookies.
		defaultCookieManager = new CookieManager();
		// ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain matches the server that sent
		// them.
		defaultCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
	}
	/**
	 * 0.5625 is 9/16; updateMetadata and setPreviewData repeat this factor inline to make the
	 * portrait header as tall as 9/16 of the screen width.
	 */
	private final float aspectRatio = 0.5625f;

	// Player runtime variables.
	private OZHLSPlaylist currentPlaylist;
	/**
	 * First segment chosen for a live start; PrepareStreamTask adds it as the offset parameter
	 * when it is not 0.
	 */
	private int currentStartSegment;
	/**
	 * Segments counted back from the live edge, computed in updateLiveStreamUrl and appended as
	 * the offset for the old streaming pipeline.
	 */
	private int minusOffset;
	/**
	 * Segment count of the parsed profile playlist, read from the worker thread in
	 * updateLiveStreamUrl.
	 */
	private int currentSegmentCount;
	private ImageView previewImage;
	private ImageView momentIcon;
	private ImageView castPlaylistIcon;
	private ImageView channelLogo;
	private ImageView orientationIcon;
	/**
	 * Starts as "a slot was passed in" and is overwritten by PrepareStreamTask with the playlist's
	 * own live flag once the stream is parsed.
	 */
	private boolean liveStream;
	/**
	 * Set only when the moments task runs its first, non-refresh load; OZStartPlaybackEvent
	 * reloads moments only after this.
	 */
	private boolean adapterInitialized;

	private View contentView;
	private LinearLayout playbackError;
	private TextView debugTextView;
	private TextView playerStateTextView;
	/**
	 * QExoPlayer
	 **/
	private QExoPlayer player;

	private Video video;
	private Slot slot;
	/**
	 * Raw playability from the arguments or the latest playback event; code that cares about the
	 * cast state goes through isPlayable() instead.
	 */
	private boolean isPlayable;
	private Channel channel;
	private IapProductsResponse productsResponse;
	private OZGetStreamUrlTask getStreamUrlTask;
	private OZGetSlotsTask getSlotsTask;
	private OZPostIapStatusTask postIapStatusTask;
	private OZPostQueuePurchaseTask postQueuePurchaseTask;
	private OZPatchQueuePurchaseTask patchQueuePurchaseTask;
	private OZGetUserTask getUserTask;
	private OZGetVideosTask getVideosTask;
	private OZGetGoogleProductsTask getGoogleProductsTask;
	private List<IapProduct> iapProducts;
	private List<IapProduct> filteredProducts;
	private IapProduct googleProduct;
	private Moments moments;
	private SkuDetails skuDetails;
	private HashMap<String, String> mapProducts;
	private Typeface fontLightCondensed;
	private Typeface fontRegular;
	private Typeface fontSemiBold;
	private Typeface fontSemiBoldCondensed;
	private Typeface fontRegularCondensed;
	BillingManager billingManager;
	IapTimer iapTimer;
	/**
	 * Play state captured by releasePlayer and handed to startAutoPlay on the next preparePlayer;
	 * true at start so the first player begins on its own.
	 */
	private boolean isPlaying = true;
	/**
	 * True while the moments list, not the header video, owns playback; stops onScrollChanged from
	 * restarting moments on every scroll.
	 */
	private boolean playingMoments;
	/**
	 * True while the purchase prompt is shown; preparePlayer then creates no player and
	 * onStreamReady starts nothing, so video can't play under the prompt.
	 */
	private boolean iapViewActive = false;

	// Alternative profiles
	private String streamURL;
	/**
	 * Profile URL with any offset, filled by PrepareStreamTask; starts equal to the argument
	 * stream URL.
	 */
	private String LOCAL_SERVER;
	/**
	 * Profile URL returned by PrepareStreamTask, used as the base when updateLiveStreamUrl builds
	 * a live URL.
	 */
	private String profileStream;
	/**
	 * URL sent to a cast receiver; the playback event's cast URL, or its playback URL when the
	 * cast URL is empty.
	 */
	private String chromeCastStream;
	private OZHLSProfiles profiles = null;

	private View infoLoadingIndicator;
	private com.androidquery.AQuery aQuery;
	private DebugTextViewHelper debugViewHelper;
	private OZPlayerVideoInfo videoDetails;
	private PrepareStreamTask prepareStreamTask;
	private StartVideoTask startVideoTask;
	private OZPlayerMomentsListTask momentTask;
	private OZMomentListAdapter listAdapter;
	private OZListView listView;
	Context context;

	/**
	 * Holds the video of the most recent playback event.
	 */
	private OZStartPlaybackEvent currentPlayBackEvent = new OZStartPlaybackEvent("", "");
	/**
	 * Stream type handed to the cast receiver; loadRemoteMedia replaces it with STREAM_TYPE_LIVE
	 * for live streams.
	 */
	private int currentMediaType = MediaInfo.STREAM_TYPE_BUFFERED;
	/**
	 * Tracks the last orientation reported to onConfigurationChanged; setPreviewData sizes the
	 * poster from it.
	 */
	private int sensorOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	private AnimationDrawable preloadAnimation;

	// Chromecast
	private PlaybackLocation mLocation = PlaybackLocation.LOCAL;
	/**
	 * Fetched again in onViewCreated and onResume; onPause removes the listener and clears the
	 * session so callbacks stop while paused.
	 */
	private SessionManager mSessionManager;
	private CastSession mCastSession;
	private SessionManagerListener<CastSession> mSessionManagerListener = new SessionManagerListenerImpl();
	private MediaInfo mSelectedMedia;
	private MediaRouteButton mMediaRouteButton;

	/**
	 * Playback position in milliseconds; releasePlayer saves it, preparePlayer restores it, and
	 * createMoment and the cast loaders use it as the start point.
	 */
	private long playerPosition = 0;

	private AudioCapabilities audioCapabilities;

	//Client restriction
	private String deviceName;

	// Player view
	private PlayerView playerView;
	private OZPlayerLayout playerViewRoot;
	private RelativeLayout playerHeader;
	/**
	 * Screen size in pixels, refreshed whenever the header is resized.
	 */
	private Point displaySize;
	private boolean isLowDataMode;
	/**
	 * Measured height of the player header, set after moments load; momentsAreVisible compares the
	 * scroll offset against it.
	 */
	private int contentViewHeight;
	private int playerHeight;
	/**
	 * Height of a moment header in pixels; two of them form the margin in momentsAreVisible.
	 */
	private int momentHeaderHeight;

	/**
	 * Builds the fragment with the keys that onCreateView reads back; STREAM_URL is left out and
	 * is added to the same bundle later by OZStartPlaybackEvent, so a recreated fragment can
	 * restart the stream.
	 */
	public static OZPlayerFragmentExo newInstance(
			Channel channel,
			Video video,
			Slot slot,
			boolean playable
	) {

		OZPlayerFragmentExo fragment = new OZPlayerFragmentExo();

		Bundle args = new Bundle();
		args.putParcelable("CHANNEL", channel);
		args.putParcelable("VIDEO", video);
		args.putParcelable("SLOT", slot);
		args.putBoolean("PLAYABLE_VIDEO", playable);

		fragment.setArguments(args);

		return fragment;
	}


	// Activity lifecycle.

	@Override
	public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
		// The player is rebuilt when there is none yet or when the reported audio output differs
		// from the stored one, so audio decoding matches the new route.
		boolean audioCapabilitiesChanged = !audioCapabilities.equals(this.audioCapabilities);
		if (player == null || audioCapabilitiesChanged) {
			this.audioCapabilities = audioCapabilities;
			// Releasing first saves position and play state, so the new player resumes where the
			// old one stopped.
			releasePlayer();
			preparePlayer();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int orientation = newConfig.orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			sensorOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			setLandscapeMode();
			forceStartVideoIfNeeded();
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			sensorOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			setPortraitMode();
			forceStartVideoIfNeeded();
			// Returns rotation control to the user's setting once portrait is reached, undoing any
			// orientation the forced fullscreen toggle requested.
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		if (getActivity() != null) {
			// Keeps the screen awake while the player is on screen; cleared in onDestroy and when
			// playback ends.
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		context = getActivity();
		View rootView = inflater.inflate(R.layout.player_moments_list, container, false);
		contentView = inflater.inflate(R.layout.player_exo, null, false);

		listView = rootView.findViewById(android.R.id.list);
		playbackError = contentView.findViewById(R.id.error);
		playerView = contentView.findViewById(R.id.player_view);
		debugTextView = contentView.findViewById(R.id.debug_text_view);
		playerStateTextView = contentView.findViewById(R.id.player_state_view);
		playerViewRoot = contentView.findViewById(R.id.player_root);
		playerHeader = contentView.findViewById(R.id.player_header);
		infoLoadingIndicator = contentView.findViewById(R.id.info_loading_indicator);
		orientationIcon = contentView.findViewById(R.id.orientation_icon);
		videoDetails = contentView.findViewById(R.id.detail_box);
		mMediaRouteButton = contentView.findViewById(R.id.media_route_button);
		previewImage = contentView.findViewById(R.id.video_preview);
		momentIcon = contentView.findViewById(R.id.player_moment_icon);
		castPlaylistIcon = contentView.findViewById(R.id.chromecast_add_to_playlist);
		channelLogo = contentView.findViewById(R.id.channel_logo);

		aQuery = new com.androidquery.AQuery(contentView);

		// Fonts
		fontLightCondensed = Typeface.createFromAsset(getResources().getAssets(), getString(R.string.font_light_condensed));
		fontRegular = Typeface.createFromAsset(getResources().getAssets(), getString(R.string.font_regular));
		fontSemiBold = Typeface.createFromAsset(getResources().getAssets(), getString(R.string.font_semi_bold));
		fontSemiBoldCondensed = Typeface.createFromAsset(getResources().getAssets(), getString(R.string.font_semi_bold_condensed));
		fontRegularCondensed = Typeface.createFromAsset(getResources().getAssets(), getString(R.string.font_regular_condensed));

		// Get params.
		Bundle args = getArguments();
		video = args.getParcelable("VIDEO");
		channel = args.getParcelable("CHANNEL");
		slot = args.getParcelable("SLOT");
		isPlayable = args.getBoolean("PLAYABLE_VIDEO");
		streamURL = args.getString("STREAM_URL");
		LOCAL_SERVER = streamURL;
		// A slot means a scheduled live or premiere event; plain videos arrive without one.
		liveStream = (slot != null);
		isLowDataMode = Prefs.get().isLowDataMode();
		// The player is added as a non-selectable header so it scrolls away with the moments below
		// it.
		listView.addHeaderView(contentView, listView, false);

		if (video != null && video.getPosterUrl() != null && !video.getPosterUrl().isEmpty()) {
			// Shows the poster right away so the header is not blank while the stream is prepared.
			String preview = OZCloudinaryUtil.transform(video.getPosterUrl(), "w_800,q_90,f_auto");
			com.bumptech.glide.Glide.with(context).load(preview).into(previewImage);
		}

		// Falls back to the shared current channel when the arguments carry none.
		if (channel == null) {
			channel = OZDataSingleton2.getInstance().getChannel();
		}

		hideErrorOverlay();

		// Taps on the header toggle the controls only for local playback; while casting the header
		// stays inert.
		playerHeader.setOnClickListener(v -> {
			if (isPlayable())
				playerViewRoot.toggleOverlay();
		});

		// Default header height; updateMetadata replaces it with the measured 9/16 height in
		// portrait.
		playerHeight = (int) getResources().getDimension(R.dimen.videoview_height);

		orientationIcon.setOnClickListener(view -> playerViewRoot.toggleForcedOrientation());
		videoDetails.init(this);

		// Moment creation is ignored for videos that disallow moments; UI input is disabled before
		// createMoment releases the player and starts the creation screen.
		momentIcon.setOnClickListener(view -> {
			if (!video.isAllowMoments())
				return;
			OZUtils.disableUiInteraction(getActivity().getWindow());
			createMoment();
		});

		momentHeaderHeight = (int) getResources().getDimension(R.dimen.moment_header_height);

		// While casting, the playlist icon loads the cast URL on the receiver at the saved
		// position with autoplay on.
		castPlaylistIcon.setOnClickListener(view -> {
			if (mLocation == PlaybackLocation.REMOTE && chromeCastStream != null) {
				loadRemoteMedia(chromeCastStream, (int) playerPosition, true, currentMediaType);
			}
		});

		return rootView;
	}

	/**
	 * Opens the moment creation screen at the current point of playback. Releasing the player
	 * first makes playerPosition hold the latest position, which is passed as OFFSET in
	 * milliseconds with the current stream URL.
	 */
	public void createMoment() {
		releasePlayer();

		// The creation screen receives the video as a parcel, so the channel is attached first
		// when the video lacks one.
		if (video.getChannel() == null) {
			video.setChannel(channel);
		}

		Intent intent = new Intent(context, OZMomentCreationActivity.class);
		intent.putExtra("VIDEO", (Parcelable) video);
		intent.putExtra("STREAM_URL", streamURL);
		intent.putExtra("OFFSET", Long.valueOf(playerPosition));
		intent.putExtra("shouldStart", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// For live streams the wall-clock time of the tap is added, formatted as yyyy-MM-dd
		// HH:mm:ss in the US locale so digits and separators do not vary with the device language.
		if (liveStream) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			Date now = Calendar.getInstance().getTime();
			String time = formatter.format(now);
			intent.putExtra("TIME", time);
		}
		startActivity(intent);
	}

	@Override
	public void onDestroy() {
		if (prepareStreamTask != null) {
			prepareStreamTask.cancel(true);
		}
		if (startVideoTask != null) {
			startVideoTask.cancel(true);
		}
		if (postIapStatusTask != null) {
			postIapStatusTask.cancel(true);
		}
		if (getUserTask != null) {
			getUserTask.cancel(true);
		}
		if (getVideosTask != null) {
			getVideosTask.cancel(true);
		}
		if (getSlotsTask != null) {
			getSlotsTask.cancel(true);
		}
		if (getStreamUrlTask != null) {
			getStreamUrlTask.cancel(true);
		}
		if (patchQueuePurchaseTask != null) {
			patchQueuePurchaseTask.cancel(true);
		}
		if (postQueuePurchaseTask != null) {
			postQueuePurchaseTask.cancel(true);
		}
		if (getGoogleProductsTask != null) {
			getGoogleProductsTask.cancel(true);
		}
		if (billingManager != null) {
			billingManager.destroy();
		}
		if (iapTimer != null) {
			iapTimer.stop();
		}
		releasePlayer();

		if (getActivity() != null) {
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// Hands audio focus handling back to the activity's context once the player is gone.
			AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
			OZUtils.updateAudioManagerContext(getActivity(), audioManager);
		}
		super.onDestroy();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(OZMomentCreatedEvent event) {
		startMomentTask(true);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(OZStartMomentMomentsEvent event) {
		if (!playerView.isEnabled() || !isPlayable()) {
			listAdapter.playMoments(event.getVisiblePositions());
		}
	}

	@Override
	public void onGetSlotResponse(Slot slot) {
		this.slot = slot;
		if (getActivity() == null) {
			return;
		}
		Date now = new Date();
		if (this.slot.getFrom().after(now)) {
			// This callback can arrive off the main thread, so view work is posted to the UI
			// thread.
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					hideCtaAndDisabledReason();
				}
			});
		} else {
			getStreamUrlTask = new OZGetStreamUrlTask(this);
			String link = video.generateStreamUrl(liveStream, video.getChannelId(), OZPlayerFragmentExo.this.slot.getId());
			getStreamUrlTask.execute(link);
		}
	}

	@Override
	public void onGetUserTaskSuccess() {
		if (getActivity() == null) {
			return;
		}
		// With no user loaded there is nothing to confirm access against, so the prompt stays.
		if (OZDataSingleton2.getInstance().getUser() == null) {
			return;
		}
		com.androidquery.AbstractAQuery step = aQuery;
		step.id(R.id.rl_iap);
		((com.androidquery.AQuery) step).visibility(View.GONE);

		iapViewActive = false;

		if (liveStream) {
			getSlotsTask = new OZGetSlotsTask(slot, this);
			getSlotsTask.execute();
		} else {
			getVideosTask = new OZGetVideosTask(video, this);
			getVideosTask.execute();
		}
	}

	@Override
	public void onGetVideoResponse(Video video) {
		this.video = video;
		// Hidden until hidePreviewData reshows it for videos that allow moments.
		disableMomentIcon();
		if (getActivity() == null) {
			return;
		}

		if (this.video.getChannel() == null) {
			this.video.setChannel(channel);
		}

		getStreamUrlTask = new OZGetStreamUrlTask(this);
		String link = this.video.generateStreamUrl(liveStream, this.video.getChannelId(), this.video.getId());
		getStreamUrlTask.execute(link);
	}

	@Override
	public void onGoogleIapProductCanceled() {
		com.androidquery.AbstractAQuery step = aQuery;
		step.id(R.id.rl_iap_get_access);
		((com.androidquery.AQuery) step).enabled(true);

		patchPurchaseQueue("userCancelled");
		sendPurchaseFailAnalyticsEvent("on_google_iap_product_canceled");
	}

	@Override
	public void onGoogleIapProductClick(IapProduct product) {
		googleProduct = product;
		if (channel == null) {
			return;
		}

		// Without a channel the purchase can't be queued, so the click is dropped after the
		// product is stored.
		postQueuePurchaseTask = new OZPostQueuePurchaseTask(this);
		postQueuePurchaseTask.execute(channel.getId(), product.getProductIdentifier(), product.getPassType(), product.getVideoId(), product.getCommunityId());

		// Created now but executed only in consumeIapProduct, once the billing purchase token
		// exists.
		postIapStatusTask = new OZPostIapStatusTask(channel, product, this);

		sendPurchaseStartAnalyticsEvent(product);
	}

	@Override
	public void onGoogleProductResponse(IapProductsResponse response) {
		if (getActivity() == null) {
			return;
		}
		productsResponse = response;
		// The timer receives the same response and, below, the same map instance that the billing
		// callbacks fill.
		iapTimer.setProductsResponse(productsResponse);
		if (productsResponse != null && productsResponse.getData() != null && productsResponse.getData().getIapProducts() != null) {

			if (iapProducts != null) {
				iapProducts.clear();
			}

			iapProducts = productsResponse.getData().getIapProducts();
			iapProducts.size();

			List<IapProduct> iapProductsInApp = new ArrayList<>();
			List<IapProduct> iapProductsSubs = new ArrayList<>();

			if (filteredProducts != null) {
				filteredProducts.clear();
			}
			if (mapProducts != null) {
				mapProducts.clear();
			}

			// Fresh collections for every response, so products from an earlier response do not
			// mix with the current ones.
			filteredProducts = new ArrayList<>();
			mapProducts = new HashMap<>();
			iapTimer.setMapProducts(mapProducts);

			for (IapProduct product : iapProducts) {
				if (product.getPassType().toLowerCase().contains("subscription")) {
					iapProductsSubs.add(product);
				} else {
					iapProductsInApp.add(product);
				}
			}


			// Both queries are asynchronous and write into whichever map mapProducts points at
			// when they answer.
			billingManager.queryMultipleSkuDetailsAsync(iapProductsInApp, new SkuDetailsResponseListener() {
				@Override
				public void onSkuDetailsResponse(com.android.billingclient.api.BillingResult billingResult, List<SkuDetails> skuDetailsList) {
					skuDetailsList.size();
					for (SkuDetails skuDetails: skuDetailsList) {
						skuDetails.getSku();
						mapProducts.put(skuDetails.getSku(), skuDetails.getPrice());
					}
				}
			}, "inapp");

			billingManager.queryMultipleSkuDetailsAsync(iapProductsSubs, new SkuDetailsResponseListener() {
				@Override
				public void onSkuDetailsResponse(com.android.billingclient.api.BillingResult billingResult, List<SkuDetails> skuDetailsList) {
					skuDetailsList.size();
					for (SkuDetails skuDetails: skuDetailsList) {
						skuDetails.getSku();
						mapProducts.put(skuDetails.getSku(), skuDetails.getPrice());
					}
				}
			}, "subs");


			// The server may say the content is playable already, in which case the prompt is
			// removed.
			if (productsResponse.getData().getCanPlay() != null && productsResponse.getData().getCanPlay()) {
				com.androidquery.AbstractAQuery step = aQuery;
				step.id(R.id.rl_iap);
				((com.androidquery.AQuery) step).visibility(View.GONE);
				iapViewActive = false;
			}
		}
	}

	@Override
	public void onId3Metadata(Metadata metadata) {
		// Timed metadata is received but produces no visible effect.
		metadata.toString();
	}

	@Override
	public void onInAppStatusResponse(InAppStatusResponse response) {
		if (getActivity() == null || response == null) {
			showGenericIapErrorMessage();
			return;
		}
		if (response.isStatus()) {
			getUserTask = new OZGetUserTask(this);
			getUserTask.execute();
		} else {
			showGenericIapErrorMessage();
		}
	}

	@Override
	public void onInAppStatusResponseError(InAppStatusResponse response) {
		if (!TextUtils.isEmpty(response.getErrorMessage())) {
			Toast toast = Toast.makeText(context, response.getErrorMessage(), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
		} else {
			showGenericIapErrorMessage();
		}
	}

	@Override
	public void onInAppStatusResponseServerError(InAppStatusResponse response) {
		response.getCode();
		showGenericIapErrorMessage();
	}

	@Override
	public void onPatchQueuePurchase(boolean success) {
		com.androidquery.AbstractAQuery step = aQuery;
		step.id(R.id.rl_iap_get_access);
		((com.androidquery.AQuery) step).enabled(true);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (startVideoTask != null && (startVideoTask.getStatus() == AsyncTask.Status.RUNNING
				|| startVideoTask.getStatus() == AsyncTask.Status.PENDING)) {
			startVideoTask.cancel(true);
		}
		releasePlayer();

		mSessionManager.removeSessionManagerListener(mSessionManagerListener);
		mCastSession = null;
	}

	@Override
	public void onPlayerError(ExoPlaybackException e) {
		showErrorOverlay("PLAYER_ERROR", false);
		if (e != null && e.getCause() != null) {
			try {
				HashMap<String, String> properties = new HashMap<>();
				properties.put("video_id", video.getId());
				properties.put("stream_url", streamURL);
				properties.put("application_id", "com.oz.eon.drsports");
				properties.put("flavor", "drsports");
				properties.put("version_name", "1.10.0");
				properties.put("version_code", "202");
				properties.put("error_exception", e.getCause().getMessage());
				OZAnalytics.with(context).log(new VideoPlaybackEvent(VideoPlaybackEvent.Type.PLAYBACK_PLAY_ERROR, properties));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

	@Override
	public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
		String text = "playWhenReady=" + playWhenReady + ", playbackState=";
		switch (playbackState) {
			case Player.STATE_BUFFERING:
				text += "buffering";
				showSpinner();
				break;
			case Player.STATE_ENDED:
				// At the end of playback completion events are logged and the screen may sleep
				// again.
				text += "ended";
				OZAnalytics.with(context).log(new VideoPlaybackEvent(VideoPlaybackEvent.Type.PLAYBACK_COMPLETED, new VideoPlaybackMetadata()));
				OZAnalytics.with(context).log(new VideoContentEvent(VideoContentEvent.Type.VIDEO_CONTENT_COMPLETED, null));
				if (getActivity() != null && getActivity().getWindow() != null) {
					getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
				break;
			case Player.STATE_IDLE:
				text += "idle";
				break;
			case Player.STATE_READY:
				text += "ready";
				hideSpinner();
				break;
			default:
				text += "unknown";
				break;
		}
		playerStateTextView.setText(text);
	}

	@Override
	public void onPostQueuePurchase(boolean success) {
		String skuType = "inapp";

		if (googleProduct.getPassType().toLowerCase().contains("subscription")) {
			skuType = "subs";
		}
		billingManager.queryInAppSkuDetailsAsync(OZPlayerFragmentExo.this.googleProduct, new SkuDetailsResponseListener() {
			@Override
			public void onSkuDetailsResponse(final com.android.billingclient.api.BillingResult billingResult, final List<SkuDetails> skuDetailsList) {
				Resources resource = getResources();
				String message = resource.getString(R.string.general_error_message);
				int billingCode = billingResult.getResponseCode();
				// 0 is the billing library's OK response code
				if (billingCode != 0 || skuDetailsList.isEmpty()) {
					patchPurchaseQueue("failed");
					Toast.makeText(context, message, Toast.LENGTH_LONG).show();
					sendPurchaseFailAnalyticsEvent("billing_code_" + String.valueOf(billingCode));
				} else {
					for (SkuDetails skuDetails : skuDetailsList) {
						if (skuDetails.getSku().equalsIgnoreCase(googleProduct.getProductIdentifier())) {
							OZPlayerFragmentExo.this.skuDetails = skuDetails;
						}
					}
					if (OZPlayerFragmentExo.this.skuDetails != null) {
						billingManager.startPurchaseFlow(OZPlayerFragmentExo.this.skuDetails);
						// The successful checkout event is logged as soon as the purchase flow is
						// launched.
						sendPurchaseSuccessfulAnalyticsEvent(OZPlayerFragmentExo.this.skuDetails);
					} else {
						patchPurchaseQueue("failed");
						Toast.makeText(context, message, Toast.LENGTH_LONG).show();
						sendPurchaseFailAnalyticsEvent("sku_details_null");
					}
				}
			}
		}, skuType);
	}

	@Override
	public void onPostQueuePurchasePending() {
		if (getActivity() != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(getString(R.string.application_name))
					.setMessage(R.string.purchase_pending_state)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			builder.show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		preparePlayer();
		// An empty adapter means moments were never loaded or were cleared in landscape, so the
		// first load runs without refresh.
		if (listAdapter.getCount() == 0) {
			startMomentTask(false);
		} else {
			resumeMomentsIfNeeded();
		}

		mSessionManager = CastContext.getSharedInstance(getActivity()).getSessionManager();
		mCastSession = mSessionManager.getCurrentCastSession();
		mSessionManager.addSessionManagerListener(mSessionManagerListener);

		if (mCastSession == null)
			mCastSession = CastContext.getSharedInstance(getActivity()).getSessionManager().getCurrentCastSession();
		else
			updatePlaybackLocation(PlaybackLocation.REMOTE);


		if (isPlayable()) {
			showSpinner();
			// Restarts through StartVideoTask, which releases the player just made and builds it
			// again on the main thread.
			startStartVideoTask();
		}
	}

	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

		if (player != null && player.isPlaying() && shouldPauseVideo()) {
			playerViewRoot.pause();
		}

		if (shouldStartPlayingMoments()) {
			playMoments();
		} else if (shouldStartPlayingVideo()) {
			playVideo();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		boolean portrait = Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation;
		updateMetadata(portrait);
		if (video != null) {
			setVideoData(video);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (startVideoTask != null && (startVideoTask.getStatus() == AsyncTask.Status.RUNNING
				|| startVideoTask.getStatus() == AsyncTask.Status.PENDING)) {
			startVideoTask.cancel(true);
		}
		listAdapter.stopCurrentMoment(true, false);
		releasePlayer();
	}

	public void onStreamReady() {

		if (iapViewActive) {
			hideSpinner();
			return;
		}
		if (this.infoLoadingIndicator.getVisibility() == View.GONE) {
			showSpinner();
		}

		hidePreviewData();
		startStartVideoTask();
	}

	@Override
	public void onStreamUrl(String streamURL) {
		if (getActivity() == null) {
			return;
		}
		hideCtaAndDisabledReason();
		hidePreviewData();
		setVideoData(video);
		this.streamURL = streamURL;

		startStartVideoTask();
	}

	@Override
	public void onStreamUrlFailed() {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				com.androidquery.AbstractAQuery step = aQuery;
				step.id(R.id.rl_iap);
				((com.androidquery.AQuery) step).visibility(View.GONE);

				iapViewActive = false;
				showErrorOverlay("PLAYER_ERROR", false);
			}
		});
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The adapter is created once; an exception while attaching it is swallowed, and the
		// moments task attaches it again after its first load.
		if (listAdapter == null) {
			listAdapter = new OZMomentListAdapter(getContext(), listView, channel, this);
			try {
				listView.setAdapter(listAdapter);
			} catch (Exception e) {
			}
		}

		mSessionManager = CastContext.getSharedInstance(getActivity()).getSessionManager();
		mCastSession = mSessionManager.getCurrentCastSession();
		mSessionManager.addSessionManagerListener(mSessionManagerListener);

		if (mCastSession == null)
			mCastSession = CastContext.getSharedInstance(getActivity()).getSessionManager().getCurrentCastSession();
		else
			updatePlaybackLocation(PlaybackLocation.REMOTE);

		// Google Iap Products
		com.androidquery.AbstractAQuery progressQuery = aQuery;
		// Tints the access button's spinner white and starts with it hidden.
		progressQuery.id(R.id.pb_iap_get_access);
		ProgressBar progress = (ProgressBar) ((com.androidquery.AQuery) progressQuery).getView();
		progress.getIndeterminateDrawable()
				.setColorFilter(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_IN);
		showAccessButtonProgress(false);

		// The timer must exist before the billing listener and the prompt button can use it.
		createTimer();

		// Billing callbacks: a consumed purchase posts its token to the server, a failed purchase
		// marks the queue entry failed, and readiness triggers the product fetch for the current
		// video.
		billingManager = new BillingManager(getActivity());
		billingManager.setBillingListener(new BillingManager.BillingListener() {
			@Override
			public void onPurchaseConsumed(String purchaseToken) {
				consumeIapProduct(purchaseToken);
			}

			@Override
			public void onPurchaseFailed() {
				patchPurchaseQueue("failed");
				sendPurchaseFailAnalyticsEvent("on_purchase_failed");
				// The purchase error popup (the PurchaseErrorRunnable left over from the build),
				// then the access button is usable again.
				if (getActivity() != null) {
					new AlertDialog.Builder(getActivity()).setTitle(context.getResources().getString(R.string.application_name))
							.setMessage(context.getResources().getString(R.string.purchase_popup_error))
							.setPositiveButton(R.string.popup_ok_button, null).show();
					showAccessButtonProgress(false);
				}
			}

			@Override
			public void onReady() {
				getGoogleProductsTask = new OZGetGoogleProductsTask(OZPlayerFragmentExo.this);
				getGoogleProductsTask.execute(video.getId());
			}
		});

		// A locally playable video with a channel shows the player chrome right away; everything
		// else shows the poster and the reason playback is off.
		if (isPlayable() && channel != null) {
			previewImage.setVisibility(View.GONE);
			com.androidquery.AbstractAQuery aQuery = this.aQuery;
			aQuery.id(R.id.playback_disabled_reason);
			((com.androidquery.AQuery) aQuery).visibility(View.GONE);

			playerView.setVisibility(View.VISIBLE);
			orientationIcon.setVisibility(View.VISIBLE);
			channelLogo.setVisibility(View.VISIBLE);

			disableMomentIcon();
			if (video.isAllowMoments()) {
				momentIcon.setVisibility(View.VISIBLE);
			}


			playerViewRoot.init();
			playerViewRoot.hideTopOverlay(10000);

			// The moments tooltip is shown once per install, tracked by the player_first_time
			// preference, and never for the one channel id listed here.
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			boolean firstTime = prefs.getBoolean("player_first_time", false);
			if (!firstTime && channel != null && !channel.getId().equals("297abd37-d113-4853-9abd-c63e35581f2d")) {
				showTooltip();
				prefs.edit().putBoolean("player_first_time", true).apply();
			} else {
				aQuery = this.aQuery;
				aQuery.id(R.id.clips_tooltip);
				((com.androidquery.AQuery) aQuery).visibility(View.GONE);
			}
		} else {
			setPreviewData();
		}

		setVideoStatus();

		// Set when the arguments already carry a stream URL, as after the playback event has
		// stored one and the fragment was recreated.
		if (streamURL != null) {
			startPlaying(streamURL);
		}

		// Installs the shared cookie manager only if some other handler is the default.
		CookieHandler currentHandler = CookieHandler.getDefault();
		if (currentHandler != defaultCookieManager) {
			CookieHandler.setDefault(defaultCookieManager);
		}

		// live event channel
		if (!OZDataSingleton2.getInstance().getIsAnonymous()) {
			if (slot != null) {
				OZPusherManager pusher = OZPusherManager.INSTANCE;
				pusher.subcribeToChannel(slot.getId(), new String[]{"live-event-ended"}, false);
				pusher.subcribeToPrivateChannel(slot.getId(), new String[]{"client-playback-started"});

			}
		}

		// A fragment created in landscape needs the fullscreen layout right away, since
		// onConfigurationChanged only fires on a change.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setLandscapeMode();
		}

		// Chromecast
		mMediaRouteButton.setVisibility(!isPlayable() ? View.GONE : View.VISIBLE);
		CastButtonFactory.setUpMediaRouteButton(getActivity(), (androidx.mediarouter.app.MediaRouteButton) mMediaRouteButton);
	}

	/**
	 * {@link com.google.android.exoplayer2.ui.PlayerControlView.VisibilityListener}
	 */

	@Override
	public void onVisibilityChange(int visibility) {
		switch (visibility) {
			case View.VISIBLE:
				com.androidquery.AbstractAQuery aQuery = this.aQuery;
				aQuery.id(R.id.video_title);
				((com.androidquery.AQuery) aQuery).visibility(View.VISIBLE);
				aQuery = this.aQuery;
				aQuery.id(R.id.video_subtitle);
				if (!((com.androidquery.AQuery) aQuery).getText().toString().isEmpty()) {
					aQuery = this.aQuery;
					aQuery.id(R.id.video_subtitle);
					((com.androidquery.AQuery) aQuery).visibility(View.VISIBLE);
				}
				orientationIcon.setVisibility(View.VISIBLE);
				channelLogo.setVisibility(View.VISIBLE);
				if (video.isAllowMoments()) {
					momentIcon.setVisibility(View.VISIBLE);
				}
				if (mLocation == PlaybackLocation.REMOTE && streamURL != null && isPlayable) {
					castPlaylistIcon.setVisibility(View.VISIBLE);
				}
				setVideoStatus();
				break;
			case View.INVISIBLE:
			case View.GONE:
				aQuery = this.aQuery;
				aQuery.id(R.id.video_title);
				((com.androidquery.AQuery) aQuery).visibility(View.GONE);
				aQuery = this.aQuery;
				aQuery.id(R.id.video_subtitle);
				((com.androidquery.AQuery) aQuery).visibility(View.GONE);
				aQuery = this.aQuery;
				aQuery.id(R.id.video_status_premiere);
				((com.androidquery.AQuery) aQuery).visibility(View.GONE);
				aQuery = this.aQuery;
				aQuery.id(R.id.video_status_live);
				((com.androidquery.AQuery) aQuery).visibility(View.GONE);
				momentIcon.setVisibility(View.GONE);
				orientationIcon.setVisibility(View.GONE);
				castPlaylistIcon.setVisibility(View.GONE);
				channelLogo.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * Measures the header and caches its height for momentsAreVisible.
	 */
	private void calculateContentViewHeight() {
		contentView.measure(contentView.getWidth(), contentView.getHeight());
		contentViewHeight = contentView.getMeasuredHeight();
	}

	/**
	 * Posts the purchase token to the server. The community id is the slot's video id for live
	 * streams with a video, otherwise the product's community id, otherwise empty with an error
	 * toast; the package name and the price and currency from skuDetails go along with it.
	 */
	private void consumeIapProduct(String purchaseToken) {
		String commId;
		if (liveStream && slot.getVideo() != null) {
			commId = slot.getVideo().getId();
		} else if (googleProduct != null) {
			commId = googleProduct.getCommunityId();
		} else {
			commId = "";
			showGenericIapErrorMessage();
		}
		if (context != null) {
			postIapStatusTask.execute(purchaseToken, commId, googleProduct.getProductIdentifier(), context.getPackageName(), skuDetails.getPrice(), skuDetails.getPriceCurrencyCode());
		}
	}

	/**
	 * Creates the purchase timer. When it runs out, the billing state and video are added to a
	 * "purchase_list" analytics event and the user sees the generic error; on success the product
	 * dialog opens. Both UI outcomes are posted to the UI thread and skipped once the fragment has
	 * no activity.
	 */
	private void createTimer() {
		iapTimer = new IapTimer();
		iapTimer.setListener(new IapTimer.Listener() {

			@Override
			public void onExhausted(Bundle parameters) {
				if (billingManager != null) {
					parameters.putString("billing_manager_ready", String.valueOf(billingManager.isReady()));
				}
				if (video != null) {
					parameters.putString("video_id", video.getId());
					parameters.putString("video_title", video.getTitle());
				}

				FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
				firebaseAnalytics.logEvent("purchase_list", parameters);
				if (getActivity() != null) {
					getActivity().runOnUiThread(() -> {
						showAccessButtonProgress(false);
						showGenericIapErrorMessage();
					});
				}
			}

			@Override
			public void onSuccess() {
				if (getActivity() != null) {
					getActivity().runOnUiThread(() -> {
						showAccessButtonProgress(false);
						openIapDialog();
					});
				}
			}
		});
	}

	private void disableMomentIcon() {
		momentIcon.setVisibility(View.GONE);
	}

	/**
	 * Shows the empty-moments panel in the header styling fonts.
	 */
	private void displayEmptyLayout() {
		com.androidquery.AbstractAQuery aQuery = this.aQuery;
		aQuery.id(R.id.empty_player_moments_layout);
		((com.androidquery.AQuery) aQuery).visibility(View.VISIBLE);
		aQuery = this.aQuery;
		aQuery.id(R.id.empty_player_moments_title);
		((com.androidquery.AQuery) aQuery).typeface(fontSemiBold);
		aQuery = this.aQuery;
		aQuery.id(R.id.empty_player_moments_text);
		((com.androidquery.AQuery) aQuery).typeface(fontRegularCondensed);
	}

	/**
	 * Shows the purchase prompt unless the user already owns the channel, video or league. The
	 * button opens the login screen when hasMembership is true; setPreviewData passes the
	 * anonymous flag in this place. Otherwise it opens the product dialog if products are loaded,
	 * or starts the timer and connects billing, whose onReady fetches them.
	 */
	private void displayIapCallToAction(Boolean hasMembership) {
		hideSpinner();

		User currentUser = OZDataSingleton2.getInstance().getUser();
		if (currentUser != null && userHasAccessAlready(currentUser)) {
			return;
		}
		// Set only after the access check, so owners never get the prompt flag and preparePlayer
		// stays allowed.
		iapViewActive = true;

		com.androidquery.AbstractAQuery aQuery = this.aQuery;
		aQuery.id(R.id.rl_iap);
		((com.androidquery.AQuery) aQuery).visibility(View.VISIBLE);
		aQuery = this.aQuery;
		aQuery.id(R.id.iap_title);
		((com.androidquery.AQuery) aQuery).text(getString(R.string.subscription_or_pass_is_required_to_watch_content));
		((com.androidquery.AQuery) aQuery).typeface(fontRegular);
		aQuery = this.aQuery;
		aQuery.id(R.id.tv_iap_get_access);
		((com.androidquery.AQuery) aQuery).typeface(fontSemiBold);

		aQuery = this.aQuery;
		aQuery.id(R.id.rl_iap_get_access);
		((com.androidquery.AQuery) aQuery).clicked(new View.OnClickListener() {
			public void onClick(View view) {
				if (hasMembership) {
					Intent intent = new Intent(context, OZLoginActivity.class);
					startActivity(intent);
				} else {
					if (productsResponse != null) {
						openIapDialog();
					} else {
						showAccessButtonProgress(true);
						iapTimer.start();
						billingManager.connect();
					}
				}
			}
		});
	}

	/**
	 * videoBuffering() is true when there is no player, it is playing, or it sits at position 0;
	 * with a player present, play is forced in those cases and the start is announced.
	 */
	private void forceStartVideoIfNeeded() {
		if (videoBuffering()) {
			if (player != null) {
				player.play();
				triggerPlaybackStartedEvent();
			}
		}
	}

	/**
	 * Clears the purchase prompt and the disabled-reason text; skipped while the fragment is not
	 * visible, and posted to the UI thread because task callbacks call it.
	 */
	private void hideCtaAndDisabledReason() {
		if (!isVisible()) {
			return;
		}

		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				com.androidquery.AbstractAQuery aQuery = OZPlayerFragmentExo.this.aQuery;
				aQuery.id(R.id.rl_iap);
				((com.androidquery.AQuery) aQuery).visibility(View.GONE);

				iapViewActive = false;

				aQuery = OZPlayerFragmentExo.this.aQuery;
				aQuery.id(R.id.playback_disabled_reason);
				((com.androidquery.AQuery) aQuery).visibility(View.GONE);
			}
		});
	}

	/**
	 * Hides the error panel on the UI thread; does nothing before the views exist or after the
	 * activity is gone.
	 */
	private void hideErrorOverlay() {
		if (playbackError == null) {
			return;
		}
		if (getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				playbackError.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Switches the header from poster mode to player mode on the UI thread; the inverse of
	 * setPreviewData.
	 */
	private void hidePreviewData() {
		if (getActivity() != null && isAdded()) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					playbackError.setVisibility(View.GONE);
					previewImage.setVisibility(View.GONE);

					channelLogo.setVisibility(View.VISIBLE);

					com.androidquery.AbstractAQuery aQuery = OZPlayerFragmentExo.this.aQuery;
					aQuery.id(R.id.bar_container);
					((com.androidquery.AQuery) aQuery).visibility(View.VISIBLE);

					orientationIcon.setVisibility(View.VISIBLE);
					playerView.setVisibility(View.VISIBLE);
					aQuery = OZPlayerFragmentExo.this.aQuery;
					aQuery.id(R.id.schedule_time_box);
					((com.androidquery.AQuery) aQuery).visibility(View.GONE);

					if (video.isAllowMoments()) {
						momentIcon.setVisibility(View.VISIBLE);
					} else {
						momentIcon.setVisibility(View.GONE);
					}

					if (mLocation == PlaybackLocation.REMOTE && streamURL != null && isPlayable) {
						castPlaylistIcon.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}

	private void hideSpinner() {
		infoLoadingIndicator.setVisibility(View.GONE);
		if (preloadAnimation != null) {
			preloadAnimation.stop();
		}
	}

	/**
	 * Local playback counts only when the content is playable and nothing is being cast.
	 */
	private boolean isPlayable() {
		return isPlayable && mLocation == PlaybackLocation.LOCAL;
	}

	/**
	 * Loads mSelectedMedia on the current cast session at the given position. Without a session or
	 * media client it returns quietly, so callers need no checks.
	 */
	private void loadMedia(int position, boolean autoPlay) {
		mCastSession = mSessionManager.getCurrentCastSession();
		if (mCastSession == null) {
			return;
		}

		final RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
		if (remoteMediaClient == null) {
			return;
		}

		// This listener acts once. On the first status update it removes itself and, while the
		// fragment is still added, opens the expanded controls and finishes the activity.
		remoteMediaClient.addListener(new RemoteMediaClient.Listener() {
			@Override
			public void onStatusUpdated() {
				remoteMediaClient.removeListener(this);
				if (isAdded()) {
					Intent intent = new Intent(getActivity(), ExpandedControlsActivity.class);
					startActivity(intent);
					getActivity().finish();
				}
			}

			@Override
			public void onMetadataUpdated() {
			}

			@Override
			public void onQueueStatusUpdated() {
			}

			@Override
			public void onPreloadStatusUpdated() {
			}

			@Override
			public void onSendingRemoteMediaRequest() {
			}

			@Override
			public void onAdBreakStatusUpdated() {
			}
		});
		MediaLoadOptions mediaLoadOption = new MediaLoadOptions.Builder()
				.setAutoplay(autoPlay)
				.setPlayPosition(position)
				.build();

		remoteMediaClient.load(mSelectedMedia, mediaLoadOption);
	}

	/**
	 * Builds the cast media description and loads it. The duration is cast to int before scaling,
	 * so 90.7 seconds becomes 90000 ms; live streams are forced to the live type with duration -1
	 * because they have no fixed length.
	 */
	private void loadRemoteMedia(String streamUrl, int position, boolean autoPlay, int mediaType) {
		String showDescription;
		if (video.getCollection() != null) {
			showDescription = video.getCollection().getName();
		} else {
			showDescription = "";
		}
		int streamDuration = (int) video.getDuration() * 1000;
		if (liveStream) {
			mediaType = MediaInfo.STREAM_TYPE_LIVE;
			streamDuration = -1;
		}

		mSelectedMedia = OZUtils.buildMediaInfo(video.getTitle(),
				showDescription,
				OZUtils.decideVideoSubtitle(video, context),
				streamDuration,
				streamUrl,
				getActivity().getString(R.string.chromecast_contentType),
				OZCloudinaryUtil.transform(video.getPosterUrl(), "w_600,q_90,f_auto"),
				OZCloudinaryUtil.transform(video.getPosterUrl(), "w_450"),
				mediaType);
		loadMedia(position, autoPlay);
	}

	/**
	 * Moments count as visible once the scroll offset is within two moment header heights of the
	 * header's bottom and the page is shown; with a 1200 px header and 60 px moment headers that
	 * is from 1080 px on.
	 */
	private boolean momentsAreVisible() {
		return listView.getCurrentScrollY() >= this.contentViewHeight - (momentHeaderHeight*2)
				&& playerPageIsShowing();
	}

	/**
	 * For live playlists, re-parses profiles on a worker thread, picks the profile closest to 2500
	 * on Wi-Fi or 1000 otherwise, and maps seekBarProgress onto a segment. With 10 segments,
	 * progress 1000 gives start 9 and offset 1, and 500 gives start 4 and offset 6.
	 */
	private void updateLiveStreamUrl(final int seekBarProgress) {
		try {
			if (currentPlaylist.isLive()) {
				new Thread(new Runnable() {
					public void run() {
						try {
							profiles = OZHLSParser.parseProfiles(streamURL);
							OZHLSProfile profile;
							if (OZNetworkMonitor.isConnectedWifi(context)) {
								profile = profiles.getClosest(2500);
							} else {
								profile = profiles.getClosest(1000);
							}
							// A parse failure is swallowed and the old playlist and segment count
							// are used for the maths below.
							currentPlaylist = OZHLSParser.parsePlaylist(profile.geturl());
						} catch (IOException e) {
						}

						currentStartSegment = (int) (((double) (currentSegmentCount - 1)) * ((double) seekBarProgress / (double) SEEK_BAR_MAX));
						minusOffset = currentSegmentCount - currentStartSegment;
						// Offset can equal the count only when start is 0; it is then lowered to
						// count minus 2, so progress 0 with 10 segments gives 8.
						minusOffset = minusOffset >= currentSegmentCount ? currentSegmentCount - 2 : minusOffset;

						// The new streaming pipeline takes the profile URL as is; the old one
						// needs the offset parameter.
						if (channel.isUseNewStreamingPipeline()) {
							streamURL = profileStream;
						} else {
							streamURL = profileStream + "&offset=" + minusOffset;
						}

						// onStreamReady touches views, so it is posted from this worker thread to
						// the main thread.
						new Handler(Looper.getMainLooper()).post(() -> onStreamReady());
					}
				}).start();
			}
		} catch (Exception ignored) {

		}
	}

	/**
	 * Moves playback to the cast receiver: pauses and releases the local player, which saves the
	 * position, loads the cast URL there with autoplay, marks the location REMOTE and closes the
	 * player screen. If loading throws, it returns before switching location or finishing.
	 */
	private void onApplicationConnected() {
		getActivity().invalidateOptionsMenu();
		if (player != null && (player.isPlaying())) {
			if (mLocation == PlaybackLocation.LOCAL) {
				playerViewRoot.pause();
			}
		}
		try {
			releasePlayer();
			loadRemoteMedia(chromeCastStream, (int) playerPosition, true, currentMediaType);
		} catch (Exception ignored) {
			return;
		}
		if (mLocation == PlaybackLocation.LOCAL) {
			updatePlaybackLocation(PlaybackLocation.REMOTE);
		}

		if (isAdded()) {
			getActivity().finish();
		}
	}

	/**
	 * Back to local playback; the options menu is rebuilt for the new state.
	 */
	private void onApplicationDisconnected() {
		updatePlaybackLocation(PlaybackLocation.LOCAL);
		getActivity().invalidateOptionsMenu();
	}

	/**
	 * Opens the product dialog. The access button is disabled first so it can't open twice, and
	 * the list is cut to products that have a price in mapProducts: if the server offers three and
	 * billing knows two, the dialog lists two. The filtered list is written back into
	 * productsResponse, which the dialog receives whole.
	 */
	final void openIapDialog() {
		if (getActivity() != null) {
			com.androidquery.AbstractAQuery aQuery = this.aQuery;
			aQuery.id(R.id.rl_iap_get_access);
			((com.androidquery.AQuery) aQuery).enabled(false);

			if (iapProducts != null) {
				if (filteredProducts != null) {
					filteredProducts.clear();
				}
				for (IapProduct product : iapProducts) {
					if (mapProducts.containsKey(product.getProductIdentifier())) {
						filteredProducts.add(product);
					}
				}
			} else if (productsResponse != null &&
					productsResponse.getData() != null &&
					productsResponse.getData().getIapProducts() != null) {
				iapProducts = productsResponse.getData().getIapProducts();
				if (filteredProducts != null) {
					filteredProducts.clear();
				}
				for (IapProduct product : iapProducts) {
					if (mapProducts.containsKey(product.getProductIdentifier())) {
						filteredProducts.add(product);
					}
				}
			}

			IapProductsDialogFragment dialog = new IapProductsDialogFragment();
			dialog.setProductsPriceMap(mapProducts);

			Bundle bundle = new Bundle();
			if (channel != null) {
				bundle.putString("image", channel.getIconUrl());
				bundle.putString("color", channel.getBrandColor());
			}

			if (filteredProducts != null) {
				productsResponse.getData().setIapProducts(filteredProducts);
			}
			bundle.putSerializable("products", productsResponse);
			dialog.setArguments(bundle);
			dialog.setListener(this);
			// Not cancelable, so the dialog closes only through its own listener callbacks.
			dialog.setCancelable(false);
			dialog.show(getActivity().getFragmentManager(), "iap_products");
		}
	}

	/**
	 * Reports the purchase outcome, such as userCancelled or failed, to the queue entry created in
	 * onGoogleIapProductClick.
	 */
	private void patchPurchaseQueue(String status) {
		patchQueuePurchaseTask = new OZPatchQueuePurchaseTask(this);
		patchQueuePurchaseTask.execute(status);
	}

	private void pauseVideo() {
		player.pause();
	}

	/**
	 * Disabling the player view marks moments as the active source; the moment-start and
	 * concurrent-stream handlers both check it.
	 */
	private void playMoments() {
		playerView.setEnabled(false);
		listAdapter.playInitialMoment();
		playingMoments = true;
	}

	/**
	 * Stops the playing moment, then restarts the header video and marks it as the active source
	 * again.
	 */
	private void playVideo() {
		listAdapter.stopCurrentMoment(false, true);
		playingMoments = false;
		playerViewRoot.start();
		playerView.setEnabled(true);
	}

	/**
	 * True while less than the header's height has been scrolled, meaning part of the player is
	 * still on screen.
	 */
	private boolean playerIsShowing() {
		return listView.getCurrentScrollY() < playerHeight;
	}

	private boolean playerPageIsShowing() {
		return this.getUserVisibleHint();
	}

	/**
	 * QExoPlayer in {@link OZPlayerFragmentExo}
	 **/
	private void preparePlayer() {
		if (this.player == null && !iapViewActive) {
			this.player = new QExoPlayer(this.context,
					this.playerView,
					this.streamURL,
					isLowDataMode,
					video.getToken());
			this.player.addListener(this);
			this.player.setMetadataListener(this);
			this.player.setVideoControlsListener(this);
			// For finished ingests with no saved position, resumes from the user's stored position
			// in seconds, so 75 becomes 75000 ms.
			if (video.getIngestionStatus().equals("done") && playerPosition == 0) {
				playerPosition = video.getUserInfo().getPosition()*1000;
			}
			this.player.setSeekPosition(playerPosition);

			// isPlaying restores the play state captured by the last releasePlayer.
			this.player.startAutoPlay(isPlaying);

			debugViewHelper = new DebugTextViewHelper(player.getPlayer(), debugTextView);
			debugViewHelper.start();
		} else {
			hideSpinner();
			hideErrorOverlay();
			previewImage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Destroys the player after saving its position and play state for the next preparePlayer;
	 * with no player it does nothing, so callers may repeat it.
	 */
	private void releasePlayer() {
		if (this.player != null) {

			debugViewHelper.stop();
			debugViewHelper = null;
			this.playerPosition = this.player.getSeekPosition();
			this.isPlaying = this.player.isPlaying();
			this.player.destroy();
			this.player = null;
		}
	}

	/**
	 * Restarts the last moment when moments exist and either they are on screen or the header
	 * video can't play locally.
	 */
	private void resumeMomentsIfNeeded() {
		if (listAdapter != null && listAdapter.getCount() > 0 && (momentsAreVisible() || !isPlayable())) {
			listAdapter.restartLastMoment();
		}
	}

	/**
	 * Switches to fullscreen landscape: clears the moments so only the player header remains,
	 * scrolls to the top, hides the prompt and the toolbar, and sets immersive sticky flags. The
	 * host activity is cast to OZPlayerActivity, so this fragment needs that host.
	 */
	private void setLandscapeMode() {
		if (playerViewRoot != null) {
			playerViewRoot.changeOrientation();

			listAdapter.moments.clear();
			listAdapter.notifyDataSetChanged();
			listView.smoothScrollToPosition(0);
		}
		com.androidquery.AbstractAQuery aQuery = this.aQuery;
		aQuery.id(R.id.rl_iap);
		aQuery.visibility(View.GONE);

		OZPlayerActivity activity = (OZPlayerActivity) getActivity();
		if (activity != null) {
			activity.setToolbarVisibility(View.GONE);
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			activity.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN
			);
			activity.getWindow().getDecorView()
					.setSystemUiVisibility(
							View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
									| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
									| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}

		orientationIcon.setImageResource(R.drawable.icon_smallscreen);

		// A player still at position 0 gets an empty moments adapter.
		if (player != null && player.getSeekPosition() == 0) {
			listAdapter.initData(new ArrayList<>(), true);
			listAdapter.notifyDataSetChanged();
		}

		updateMetadata(false);
	}

	/**
	 * Fills the header overlay with the channel logo at 128 px wide, the title and the subtitle.
	 * For the one channel id listed here, the logo goes into a second logo view and the standard
	 * one is hidden; an empty subtitle hides its view.
	 */
	private void setOverlayData(Video video) {
		if (channel != null) {
			String url = OZCloudinaryUtil.transform(channel.getIconUrl(), "w_128");
			com.bumptech.glide.Glide.with(context).load(url).into(channelLogo);
			if (channel.getId().equals("f68d1132-31d5-49e7-9d25-b54eae40d263")) {
				com.androidquery.AbstractAQuery aQuery = this.aQuery;
				aQuery.id(R.id.channel_logo_dr);
				((com.androidquery.AQuery) aQuery).image(url);

				aQuery = this.aQuery;
				aQuery.id(R.id.channel_logo_dr);
				((com.androidquery.AQuery) aQuery).visibility(View.VISIBLE);

				aQuery = this.aQuery;
				aQuery.id(R.id.channel_logo);
				((com.androidquery.AQuery) aQuery).visibility(View.GONE);
			}
		}

		if (video != null) {
			com.androidquery.AbstractAQuery aQuery = this.aQuery;
			aQuery.id(R.id.video_title);
			((com.androidquery.AQuery) aQuery).typeface(fontSemiBoldCondensed);
			((com.androidquery.AQuery) aQuery).text(video.getTitle());
			String subtitle = OZUtils.decideVideoSubtitle(video, context);
			if (subtitle.isEmpty()) {
				aQuery = this.aQuery;
				aQuery.id(R.id.video_subtitle);
				((com.androidquery.AQuery) aQuery).visibility(View.GONE);
			} else {
				aQuery = this.aQuery;
				aQuery.id(R.id.video_subtitle);
				((com.androidquery.AQuery) aQuery).visibility(View.VISIBLE);
				((com.androidquery.AQuery) aQuery).typeface(fontRegular);
				((com.androidquery.AQuery) aQuery).text(subtitle);

			}
		}
	}

	/**
	 * Returns from fullscreen: the prompt comes back if it was active, moments are reloaded
	 * because landscape cleared them, and the normal window flags and toolbar are restored.
	 */
	private void setPortraitMode() {
		if (this.playerViewRoot != null) {
			this.playerViewRoot.changeOrientation();
		}

		if (iapViewActive) {
			com.androidquery.AbstractAQuery aQuery = this.aQuery;
			aQuery.id(R.id.rl_iap);
			((com.androidquery.AQuery) aQuery).visibility(View.VISIBLE);
		}

		if (this.listAdapter.getCount() == 0) {
			startMomentTask(true);
		}

		OZPlayerActivity activity = (OZPlayerActivity) getActivity();
		if (activity != null) {
			activity.setToolbarVisibility(View.VISIBLE);
			activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		}
		orientationIcon.setImageResource(R.drawable.icon_fullscreen);

		updateMetadata(true);
	}

	/**
	 * Switches the header to poster mode on the UI thread and shows why playback is off. A poster
	 * load failure is logged as an analytics event; the listeners return false so the image
	 * library still handles the result normally.
	 */
	private void setPreviewData() {
		if (!isAdded() || getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				if (video != null) {
					if (video.getPosterUrl() != null && !video.getPosterUrl().isEmpty()) {
						String preview = OZCloudinaryUtil.transform(video.getPosterUrl(), "w_800,q_90,f_auto");
						com.bumptech.glide.RequestBuilder<Drawable> previewRequest = com.bumptech.glide.Glide.with(context)
								.load(preview);
						previewRequest.listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
							@Override
							public boolean onLoadFailed(GlideException glideException, Object o, Target<Drawable> target, boolean isFirstResource) {
								HashMap<String, String> properties = new HashMap<>();
								properties.put("video_id", video.getId());
								properties.put("image_url", preview);
								OZAnalytics.with(context).log(new VideoPlaybackEvent(VideoPlaybackEvent.Type.PLAYBACK_PREVIEW_ERROR, properties));
								return false;
							}

							@Override
							public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target,
														   com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
								return false;
							}
						});

						previewRequest.into(previewImage);
					}
				}
				previewImage.setVisibility(View.VISIBLE);
				com.androidquery.AbstractAQuery aQuery = OZPlayerFragmentExo.this.aQuery;
				aQuery.id(R.id.bar_container);
				((com.androidquery.AQuery) aQuery).visibility(View.GONE);

				playerView.setVisibility(View.GONE);
				orientationIcon.setVisibility(View.GONE);
				momentIcon.setVisibility(View.GONE);
				castPlaylistIcon.setVisibility(View.GONE);

				channelLogo.setVisibility(View.GONE);

				displaySize = OZUtils.getDisplaySize(context);
				// Landscape fills the header; portrait uses width by 9/16 width, so a 1080 px wide
				// screen gives a 607 px tall poster.
				RelativeLayout.LayoutParams imageParams = sensorOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ?
						new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT) :
						new RelativeLayout.LayoutParams(displaySize.x, (int) (displaySize.x * 0.5625f));

				previewImage.setLayoutParams(imageParams);

				// While casting a playable video only the cast icon appears; with no video a
				// generic error shows; otherwise the server's disabled reason picks the overlay.
				if (mLocation == PlaybackLocation.REMOTE && isPlayable) {
					castPlaylistIcon.setVisibility(View.VISIBLE);
				} else if (video == null) {
					showErrorOverlay("PLAYBACK_ERROR", false);
				} else {
					boolean isAnonymous = OZDataSingleton2.getInstance().getIsAnonymous();
					showErrorOverlay(video.getUserInfo().getPlaybackDisabledReason(), isAnonymous);
				}
			}
		});

	}

	/**
	 * An empty stream URL on the slot means the event has not started, so its date and its HH:mm
	 * start time are shown.
	 */
	private void setScheduleTime() {
		if (slot.getLinks().getStreamUrl().equals("")) {
			SimpleDateFormat scheduleTime = new SimpleDateFormat("HH:mm", Locale.US);
			com.androidquery.AbstractAQuery aQuery = this.aQuery;
			aQuery.id(R.id.schedule_date);
			((com.androidquery.AQuery) aQuery).typeface(fontRegular);
			((com.androidquery.AQuery) aQuery).visibility(View.VISIBLE);
			((com.androidquery.AQuery) aQuery).text(OZUtils.formatFromDate(slot.getFrom()));

			aQuery = this.aQuery;
			aQuery.id(R.id.schedule_time);
			((com.androidquery.AQuery) aQuery).typeface(fontRegular);
			((com.androidquery.AQuery) aQuery).visibility(View.VISIBLE);
			((com.androidquery.AQuery) aQuery).text(scheduleTime.format(slot.getFrom()));
		}
	}

	/**
	 * Scroll callbacks are registered only for local playback, so a preview-only screen never runs
	 * the pause and switch logic in onScrollChanged.
	 */
	private void setScrollViewCallbacks() {
		if (isPlayable()) {
			listView.setScrollViewCallbacks(this);
		}
	}

	/**
	 * Fills the details box and overlay for the video and tells the host activity which video is
	 * current; needs an attached fragment and an OZPlayerActivity host.
	 */
	private void setVideoData(Video video) {
		if (!isAdded()) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				if (video != null) {
					videoDetails.setDetailsData(video);
					setOverlayData(video);

					((OZPlayerActivity) getActivity()).updateCurrentVideo(video);

					if (mLocation == PlaybackLocation.REMOTE && streamURL != null) {
						castPlaylistIcon.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	/**
	 * Shows the premiere or live badge from the slot type. Live hides the player's progress bar,
	 * since live streams can't be scrubbed, and adds a 10 bottom margin to the overlay. Slots of
	 * any type then get the schedule check.
	 */
	private void setVideoStatus() {
		if (slot == null) {
			com.androidquery.AbstractAQuery aQuery = this.aQuery;
			aQuery.id(R.id.video_status_premiere);
			((com.androidquery.AQuery) aQuery).visibility(View.GONE);
			aQuery = this.aQuery;
			aQuery.id(R.id.video_status_live);
			((com.androidquery.AQuery) aQuery).visibility(View.GONE);
			return;
		} else if (slot.getType().equals("premier")) {
			com.androidquery.AbstractAQuery aQuery = this.aQuery;
			aQuery.id(R.id.video_status_premiere);
			((com.androidquery.AQuery) aQuery).visibility(View.VISIBLE);
		} else if (slot.getType().equals("live")) {
			com.androidquery.AbstractAQuery aQuery;
			aQuery = this.aQuery;
			aQuery.id(R.id.video_status_live);
			((com.androidquery.AQuery) aQuery).visibility(View.VISIBLE);

			LinearLayout progressRoot = playerView.getRootView().findViewById(R.id.exo_progress_root);
			progressRoot.setVisibility(View.GONE);

			aQuery = this.aQuery;
			aQuery.id(R.id.video_detail_overlay);
			((com.androidquery.AQuery) aQuery).margin(0f, 0f, 0f, 10f);
		} else {
			com.androidquery.AbstractAQuery aQuery = this.aQuery;
			aQuery.id(R.id.video_status_premiere);
			((com.androidquery.AQuery) aQuery).visibility(View.GONE);
			aQuery = this.aQuery;
			aQuery.id(R.id.video_status_live);
			((com.androidquery.AQuery) aQuery).visibility(View.GONE);
		}
		setScheduleTime();
	}

	/**
	 * Pause when the player is scrolled off a visible page, or when moments are on screen and
	 * videoBuffering() holds.
	 */
	private boolean shouldPauseVideo() {
		return (!playerIsShowing() && playerPageIsShowing()) || (momentsAreVisible() && videoBuffering());
	}

	/**
	 * Start moments once they are on screen, unless they are already playing.
	 */
	private boolean shouldStartPlayingMoments() {
		return momentsAreVisible() && !playingMoments;
	}

	/**
	 * Resume the header video only if a player exists, is on a visible page and in view, and is
	 * neither playing nor at position 0.
	 */
	private boolean shouldStartPlayingVideo() {
		return player != null && playerIsShowing() && playerPageIsShowing() && !player.isPlaying() && !videoBuffering();
	}

	/**
	 * While busy the access button is disabled and its spinner shown; false reverses both.
	 */
	final void showAccessButtonProgress(boolean show) {
		com.androidquery.AbstractAQuery aQuery = this.aQuery;
		aQuery.id(R.id.rl_iap_get_access);
		((com.androidquery.AQuery) aQuery).enabled(!show);

		aQuery = this.aQuery;
		aQuery.id(R.id.pb_iap_get_access);
		((com.androidquery.AQuery) aQuery).visibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Shows the overlay that matches the reason string; unknown reasons only hide the spinner.
	 * Most branches also release the player, so a blocked or failed stream stops fetching data.
	 */
	private void showErrorOverlay(String errorReason, Boolean hasMembership) {
		hideSpinner();

		switch (errorReason) {
			case "ONLY_TO_MEMBERS": {
				String message = getString(R.string.playback_disabled_reason_no_permission);
				com.androidquery.AbstractAQuery aQuery = this.aQuery;
				aQuery.id(R.id.playback_disabled_reason);
				((com.androidquery.AQuery) aQuery).text(message);
				((com.androidquery.AQuery) aQuery).typeface(fontRegular);
				((com.androidquery.AQuery) aQuery).visibility(View.VISIBLE);
				break;
			}
			case "GEO_BLOCKED": {
				String message = context.getResources().getString(R.string.playback_disabled_reason_geo_blocked);
				com.androidquery.AbstractAQuery aQuery = this.aQuery;
				aQuery.id(R.id.playback_disabled_reason);
				((com.androidquery.AQuery) aQuery).text(message);
				((com.androidquery.AQuery) aQuery).typeface(fontRegular);
				((com.androidquery.AQuery) aQuery).visibility(View.VISIBLE);

				aQuery = this.aQuery;
				aQuery.id(R.id.geo_blocked_lock);
				((com.androidquery.AQuery) aQuery).visibility(View.VISIBLE);
				releasePlayer();
				break;
			}
			case "EXPIRED": {
				String message = context.getResources().getString(R.string.playback_disabled_reason_expired);
				com.androidquery.AbstractAQuery aQuery = this.aQuery;
				aQuery.id(R.id.playback_disabled_reason);
				((com.androidquery.AQuery) aQuery).text(message);
				((com.androidquery.AQuery) aQuery).typeface(fontRegular);
				((com.androidquery.AQuery) aQuery).visibility(View.VISIBLE);
				releasePlayer();
				break;
			}
			case "NO_PERMISSION":
			case "PLAYBACK_ERROR_NO_ACCESS": {
				com.androidquery.AbstractAQuery aQuery = this.aQuery;
				aQuery.id(R.id.playback_disabled_reason);
				((com.androidquery.AQuery) aQuery).visibility(View.GONE);

				// Free means the video is free or the channel's on-demand content is free.
				boolean free = video != null && video.getIsFree() || (channel != null && channel.getFreeVod());

				// Logged-in users of free content get no overlay and keep the player; paying
				// content shows the purchase prompt. Anonymous users of free content get the
				// no-permission text instead.
				if(!OZDataSingleton2.getInstance().getIsAnonymous()) {
					if (free)
						return;
					displayIapCallToAction(hasMembership);
					releasePlayer();
					break;
				}
				releasePlayer();
				if (free) {
					aQuery = this.aQuery;
					aQuery.id(R.id.playback_disabled_reason);
					((com.androidquery.AQuery) aQuery).text(getString(R.string.playback_disabled_reason_no_permission));
					((com.androidquery.AQuery) aQuery).typeface(fontRegular);
					((com.androidquery.AQuery) aQuery).visibility(View.VISIBLE);
					break;
				}
				displayIapCallToAction(hasMembership);
				break;
			}
			// For logged-in users who own the channel the reason text is just cleared; everyone
			// else is routed to the access branch, with the anonymous flag as hasMembership.
			case "NO_VIDEO":

				if (!OZDataSingleton2.getInstance().getIsAnonymous()) {
					if (channel != null && !channel.getUserInfo().isPurchased()) {
						showErrorOverlay("PLAYBACK_ERROR_NO_ACCESS", OZDataSingleton2.getInstance().getIsAnonymous());
					} else {
						hideCtaAndDisabledReason();
					}
				} else {
					showErrorOverlay("PLAYBACK_ERROR_NO_ACCESS", OZDataSingleton2.getInstance().getIsAnonymous());
				}

				releasePlayer();
				break;
			// Skipped while the prompt is up. The generic error panel appears only when no reason
			// text is visible and no products were offered, so a purchase path is not covered by
			// an error.
			case "PLAYBACK_ERROR": {

				if (iapViewActive) {
					return;
				}

				com.androidquery.AbstractAQuery aQuery = this.aQuery;
				aQuery.id(R.id.playback_disabled_reason);
				View playbackTextError = ((com.androidquery.AQuery) aQuery).getTextView();
				if (playbackTextError.getVisibility() == View.GONE
					  && (productsResponse == null || productsResponse.getData() == null
					  || productsResponse.getData().getIapProducts() == null
					  || productsResponse.getData().getIapProducts().isEmpty())) {
					aQuery = this.aQuery;
					aQuery.id(R.id.error_message_title);
					((com.androidquery.AQuery) aQuery).text(context.getResources().getString(R.string.playback_error_title));
					((com.androidquery.AQuery) aQuery).typeface(fontSemiBold);

					aQuery = this.aQuery;
					aQuery.id(R.id.error_message_text);
					((com.androidquery.AQuery) aQuery).text(context.getResources().getString(R.string.playback_error_text));
					((com.androidquery.AQuery) aQuery).visibility(View.GONE);
					((com.androidquery.AQuery) aQuery).typeface(fontLightCondensed);

					aQuery = this.aQuery;
					aQuery.id(R.id.error_icon);
					((com.androidquery.AQuery) aQuery).image(context.getResources().getDrawable(R.drawable.icon_playback_error));

					playbackError.setVisibility(View.VISIBLE);
					releasePlayer();
				}
				break;
			}
			// Names the device already streaming when the concurrent-stream event supplied one,
			// appended after a colon and line break.
			case "CONCURRENT_STREAMS_ERROR": {

				com.androidquery.AbstractAQuery errorTitle = this.aQuery;
				errorTitle.id(R.id.error_message_title);
				((com.androidquery.AQuery) errorTitle).text(context.getResources().getString(R.string.concurrent_stream_error_title));
				((com.androidquery.AQuery) errorTitle).typeface(fontSemiBold);

				String errorText = context.getResources().getString(R.string.concurrent_stream_error_text);
				if (deviceName != null && !deviceName.isEmpty()) {
					errorText = errorText.concat(":\n" + deviceName);
				}
				com.androidquery.AbstractAQuery errorMessage = this.aQuery;
				errorMessage.id(R.id.error_message_text);
				((com.androidquery.AQuery) errorMessage).text(errorText);
				((com.androidquery.AQuery) errorMessage).typeface(fontLightCondensed);

				com.androidquery.AbstractAQuery errorIcon = this.aQuery;
				errorIcon.id(R.id.error_icon);
				((com.androidquery.AQuery) errorIcon).image(context.getResources().getDrawable(R.drawable.icon_devices));

				playbackError.setVisibility(View.VISIBLE);
				releasePlayer();
				break;
			}
			// Hides the player view as well as showing the error, unlike the generic branch.
			case "PLAYER_ERROR": {

				com.androidquery.AbstractAQuery errorTitle2 = this.aQuery;
				errorTitle2.id(R.id.error_message_title);
				((com.androidquery.AQuery) errorTitle2).text(context.getResources().getString(R.string.playback_error_title));
				((com.androidquery.AQuery) errorTitle2).typeface(fontSemiBold);

				com.androidquery.AbstractAQuery errorMessage2 = this.aQuery;
				errorMessage2.id(R.id.error_message_text);
				((com.androidquery.AQuery) errorMessage2).text(context.getResources().getString(R.string.playback_error_text));
				((com.androidquery.AQuery) errorMessage2).visibility(View.GONE);
				((com.androidquery.AQuery) errorMessage2).typeface(fontLightCondensed);

				com.androidquery.AbstractAQuery errorIcon2 = this.aQuery;
				errorIcon2.id(R.id.error_icon);
				((com.androidquery.AQuery) errorIcon2).image(context.getResources().getDrawable(R.drawable.icon_playback_error));

				playbackError.setVisibility(View.VISIBLE);
				playerView.setVisibility(View.GONE);
				releasePlayer();
				break;
			}
		}
	}

	private void showGenericIapErrorMessage() {
		String message = "An error occurred while processing your purchase.";
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Starts the loading animation on the UI thread; the drawable is set again each time so the
	 * cached animation matches the view.
	 */
	private void showSpinner() {
		if (!isAdded()) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				infoLoadingIndicator.setVisibility(View.VISIBLE);
				infoLoadingIndicator.setBackgroundResource(R.drawable.preloader_animation_light);
				preloadAnimation = (AnimationDrawable) infoLoadingIndicator.getBackground();
				preloadAnimation.start();
			}
		});
	}

	/**
	 * Shows the moments tooltip and hides it again after 5000 ms.
	 */
	private void showTooltip() {
		com.androidquery.AbstractAQuery aQuery = this.aQuery;
		aQuery.id(R.id.clips_tooltip_text);
		((com.androidquery.AQuery) aQuery).typeface(fontSemiBold);

		aQuery = this.aQuery;
		aQuery.id(R.id.clips_tooltip);
		((com.androidquery.AQuery) aQuery).visibility(View.VISIBLE);

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				com.androidquery.AbstractAQuery query = OZPlayerFragmentExo.this.aQuery;
				query.id(R.id.clips_tooltip);
				((com.androidquery.AQuery) query).visibility(View.GONE);
			}
		}, 5000);
	}

	/**
	 * Cancels any earlier moments load so a cancelled task never reaches onPostExecute and only
	 * the latest result fills the list; the thread pool executor lets it run beside the stream
	 * tasks.
	 */
	private void startMomentTask(boolean refreshData) {
		if (momentTask != null) {
			momentTask.cancel(true);
		}
		momentTask = new OZPlayerMomentsListTask(refreshData);
		momentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Used for preparing streaming local server URL
	 **/
	private void startPlaying(String streamUrl) {
		hideErrorOverlay();
		prepareStreamTask = new PrepareStreamTask();
		prepareStreamTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, streamUrl);
	}

	/**
	 * StartVideoTask does no background work; its main-thread callback releases and rebuilds the
	 * player, so every stream change takes effect here. Any stale reason text or error panel is
	 * cleared at the same time.
	 */
	private void startStartVideoTask() {
		startVideoTask = new StartVideoTask();
		startVideoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
		// reset error overlay
		com.androidquery.AbstractAQuery aQuery = this.aQuery;
		aQuery.id(R.id.playback_disabled_reason);
		((com.androidquery.AQuery) aQuery).visibility(View.GONE);
		hideErrorOverlay();
	}

	/**
	 * In portrait the header becomes width by 9/16 width and playerHeight is updated for
	 * playerIsShowing; in landscape it takes the full display height and the details box is
	 * hidden.
	 */
	private void updateMetadata(boolean portrait) {
		if (portrait) {
			displaySize = OZUtils.getDisplaySize(context);
			RelativeLayout.LayoutParams playerParams = new RelativeLayout.LayoutParams(displaySize.x, (int) (displaySize.x * 0.5625f));
			playerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

			if (playerHeader != null) {
				playerHeight = playerParams.height;
				playerHeader.getLayoutParams().height = playerHeight;
				previewImage.setLayoutParams(playerParams);
			}
			com.androidquery.AbstractAQuery aQuery1 = this.aQuery;
			aQuery1.id(R.id.video_detail);
			((com.androidquery.AQuery) aQuery1).visibility(View.VISIBLE);
		} else {
			displaySize = OZUtils.getDisplaySize(context);
			RelativeLayout.LayoutParams playerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			playerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			previewImage.setLayoutParams(playerParams);

			if (playerHeader != null) {
				playerHeader.getLayoutParams().height = displaySize.y;
			}
			com.androidquery.AbstractAQuery aQuery2 = this.aQuery;
			aQuery2.id(R.id.video_detail);
			((com.androidquery.AQuery) aQuery2).visibility(View.GONE);
		}
	}

	private void updatePlaybackLocation(PlaybackLocation location) {
		mLocation = location;
	}

	/**
	 * Access is granted when the user's purchased channels, videos or leagues include the current
	 * channel id, video id or video league id.
	 */
	private boolean userHasAccessAlready(User currentUser) {
		ArrayList<String> pc = currentUser.getPurchasedChannels();
		ArrayList<String> pv = currentUser.getPurchasedVideos();
		ArrayList<String> pl = currentUser.getPurchasedLeagues();

		boolean channelAccess = false;
		boolean videoAccess = false;
		boolean leagueAccess = false;

		if (channel != null) {
			channelAccess = pc.contains(channel.getId());
		}
		if (video != null) {
			videoAccess = pv.contains(video.getId());
			leagueAccess = pl.contains(video.getLeagueCommunityId());
		}
		return channelAccess || videoAccess || leagueAccess;
	}

	/**
	 * True when there is no player, it is playing, or it is at position 0.
	 */
	private boolean videoBuffering() {
		return player == null || (player.isPlaying() || player.getSeekPosition() == 0);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(OZUpdateMomentsListEvent event) {
		if (event.getMoments().size() == 0) {
			listView.hideLoadingIndicator();
		} else {
			listAdapter.updateData(event.getMoments(), false);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(OZLiveEventEndedEvent event) {
		if (event.getSlot().getId().equals(slot.getId())) {
			OZApp.get().getEventBus().postSticky(new OZRefreshListEvent());
			getActivity().finish();
		}
	}

	@Override
	public void onDownMotionEvent() {
	}

	/**
	 * {@link ObservableScrollViewCallbacks}
	 */
	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
	}

	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onEventMainThread(OZStreamNotFound event) {
		OZApp.get().getEventBus().removeStickyEvent(event);

		this.isPlayable = false;
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Date now = new Date();
				boolean streamNotStarted = false;
				if (slot != null) {
					streamNotStarted = slot.getFrom().after(now);
				}
				if ((video != null && video.getUserInfo().getPlaybackDisabledReason().equals("NO_VIDEO")) || streamNotStarted) {
					showErrorOverlay("NO_VIDEO", false);
				} else {
					showErrorOverlay("PLAYBACK_ERROR", false);
					hideSpinner();
					playerViewRoot.hideTopOverlay(0);
				}
			}
		}, 100);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(OZUpdateCommentCountEvent event) {
		int position = listAdapter.indexOfItem(event.getId());
		if (position != -1) {
			listAdapter.updateCommentCount(position, event.getCount());
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(OZUpdateLikeCountEvent event) {
		int position = listAdapter.indexOfItem(event.getId());
		if (position != -1) {
			listAdapter.updateLikeCount(position, event.isLiked(), event.getCount());
		}
	}

	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onEvent(OZStartPlaybackEvent event) {
		OZApp.get().getEventBus().removeStickyEvent(event);
		long timestamp = System.currentTimeMillis();
		if (event.getSlot() == null) {
			video = event.getVideo();
		} else {
			video = event.getSlot().getVideo();
		}

		chromeCastStream = event.getChromecastUrl();
		if (chromeCastStream == null || chromeCastStream.isEmpty()) {
			chromeCastStream = event.getPlaybackUrl();
		}

		video.getToken();

		disableMomentIcon();

		currentPlayBackEvent.setVideo(video);

		getArguments().putParcelable("VIDEO", video);
		isPlayable = event.isPlayable();
		setVideoData(video);

		// Moments are reloaded for the new video only after the first load and only in portrait,
		// since landscape keeps the list empty.
		if (adapterInitialized && playerViewRoot.getOrientation().equals("Portrait")) {
			startMomentTask(true);
		}

		if (isPlayable) {
			streamURL = event.getPlaybackUrl();
			getArguments().putString("STREAM_URL", streamURL);
			startPlaying(streamURL);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(OZFinishActivityEvent event) {
		releasePlayer();
		hideErrorOverlay();
		getActivity().finish();
	}

	@Override
	public void onLoadingChanged(boolean isLoading) {

	}

	@Override
	public void onPositionDiscontinuity(int reason) {

	}

	@Override
	public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

	}

	@Override
	public void onSeekProcessed() {

	}

	/**
	 * Announces on the private event channel that this device started playing the video, then logs
	 * start events. If the video or channel is missing the exception is printed and the message
	 * goes out with the fields gathered so far.
	 */
	public void triggerPlaybackStartedEvent() {
		JSONObject data = new JSONObject();
		try {
			data.put("deviceName", Build.MODEL);
			data.put("videoId", video.getId());
			data.put("channelId", channel.getId());
		} catch (JSONException | NullPointerException e) {
			e.printStackTrace();
		}

		OZPusherManager.INSTANCE.triggerEvent("client-playback-started", data.toString());
		OZAnalytics.with(getContext()).log(new VideoPlaybackEvent(VideoPlaybackEvent.Type.PLAYBACK_STARTED, new VideoPlaybackMetadata()));
		OZAnalytics.with(getContext()).log(new VideoContentEvent(VideoContentEvent.Type.VIDEO_CONTENT_STARTED, null));
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(OZConcurrentStreamsEvent event) {
		if (!isAdded() || !playerView.isEnabled()) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				pauseVideo();
				deviceName = event.getDeviceName();
				showErrorOverlay("CONCURRENT_STREAMS_ERROR", false);
				playerView.hideController();
			}
		});
	}

	/**
	 * Logs a cancelled order with the given reason.
	 */
	public void sendPurchaseFailAnalyticsEvent(String reason) {
		HashMap<String, String> properties = new HashMap<>();
		properties.put("fail_reason", reason);
		OZAnalytics.with(getContext()).log(new CheckoutEvent(CheckoutEvent.Type.ORDER_CANCELLED, properties));
	}

	/**
	 * Logs the start of checkout with the product's id, title, description and country
	 * availability.
	 */
	public void sendPurchaseStartAnalyticsEvent(IapProduct product) {
		CheckoutMetadata checkoutStartedMetadata = new CheckoutMetadata();
		checkoutStartedMetadata.setOrderId(product.getProductIdentifier());
		checkoutStartedMetadata.setTitle(product.getTitle());
		checkoutStartedMetadata.setDescription(product.getDescription());
		checkoutStartedMetadata.setAvailableInCountry(product.getAvailableInCountry());
		OZAnalytics.with(getContext()).log(new CheckoutEvent(CheckoutEvent.Type.CHECKOUT_STARTED, checkoutStartedMetadata));
	}

	/**
	 * Logs the completed order with the SKU's price in micros, currency, id, title and
	 * description.
	 */
	public void sendPurchaseSuccessfulAnalyticsEvent(SkuDetails skuDetails) {
		CheckoutMetadata checkoutMetadata = new CheckoutMetadata();
		checkoutMetadata.setTotal(skuDetails.getPriceAmountMicros());
		checkoutMetadata.setCurrency(skuDetails.getPriceCurrencyCode());
		checkoutMetadata.setSku(skuDetails.getSku());
		checkoutMetadata.setDescription(skuDetails.getDescription());
		checkoutMetadata.setTitle(skuDetails.getTitle());
		OZAnalytics.with(getContext()).log(new CheckoutEvent(CheckoutEvent.Type.ORDER_COMPLETED, checkoutMetadata));
	}

	/**
	 * Loads the video's moments in the background. With refresh the list data is replaced; without
	 * it the adapter is attached with an endless scroll listener, autoplay follows isPlayable(),
	 * and adapterInitialized is set. The header is measured afterwards and scroll callbacks
	 * registered.
	 */
	private class OZPlayerMomentsListTask extends AsyncTask<Void, Void, Void> {

		private boolean refresh;
		/**
		 * Starts as the current moments so that when there is no video the shared field keeps its
		 * value after onPostExecute.
		 */
		private Moments loaded = moments;

		public OZPlayerMomentsListTask(boolean refreshData) {
			refresh = refreshData;
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (video == null) {
				return null;
			}

			// This runs off the main thread and keeps the result in the task; onPostExecute copies
			// it to the shared moments field, so a cancelled task never writes it.
			loaded = OZAPI2.getMomentsUsingUrl(video.getLinks().getMoments());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			moments = loaded;
			if (moments != null && moments.getMoments() != null && moments.getMoments().size() > 0) {
				if (refresh) {
					listAdapter.initData(moments.getMoments(), true);
					listAdapter.notifyDataSetChanged();

				} else {
					listView.setAdapter(listAdapter);
					OZEndlessScrollListener scrollListener = new OZEndlessScrollListener(moments, true);
					listView.setOnScrollListener(scrollListener);
					listAdapter.initData(moments.getMoments(), isPlayable());
					adapterInitialized = true;
				}
				if (moments.getMoments().size() > 0) {
					calculateContentViewHeight();
					setScrollViewCallbacks();
				}
			} else {
				// An empty or failed load shows the empty panel only for locally playable videos
				// that allow moments.
				if (isPlayable()) {
					if (video.isAllowMoments()) displayEmptyLayout();
				}
			}
		}

	}

	public enum PlaybackLocation {
		LOCAL,
		REMOTE
	}

	/**
	 * Parses the stream's HLS profiles in the background, picks the one closest to 2500 on Wi-Fi
	 * or 1000 otherwise, and fills LOCAL_SERVER. A failure returns an empty string, which
	 * onPostExecute still passes to onStreamReady.
	 */
	class PrepareStreamTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showSpinner();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				profiles = OZHLSParser.parseProfiles(params[0]);
			} catch (IOException e) {
				return "";
			}

			OZHLSProfile profile;

			if (OZNetworkMonitor.isConnectedWifi(context)) {
				profile = profiles.getClosest(2500);
			} else {
				profile = profiles.getClosest(1000);
			}

			try {
				// The playlist is parsed only while the fragment is attached; for live playlists
				// the live URL is built at full seek progress, meaning the live edge.
				if (getActivity() != null && isAdded()) {
					currentPlaylist = OZHLSParser.parsePlaylist(profile.geturl());
					currentSegmentCount = currentPlaylist.getSegmentCount();
					liveStream = currentPlaylist.isLive();
					if (liveStream) {
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								updateLiveStreamUrl(1000);
							}
						});
					}
				}
			} catch (IOException | NullPointerException e) {
				// A parse failure or a missing profile tracks the error, releases the player on
				// the main thread and switches to the poster.
				OZTracker.trackPlayBackError(video, channel);
				new Handler(Looper.getMainLooper()).post(() -> releasePlayer());
				setPreviewData();
				return "";
			}

			// A non-zero start segment becomes the offset for the old pipeline; a live stream
			// starting at 0 uses offset 3 there, and on-demand streams use the plain profile URL.
			if (currentStartSegment != 0) {
				if (channel.isUseNewStreamingPipeline()) {
					LOCAL_SERVER = profile.geturl();
				} else {
					LOCAL_SERVER = profile.geturl() + "&offset=" + currentStartSegment;
				}
			} else {
				if (currentPlaylist.isLive()) {
					if (channel.isUseNewStreamingPipeline()) {
						LOCAL_SERVER = profile.geturl();
					} else {
						LOCAL_SERVER = profile.geturl() + "&offset=3";
					}
					try {
						chromeCastStream.contains("token");
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					LOCAL_SERVER = profile.geturl();
				}
			}

			return profile.geturl();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// The chosen profile URL becomes the base for later live URL updates; argument or
				// state errors fall back to the poster.
				profileStream = result;
				onStreamReady();

				long onPostExecuteTime = System.currentTimeMillis();

			} catch (IllegalArgumentException e) {
				releasePlayer();
				setPreviewData();
				e.printStackTrace();
			} catch (IllegalStateException e) {
				releasePlayer();
				setPreviewData();
				e.printStackTrace();
			}
		}
	}

	/**
	 * Exists only to run its callback on the main thread: the player is rebuilt there and the
	 * start is announced for logged-in users; any exception tracks the error and falls back to the
	 * poster.
	 */
	class StartVideoTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				releasePlayer();
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							preparePlayer();
						}
					});
				}

				if (!OZDataSingleton2.getInstance().getIsAnonymous()) {
					triggerPlaybackStartedEvent();
				}

			} catch (Exception e) {
				OZTracker.trackPlayBackError(video, channel);
				hideSpinner();
				releasePlayer();
				setPreviewData();
			}
		}
	}

	/**
	 * Maps cast session events onto the fragment: started or resumed sessions move playback to the
	 * receiver, and ended or failed ones return to local; the other callbacks are left empty.
	 */
	private class SessionManagerListenerImpl implements SessionManagerListener<CastSession> {

		@Override
		public void onSessionEnded(CastSession session, int error) {
			if (session == mCastSession) {
				mCastSession = null;
			}
			onApplicationDisconnected();
		}

		@Override
		public void onSessionResumed(CastSession session, boolean wasSuspended) {
			mCastSession = session;
			onApplicationConnected();
		}

		@Override
		public void onSessionResumeFailed(CastSession session, int error) {
			onApplicationDisconnected();

		}

		@Override
		public void onSessionStarted(CastSession session, String sessionId) {
			getActivity().invalidateOptionsMenu();
			mCastSession = session;
			onApplicationConnected();
		}

		@Override
		public void onSessionStartFailed(CastSession session, int error) {
			onApplicationDisconnected();
		}

		@Override
		public void onSessionStarting(CastSession session) {
		}

		@Override
		public void onSessionEnding(CastSession session) {
		}

		@Override
		public void onSessionResuming(CastSession session, String sessionId) {
		}

		@Override
		public void onSessionSuspended(CastSession session, int reason) {
		}
	}
}
