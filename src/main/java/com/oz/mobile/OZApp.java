/*
 * Sets up process-wide services when the app starts and routes a few global events. During startup
 * it reads the installed version name, hands it and the event bus to OZAPI2, raises a preference
 * flag on first run or after a version change, installs the Segment client and enqueues a unique
 * periodic token-refresh job. The instance registers itself on the event bus it owns. A
 * refresh-token event forces a new Firebase ID token, which is stored in OZDataSingleton2 and
 * Prefs. A playlist-start event opens OZPlayerActivity and starts OZPlaybackThread, with the
 * user's purchases deciding the PLAYABLE_VIDEO extra.
 */
package com.oz.mobile;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.WorkManager;
import androidx.work.PeriodicWorkRequest;

import com.segment.analytics.Analytics;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.oz.api.OZAPI2;
import com.oz.api.OZDataSingleton2;
import com.oz.api.data.Channel;
import com.oz.api.data.Slot;
import com.oz.api.data.User;
import com.oz.api.data.Video;
import com.oz.api.event.OZRefreshTokenEvent;
import com.oz.eon.R;
import com.oz.mobile.analytics.AppendingContextMiddleware;
import com.oz.mobile.analytics.OZAnalytics;
import com.oz.mobile.analytics.events.ProductEvent;
import com.oz.mobile.analytics.metadata.ProductMetadata;
import com.oz.mobile.event.OZStartPlaybackEvent;
import com.oz.mobile.event.OZStartPlaylistExecutorEvent;
import com.oz.mobile.event.OZStreamNotFound;
import com.oz.mobile.player.OZPlayerActivity;
import com.oz.mobile.task.OZPlaybackThread;
import com.oz.mobile.task.RefreshTokenTask;
import com.oz.mobile.util.OZCloudinaryUtil;
import com.oz.mobile.util.OZNetworkMonitor;
import com.oz.mobile.util.Prefs;

import java.util.Collections;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusBuilder;
import org.greenrobot.eventbus.Subscribe;

/**
 * Main application class.  Maintains global application state, particularly
 * the singleton event bus, as well as other long-lived resources.
 *
 */
public class OZApp extends Application implements androidx.work.Configuration.Provider {
    private static final String TAG = OZApp.class.getSimpleName();

    /**
     * Assigned in onCreate to the instance the system created, so get() returns that instance once
     * startup has run.
     */
    private static OZApp sInstance;

    private static String NAMESPACE = "urn:x-cast:com.oz.chromecast";
    /**
     * Filled from R.string.app_id in onCreate.
     */
    private static String APPLICATION_ID;

    /**
     * Nothing in this class changes it, so isAutoPlayEnabled returns true.
     */
    private boolean autoPlayEnabled = true;

    /**
     * Static so that AppendingContextMiddleware can read it without an instance. If the package
     * lookup in init throws, it keeps the empty value that onCreate assigns first.
     */
    private static String applicationVersionNumber;

    /**
     * Created lazily by getEventBus; the first call comes from init inside onCreate.
     */
    private EventBus mEventBus;

    private static Context mAppContext;

    /**
     * The same key is used to enqueue the work and to cancel it, so both calls address the same
     * unique job.
     */
    String uniqueWorkName = "com.oz.eon.drsports:refresh-token-work";

    public static synchronized OZApp get( ) {
        if ( sInstance == null ) {
            sInstance = new OZApp( );
        }
        return sInstance;
    }

    public static String getApplicationVersionNumber(){
        return applicationVersionNumber;
    }

    /**
     * The version lookup runs first because OZAPI2.initAPI and the preference comparison both need
     * its result. If the lookup throws, the rest of the try block is skipped.
     */
    private void init(){
        try{
            applicationVersionNumber = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            OZAPI2.initAPI(this.getApplicationContext(), applicationVersionNumber, getEventBus());

            SharedPreferences status = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            String lastVersion = status.getString("application_version_number", "");

            // A mismatch means a first run or a changed version. The new name is saved and
            // application_first_time_or_updated is set; nothing in this class clears that flag.
            if(!lastVersion.equals(applicationVersionNumber)){
                status.edit().putString("application_version_number", applicationVersionNumber).apply();
                status.edit().putBoolean("application_first_time_or_updated", true).apply();
            }

        }catch (PackageManager.NameNotFoundException e){

        }

    }

    // Schedules the periodic background refresh of the access token
    private void initFetchTokenTask() {

        // The builder is given no requirements, so the refresh may run whatever the network,
        // charging or idle state.
        androidx.work.Constraints constraints = new androidx.work.Constraints.Builder()
                .build();

        // RefreshTokenTask is given a 60-minute and a 5-minute interval, plus a further 30 minutes
        // passed to setInitialDelay.
        PeriodicWorkRequest saveRequest = new PeriodicWorkRequest.Builder(
                RefreshTokenTask.class, 60L, TimeUnit.MINUTES, 5L, TimeUnit.MINUTES)
                .setConstraints(constraints)
                .setInitialDelay(30L, TimeUnit.MINUTES)
                .build();

        // With KEEP, a job already queued under uniqueWorkName from an earlier launch stays in
        // place and this request is dropped, so restarting the app does not reset the schedule.
        // mAppContext must be assigned before this runs, which onCreate does.
        WorkManager.getInstance(mAppContext)
                .enqueueUniquePeriodicWork(uniqueWorkName, ExistingPeriodicWorkPolicy.KEEP, saveRequest);

    }

    /**
     * setSingletonInstance makes the built client the one that Analytics.with(context) returns in
     * SegmentAnalytics. As a result every tracked payload passes through
     * AppendingContextMiddleware, and lifecycle events are recorded automatically.
     */
    private void initSegmentAnalytics() {

        Analytics.Builder builder = new Analytics.Builder(getApplicationContext(), "YOUR_SEGMENT_WRITE_KEY");
        builder.trackApplicationLifecycleEvents();
        builder.middleware(new AppendingContextMiddleware());
        builder.logLevel(Analytics.LogLevel.VERBOSE);

        Analytics analytics = builder.build();
        Analytics.setSingletonInstance(analytics);

    }

    /**
     * With these settings, a post that no subscriber receives is dropped silently, and exceptions
     * thrown inside subscriber methods are not logged.
     */
    private void initializeEventBus(){
        EventBusBuilder builder = EventBus.builder();
        builder.logNoSubscriberMessages(false);
        builder.sendNoSubscriberEvent(false);
        builder.logSubscriberExceptions(false);
        mEventBus = builder.build();
    }

    /**
     * WorkManager's own initialiser is a manifest provider that this build's manifest does not
     * merge in, so WorkManager initialises itself from this configuration on first use.
     */
    @Override
    public androidx.work.Configuration getWorkManagerConfiguration() {
        return new androidx.work.Configuration.Builder().build();
    }

    /**
     * MultiDex must be installed here, before onCreate, so that classes in secondary dex files can
     * load during startup.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        androidx.multidex.MultiDex.install(this);
    }

    /**
     * The field is checked and built without synchronisation. It is first reached on the main
     * thread during onCreate.
     */
    public EventBus getEventBus() {
        if (mEventBus == null)
            initializeEventBus();

        return mEventBus;
    }

    public boolean isAutoPlayEnabled(){
        return this.autoPlayEnabled;
    }

    /**
     * Fetches the Crashlytics component from the default FirebaseApp and fails with a
     * NullPointerException carrying the message if it is absent; otherwise it tags crash reports
     * with the given value as user id.
     */
    public void linkUserWithCrashlytics(String firebaseToken) {
        com.google.firebase.crashlytics.FirebaseCrashlytics crashLytics =
                com.google.firebase.FirebaseApp.getInstance().get(com.google.firebase.crashlytics.FirebaseCrashlytics.class);
        Objects.requireNonNull(crashLytics, "FirebaseCrashlytics component is not present.");

        crashLytics.setUserId(firebaseToken);
    }

    /**
     * Order matters here. The version is reset and then read so analytics sees it. mAppContext is
     * set before initFetchTokenTask uses it. Prefs is initialised before any token response can
     * write to it.
     */
    @Override
    public void onCreate( ) {
        super.onCreate();
        sInstance = this;

        applicationVersionNumber = "";
        init();

        mAppContext = getApplicationContext();
        APPLICATION_ID = getString(R.string.app_id);

        getEventBus().register(this);

        // Prefs
        Prefs.initialize(this);

        // init segment analytics
        initSegmentAnalytics();

        initFetchTokenTask();
    }

    /**
     * Receives every String posted on the bus, on the posting thread, and does nothing with it.
     */
    @Subscribe
    public void onEvent(String msg){

    }

    /**
     * Runs on the main thread whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OZRefreshTokenEvent refreshToken){

        this.requestNewTokenFromFirebase();

    }

    /**
     * With no connection, only a toast is shown, and neither the player nor the playback thread
     * starts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OZStartPlaylistExecutorEvent playableItem) {
        if(OZNetworkMonitor.isConnected(this.getApplicationContext())) {
            startPlayerActivity(playableItem);
            startPlaybackThread(playableItem);
        }else{
            Toast.makeText(getApplicationContext(), getString(R.string.no_network_available), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLowMemory( ) {
        super.onLowMemory();

        // Releases the bitmap cache kept by AQuery's BitmapAjaxCallback when the system reports
        // low memory.
        com.androidquery.callback.BitmapAjaxCallback.clearCache();
    }

    @Override
    public void onTerminate() {
        // Unregistering and cancelling the unique work stop both event handling and the periodic
        // token refresh.
        getEventBus().unregister(this);

        WorkManager.getInstance(mAppContext).cancelUniqueWork(uniqueWorkName);

        super.onTerminate();
    }

    /**
     * Does nothing when no Firebase user is signed in. getIdToken(true) asks Firebase for a fresh
     * token even if the cached one is still valid. The listener runs later: on success it marks
     * the user as not anonymous and stores the token in both OZDataSingleton2 and Prefs, and on
     * failure it leaves the previous token in place.
     */
    public void requestNewTokenFromFirebase(){
        final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        if(firebaseUser != null){

            firebaseUser.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                public void onComplete(Task<GetTokenResult> task) {
                    if (task.isSuccessful() &&  task.getResult() != null) {
                        final String contributor = TAG;
                        OZDataSingleton2.getInstance().setIsAnonymous(Boolean.FALSE);
                        OZDataSingleton2.getInstance().setAccessToken(task.getResult().getToken());
                        Prefs.get().setAccessToken(task.getResult().getToken());

                    }else{
                        final String contributor = TAG;

                    }
                }
            });

            // Posted right after the listener is attached, so it fires before the new token has
            // arrived.
            OZAPI2.postRefreshTokenEvent("refresh_token", "OzApp.requestNewTokenFromFirebase", "drsports", firebaseUser.getUid());

        }

    }

    private void startPlaybackThread(OZStartPlaylistExecutorEvent playableItem) {
        // An answer that a closed player never took belongs to an earlier tap.
        getEventBus().removeStickyEvent(OZStartPlaybackEvent.class);
        // Both removals happen before start(), so anything the new thread posts cannot be removed
        // by them.
        getEventBus().removeStickyEvent(OZStreamNotFound.class);
        new OZPlaybackThread(playableItem).start();
    }

    /**
     * When the event carries no video, the slot's video is used, so the slot must then be
     * non-null. A non-null channel sends CHANNEL; otherwise the poster and the video are sent. The
     * activity starts first, and the two analytics events follow.
     */
    private void startPlayerActivity(OZStartPlaylistExecutorEvent playableItem) {
        Video tempVideo;

        if (playableItem.getVideo() != null)
            tempVideo = playableItem.getVideo();
        else
            tempVideo = playableItem.getSlot().getVideo();

        final Video video = tempVideo;

        final Channel channel = playableItem.getChannel();

        // Overwrites the video's channel with the one held by OZDataSingleton2, not with the
        // event's channel.
        video.setChannel(OZDataSingleton2.getInstance().getChannel());

        final Intent intent = new Intent(getApplicationContext(), OZPlayerActivity.class);

        ProductMetadata metadata = new ProductMetadata(video.getId(), "Inapplicable", "Video",
                video.getTitle(), "", "Inapplicable", 0, 1,"", "");

        if (channel != null) {
            intent.putExtra("CHANNEL", (Parcelable) channel);
            metadata.setBrand(channel.getName());
        } else {
            // The poster URL passed through OZCloudinaryUtil with the transformation string
            // w_800,q_90,f_auto.
            final String poster = OZCloudinaryUtil.transform(video.getPosterUrl(), "w_800,q_90,f_auto");
            intent.putExtra("POSTER", poster);
            intent.putExtra("VIDEO", (Parcelable) video);
        }

        // The URL and image are added to the analytics metadata only when both the poster and the
        // stream are present.
        if (video.getPosterUrl() != null && video.getStreamUrl() != null) {
            metadata.setUrl(video.getStreamUrl().getUrl());
            metadata.setImageUrl(video.getPosterUrl());
        }

        intent.putExtra("shouldStart", true);
        // Holds null when the event has no slot.
        intent.putExtra("SCHEDULE_ITEM", ((Parcelable) playableItem.getSlot()));
        intent.putExtra("PLAYABLE_VIDEO", this.isPlayable(playableItem));
        // Required because the activity is started from the application context rather than from
        // an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        final long startTime = System.currentTimeMillis();

        startActivity(intent);

        // The viewed and clicked events share the same metadata and are logged in this order,
        // after startActivity has returned.
        OZAnalytics.with(this.getApplicationContext()).log(new ProductEvent(ProductEvent.ProductName.PRODUCT_VIEWED, metadata));

        OZAnalytics.with(this.getApplicationContext()).log(new ProductEvent(ProductEvent.ProductName.PRODUCT_CLICKED, metadata));
    }

    /**
     * Uses the event's own video, not the slot fallback from startPlayerActivity. When that video
     * is null, the slot's stream id decides.
     */
    private boolean isPlayable(OZStartPlaylistExecutorEvent playableItem){
        Slot slot = playableItem.getSlot();
        Video video = playableItem.getVideo();
        User user = OZDataSingleton2.getInstance().getUser();

        return this.isPlayable(user, slot, video);
    }

    /**
     * Returns false when there is no user. Example: the user has purchased videos [a] and leagues
     * [L]. A video b in league L is playable through the league. With no video and a slot whose
     * stream id is a, the slot matches. When a video is present, the slot is never checked.
     */
    private boolean isPlayable(User user, Slot slot, Video video) {
        boolean isPlayableVideo = false;
        boolean isPlayableLeague = false;
        boolean isPlayableSlot = false;

        if(user == null)
            return false;

        if (video != null) {
            isPlayableVideo = user.getPurchasedVideos().contains(video.getId());
            isPlayableLeague = user.getPurchasedLeagues().contains(video.getLeagueCommunityId());
        } else if (slot != null)
            isPlayableSlot = user.getPurchasedVideos().contains(slot.getStreamId());

        return isPlayableVideo || isPlayableSlot || isPlayableLeague;
    }
}
