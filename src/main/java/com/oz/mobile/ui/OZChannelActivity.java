/*
 * Shows one channel as a row of swipeable tabs inside a base layout, with a side drawer, status
 * bar colour effects, a one-time tutorial overlay and a short channel splash. onCreate reads the
 * channel and user from saved state or the launching intent, builds the tabItems list and hands it
 * to ScreenSlidePagerAdapter, which takes its page count, titles, icons and fragments from that
 * list. Tabs are told apart by their translated title text, both to pick a fragment and to log
 * analytics. Event-bus handlers swap the channel (moving OZPusherManager subscriptions and
 * rebuilding tabs), refresh the options menu or log out. The shared fields channel, color,
 * tabItems and welcomeTutorial's visibility decide what each step draws, so initTabItems,
 * initTabList and initChannelTabs must run before any tutorial view.
 */
package com.oz.mobile.ui;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.androidquery.AQuery;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.material.tabs.TabLayout;
import com.oz.api.OZAPI2;
import com.oz.api.OZDataSingleton2;
import com.oz.api.data.Channel;
import com.oz.api.data.User;
import com.oz.eon.OZSplashActivity;
import com.oz.eon.R;
import com.oz.mobile.OZApp;
import com.oz.mobile.analytics.OZAnalytics;
import com.oz.mobile.analytics.events.ScreenEvent;
import com.oz.mobile.event.OZChannelUpdatedEvent;
import com.oz.mobile.event.OZHideFloatingMenuEvent;
import com.oz.mobile.event.OZLogoutEvent;
import com.oz.mobile.event.OZRefreshSubscribedChannelEvent;
import com.oz.mobile.event.OZShowNavigationEvent;
import com.oz.mobile.task.OZGetUserTask;
import com.oz.mobile.ui.components.OZAlertPopupWindow;
import com.oz.mobile.ui.components.OZBaseLayout;
import com.oz.mobile.ui.components.OZScreenSlidePagerAdapter;
import com.oz.mobile.ui.components.OZTabLayout;
import com.oz.mobile.ui.components.OZViewPager;
import com.oz.mobile.ui.list.OZActivityListView;
import com.oz.mobile.ui.list.OZChannelFeedListView;
import com.oz.mobile.ui.list.OZChannelNewsListView;
import com.oz.mobile.ui.list.OZChannelScheduleListView;
import com.oz.mobile.ui.list.OZChannelSearchFragment;
import com.oz.mobile.ui.list.OZChannelVideosListView;
import com.oz.mobile.ui.list.OZClubListView;
import com.oz.mobile.ui.misc.TabItem;
import com.oz.mobile.util.OZCloudinaryUtil;
import com.oz.mobile.util.OZPusherManager;
import com.oz.mobile.util.OZUtils;
import com.oz.mobile.util.imageTransformations.CircleTransform;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class OZChannelActivity extends OZBaseActivity {
    private static final String TAG = OZChannelActivity.class.getSimpleName();

    /**
     * Status bar handler for a sliding-up panel: near the collapsed end it tints the status bar,
     * and once the panel settles either collapsed or expanded it draws the layout behind a
     * transparent status bar.
     */
    public class OZPanelSlideListener {
        public void onPanelSlide(View panel, float slideOffset) {
            // Only offsets under 0.1 recolour. The bar goes very dark while the tutorial overlay
            // covers the screen and slightly dark otherwise, the same choice onResume and the
            // splash end make.
            if (slideOffset < 0.1) {
                if (welcomeTutorial.getVisibility() == View.VISIBLE) {
                    animateStatusBarColorChange(color, makeShaderActionBarColor(color));
                }
                else {
                    animateStatusBarColorChange(color, OZUtils.makeDarkColor(color));
                }
            }
        }

        public void onPanelStateChanged(View panel, com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState previousState, com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState newState) {
            // COLLAPSED and EXPANDED apply the same window setup. Other states, such as dragging,
            // leave the window as it is.
            if (newState == com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.COLLAPSED) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.setStatusBarColor(getResources().getColor(R.color.transparent));
            } else if (newState == com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.EXPANDED) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.setStatusBarColor(getResources().getColor(R.color.transparent));
            }

        }
    }

    private DrawerLayout drawerLayout;
    private OZTabLayout tabLayout;
    private OZViewPager sidebarViewpager;
    private Typeface fontRegular;
    private Typeface fontRegularCondensed;
    private Typeface fontSemiBold;
    private Typeface fontSemiBoldCondensed;
    private User user;
    private RelativeLayout welcomeTutorial;

    private String channelIconUrl;
    private AQuery aQuery;
    private Channel channel;
    private List<TabItem> tabItems;
    private OZGetUserTask getUserTask;
    private View splashBackground;
    private ImageView splashChannelLogo;
    private TextView splashChannelName;
    /**
     * Replaced by showShortSplash. onDestroy removes the pending splash runnable from whichever
     * Handler is stored here last.
     */
    private Handler handler = new Handler();
    private OZViewPager channelTabsViewPager;
    private SlidingTabLayout channelTabs;
    private TabItem tabHome, tabNews, tabBrowse, tabSchedule, tabSearch, tabStandings;
    /**
     * Base colour for tabs, status bar animations and baseLayout. It starts as the app navigation
     * colour and becomes the channel brand colour after an OZChannelUpdatedEvent.
     */
    private int color;
    /**
     * When false, initTabList drops the Schedule tab. It is saved in onSaveInstanceState and
     * restored in onCreate.
     */
    private boolean showUpcoming = true;
    private Runnable runnable;
    /**
     * Read only from the launching intent and never saved, so an activity rebuilt from saved state
     * keeps it false and skips the splash.
     */
    private boolean startedFromLogin;
    private OZAlertPopupWindow updatedUserAgreementPopupWindow;
    private OZOnPageChangeListener onPageChangeListener;
    private androidx.viewpager.widget.PagerAdapter pagerAdapter;

    private OZBaseLayout baseLayout;

    private int BROWSE_POSITION = 2;
    /**
     * Makes onResume run its splash or status bar step only once for each activity instance.
     */
    private boolean displayChannelSplash = true;
    /**
     * Decides whether a Standings tab goes into tabItems. It is computed in onCreate and
     * recomputed on each channel switch.
     */
    private boolean showStatsTab = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fontRegularCondensed = Typeface.createFromAsset(getAssets(), getString(R.string.font_regular_condensed));
        fontRegular = Typeface.createFromAsset(getAssets(), getString(R.string.font_regular));
        fontSemiBoldCondensed = Typeface.createFromAsset(getAssets(), getString(R.string.font_semi_bold_condensed));
        fontSemiBold = Typeface.createFromAsset(getAssets(), getString(R.string.font_semi_bold));

        // Saved state wins over the intent so that a recreated activity keeps the channel and user
        // it had. The user then comes from the bundle rather than from OZDataSingleton2.
        if (savedInstanceState != null) {
            channel = savedInstanceState.getParcelable("CHANNEL");
            user = savedInstanceState.getParcelable("USER");
            showUpcoming = savedInstanceState.getBoolean("EXTRAS_SHOW_UPCOMING", true);
        } else {
            channel = getIntent().getParcelableExtra("CHANNEL");
            user = OZDataSingleton2.getInstance().getUser();
            startedFromLogin = getIntent().getBooleanExtra("EXTRAS_STARTED_FROM_LOGIN", false);
        }
        // Must run after channel is set, because it reads the channel's stats URL.
        showStatsTab = shouldShowStatsTab();

        setContentView(R.layout.channel_activity);

        aQuery = new AQuery(this);
        baseLayout = (OZBaseLayout) findViewById(R.id.baseLayout);
        color = getResources().getColor(R.color.application_navigation_color);

        // The channel must be present here. It is dereferenced at once, well before the null check
        // at the end of this method.
        channelIconUrl = OZCloudinaryUtil.transform(channel.getIconUrl(), "w_128");
        baseLayout.init(color, R.drawable.sidebar_burger);

        // Tab objects must exist before initTabList puts them into the list, and that list must be
        // filled before initChannelTabs builds the adapter that counts it.
        initTabItems();
        initTabList();

        welcomeTutorial = (RelativeLayout) findViewById(R.id.welcome_tutorial_root);
        splashBackground = findViewById(R.id.splash_background);
        splashChannelLogo = (ImageView) findViewById(R.id.splash_image);
        splashChannelName = (TextView) findViewById(R.id.splash_channel_name);

        // Draw the layout behind the status bar
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // A channel the user has not bought gets a transparent status bar over the layout, while a
        // bought channel gets the navigation colour.
        if (!channel.getUserInfo().isPurchased()) {
            window.setStatusBarColor(getResources().getColor(R.color.transparent));
        }
        else {
            window.setStatusBarColor(color);
        }

        // Must come before any tutorial view, because the tutorials disable click events on
        // channelTabsViewPager and channelTabs, which are created here.
        initChannelTabs();

        CastContext.getSharedInstance(this);

        configureCache();

        // The private per-user subscription and the terms check need a signed-in user. The public
        // channel subscription below needs only a non-anonymous session.
        if (!OZDataSingleton2.getInstance().getIsAnonymous() && user != null) {
            initMetrics(user);
            OZPusherManager.INSTANCE.subcribeToPrivateChannel(user.getId(), new String[]{"moment-created", "client-playback-started"});
            checkForUpdatedTerms(user);
        }

        if (!OZDataSingleton2.getInstance().getIsAnonymous()) {
            // The two schedule events are subscribed separately with different boolean flags.
            // onDestroy and the channel-switch handler remove them with a single
            // unsubscribeFromPublicChannel by channel id.
            OZPusherManager.INSTANCE.subcribeToChannel(channel.getId(), new String[]{"schedule-changed"}, true);
            OZPusherManager.INSTANCE.subcribeToChannel(channel.getId(), new String[]{"schedule-item-changed"}, false);
        }

        // Without a user no drawer is set up, so drawerLayout stays null; onBackPressed and the
        // home menu item check for that.
        if (user != null) {
            initSidebar();
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // The flag is written before the tutorial is shown, so the tutorial appears only on the
        // first channel screen per stored preferences, even if the user never dismisses it.
        if (!sp.getBoolean("club_page_first_time", false)) {
            sp.edit().putBoolean("club_page_first_time", true).apply();
            // Replaces the welcomeTutorial reference found above with the tutorial root, so later
            // visibility checks look at this overlay.
            initDRSportsTutorialView();
        }

        // Initialize Toolbar title
        if(channel != null) {
            baseLayout.setToolbarTitle(channel.getName());
        }
    }


    /* Methods */
    private void addStatusBarMargin(){
        // Margin top for activity layout
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tabLayout.getLayoutParams();
        // Pushes the sidebar tabs below the status bar, because the window draws the layout behind
        // it.
        layoutParams.setMargins(0, OZUtils.getStatusBarHeight(this), 0, 0);
        tabLayout.setLayoutParams(layoutParams);
    }

    private void animateStatusBarColorChange(int fromColor, int toColor) {
        // ofArgb blends each ARGB channel separately and needs Lollipop or later. Each frame sets
        // the status bar to the blended value over the animator's default duration.
        ValueAnimator colorAnimation = ValueAnimator.ofArgb(fromColor, toColor);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public void onAnimationUpdate(ValueAnimator animator) {
                OZChannelActivity.this.getWindow().setStatusBarColor((Integer) animator.getAnimatedValue());
            }

        });
        colorAnimation.start();
    }

    private void checkForUpdatedTerms(User user) {
        // A user who has never agreed to any terms gets no popup; only a user whose stored
        // agreement is not the latest one does.
        if (user.getTermsAgreedAt() != null) {
            if (!user.getLatestTermsAgreed()) showUserAgreementPopup();
        }
    }

    private void cleanCache() {
        // Only the root activity of the task clears the cache. Any exception from the clean-up is
        // dropped, so cache trouble never stops the screen.
        if (isTaskRoot()) { // Wipe only in root activity (UI)
            try {
                // File cache size limits
                com.androidquery.util.AQUtility.cleanCacheAsync(this, 20000000L, 40000000L);
            } catch (Exception ignored) {
            }
        }
    }

    private void configureCache() {
        // Global AQuery settings: at most 8 network requests at a time, gzip responses, and memory
        // caches of 50 bitmaps and 50 icons.
        com.androidquery.callback.AjaxCallback.setNetworkLimit(8);

        com.androidquery.callback.AjaxCallback.setGZip(true);

        // Memory cache
        com.androidquery.callback.BitmapAjaxCallback.setIconCacheLimit(50);
        com.androidquery.callback.BitmapAjaxCallback.setCacheLimit(50);

        // File cache
        com.androidquery.callback.AjaxCallback.setGZip(true);
    }

    private void fadeOutWelcomeTutorial() {
        // The visibility check makes repeated calls harmless; the drawer calls this on every slide
        // frame.
        if(welcomeTutorial.getVisibility() == View.VISIBLE) {
            Animation mLoadAnimation;
            mLoadAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout_short);

            animateStatusBarColorChange(color, OZUtils.makeDarkColor(color));

            welcomeTutorial.startAnimation(mLoadAnimation);
            // Visibility changes straight after the fade starts, so later checks already see the
            // tutorial as gone while the animation plays.
            welcomeTutorial.setVisibility(View.GONE);

            channelTabsViewPager.enableClickEvents(true);
            channelTabs.enableClickEvents(true);
            // The tutorials install their own toolbar as the support action bar. Re-running
            // baseLayout.init and invalidating the menu puts the normal toolbar and menu back.
            baseLayout.init(color, R.drawable.sidebar_burger);
            invalidateOptionsMenu();
        }
    }

    private SpannableString getUserAgreementText() {
        final String label = getResources().getString(R.string.user_agreement_text);
        SpannableString termsOfUseAppendix = new SpannableString(label);
        String termsOfUseUrl = "https://www.app.example/terms";
        // The fixed offsets 44–61 and 65–end must match where the link words sit in
        // user_agreement_text in every language. A resource shorter than 61 characters makes
        // setSpan throw. For an 80-character label, the second link covers characters 65 to 80.
        termsOfUseAppendix.setSpan(new OZClickableSpan(this, termsOfUseUrl), 44, 61, 0);
        String termsPrivacyUrl = "https://www.app.example/privacy";
        termsOfUseAppendix.setSpan(new OZClickableSpan(this, termsPrivacyUrl), 65, termsOfUseAppendix.length(), 0);

        return termsOfUseAppendix;
    }

    protected boolean isAutoPlayEnabled() {
        // Assumes the application object is an OZApp; the cast throws otherwise.
        OZApp ozApp = ((OZApp) getApplicationContext());
        return ozApp.isAutoPlayEnabled();
    }

    private int makeShaderActionBarColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Keeps hue and saturation and scales brightness to a fifth. A colour with value 1.0 ends
        // at 0.2 and one at 0.5 ends at 0.1, giving a near-black shade used while the tutorial
        // covers the screen.
        hsv[2] *= 0.2f; // value component
        color = Color.HSVToColor(hsv);
        return color;
    }

    private Boolean shouldShowStatsTab() {
        // A null channel gives false. Otherwise a non-empty stats URL turns the tab on, and
        // getStatsUrl must not return null or length() throws.
        return channel != null && ( "sportsapp".toLowerCase().equals("ekstraklasa") || channel.getStatsUrl().length() != 0 );
    }

    private void initChannelTabs() {

        channelTabsViewPager = (OZViewPager) findViewById(R.id.view_pager);
        // With up to six tabs, keeping four pages on each side alive means most tab fragments stay
        // in memory, so switching tabs seldom rebuilds them.
        channelTabsViewPager.setOffscreenPageLimit(4);
        pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        channelTabsViewPager.setAdapter(pagerAdapter);

        channelTabs = (SlidingTabLayout) findViewById(R.id.navigation_tabs);

        channelTabs.setDistributeEvenly(true);
        channelTabs.setBackground(new ColorDrawable(color));
        channelTabs.setSelectedIndicatorColors(OZUtils.makeDarkColor(color));

        channelTabs.setCustomTabView(R.layout.custom_tab_view, R.id.tab_text);
        // The tab strip must be bound to the pager before the listener is set, because
        // setOnPageChangeListener on this strip routes page changes to OZOnPageChangeListener.
        channelTabs.setViewPager(channelTabsViewPager);
        onPageChangeListener = new OZOnPageChangeListener();
        channelTabs.setOnPageChangeListener(onPageChangeListener);
        updateTabPosition();

        findViewById(R.id.header_shader).getLayoutParams().height = OZUtils.getNavigationHeaderHeight(this);
        // The shader sits over the header and eats every touch; see OZShaderOnTouchListener.
        findViewById(R.id.header_shader).setOnTouchListener(new OZShaderOnTouchListener());
    }

    private void initDRSportsTutorialView() {
        // Points welcomeTutorial at this tutorial's root, so fadeOutWelcomeTutorial and the status
        // bar choices act on this overlay.
        welcomeTutorial = (RelativeLayout) findViewById(R.id.welcome_tutorial_drsports_root);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tutorial_toolbar_drsports);
        toolbar.setTitle("");
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText("");

        // The tutorial's own transparent toolbar becomes the action bar while it shows.
        // fadeOutWelcomeTutorial restores the normal one.
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.transparent));

        aQuery.id(R.id.welcome_tutorial_title_drsports).typeface(fontSemiBold);
        aQuery.id(R.id.welcome_tutorial_text_drsports).typeface(fontRegular);
        aQuery.id(R.id.dismiss_tutorial_drsports).typeface(fontSemiBold);

        aQuery.id(R.id.dismiss_tutorial_drsports).clicked(new OZDismissWelcomeTutorialOnClickListener());

        welcomeTutorial.setVisibility(View.VISIBLE);
        // Tabs and pager ignore clicks until the tutorial is dismissed.
        channelTabsViewPager.enableClickEvents(false);
        channelTabs.enableClickEvents(false);
    }

    private void initLDFTutorialView() {
        // Same steps as the DR sports tutorial, but with the LDF layout ids.
        welcomeTutorial = (RelativeLayout) findViewById(R.id.welcome_tutorial_ldf_root);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tutorial_toolbar_ldf);
        toolbar.setTitle("");
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText("");

        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.transparent));

        aQuery.id(R.id.welcome_tutorial_title_ldf).typeface(fontSemiBold);
        aQuery.id(R.id.welcome_tutorial_text_ldf).typeface(fontRegular);
        aQuery.id(R.id.dismiss_tutorial_ldf).typeface(fontSemiBold);

        aQuery.id(R.id.dismiss_tutorial_ldf).clicked(new OZDismissWelcomeTutorialOnClickListener());

        welcomeTutorial.setVisibility(View.VISIBLE);
        channelTabsViewPager.enableClickEvents(false);
        channelTabs.enableClickEvents(false);
    }

    /* Side Bar Menu */
    private void initSidebar() {
        String[] channelList = getResources().getStringArray(R.array.channel_list);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        tabLayout = (OZTabLayout) findViewById(R.id.sidebar_tabs);

        // Anonymous users get a placeholder sidebar with a login button, and both drawers are
        // locked closed so they cannot be swiped open.
        if (OZDataSingleton2.getInstance().getIsAnonymous()) {
            View emptySidebar = findViewById(R.id.empty_sidebar);

            emptySidebar.setVisibility(View.VISIBLE);
            aQuery.id(emptySidebar.findViewById(R.id.empty_sidebar_title)).typeface(fontSemiBold);
            aQuery.id(emptySidebar.findViewById(R.id.empty_sidebar_text)).typeface(fontRegularCondensed);
            aQuery.id(emptySidebar.findViewById(R.id.empty_sidebar_btn)).typeface(fontSemiBoldCondensed).clicked(new OZLoginOnClickListener());

            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.LEFT);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
        } else {
            // Create the tab layout
            if (channelList.length > 1)
                tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.sidebar_clubs)));
            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.sidebar_notifications)));
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

            sidebarViewpager = (OZViewPager) findViewById(R.id.sidebar_pager);
            SideBarFragmentPagerAdapter adapter = new SideBarFragmentPagerAdapter(this.getSupportFragmentManager());
            sidebarViewpager.setAdapter(adapter);
            sidebarViewpager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            // Sidebar pages change only through tab selection (OZSideBarOnTabSelectedListener),
            // not by swiping.
            sidebarViewpager.setPagingDisabled(true);

            tabLayout.addOnTabSelectedListener(new OZSideBarOnTabSelectedListener());

            addStatusBarMargin();

            if (!OZDataSingleton2.getInstance().getIsAnonymous()) {
                initSidebarFooter();
            } else {
                aQuery.id(R.id.footer_container).visibility(View.GONE);
            }
        }

        androidx.appcompat.app.ActionBarDrawerToggle drawerToggle = new androidx.appcompat.app.ActionBarDrawerToggle(this, drawerLayout, R.string.hello_world, R.string.hello_world) {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Slides the whole main layout along with the drawer. A drawer 300 px wide at
                // offset 0.5 moves the layout 150 px. Opening the drawer also dismisses any
                // tutorial.
                float moveFactor = (drawerView.getWidth() * slideOffset);
                baseLayout.setTranslationX(moveFactor);
                fadeOutWelcomeTutorial();
            }
        };

        drawerLayout.addDrawerListener(drawerToggle);
    }

    private void initSidebarFooter() {
        ((TextView) findViewById(R.id.footer_profile_photo_text)).setTypeface(fontRegular);
        ((TextView) findViewById(R.id.footer_settings_text)).setTypeface(fontRegular);
        ((TextView) findViewById(R.id.footer_logout_text)).setTypeface(fontRegular);
        findViewById(R.id.footer_profile).setOnClickListener(new OZProfileOnClickListener());
        findViewById(R.id.footer_settings).setOnClickListener(new OZSettingsOnClickListener());
        findViewById(R.id.footer_logout).setOnClickListener(new OZLogOutOnClickListener());

        ImageView profilePhotoImageView = findViewById(R.id.footer_profile_photo_image);
        // An avatar URL that is null, empty or the literal text "null" falls back to the bundled
        // placeholder. Both paths are circle-cropped by Glide.
        if(user != null && user.getAvatarUrl() != null && !user.getAvatarUrl().equals("") && !user.getAvatarUrl().equals("null")) {
            String transformation = "w_600,q_90,f_auto";
            String firstImage = user.getAvatarUrl();
            String photoUrl = OZCloudinaryUtil.transform(firstImage, transformation);

            com.bumptech.glide.Glide.with(this)
                    .load(photoUrl)
                    .transform(new CircleTransform())
                    .into(profilePhotoImageView);
        } else {
            com.bumptech.glide.Glide.with(this)
                    .load(R.drawable.user_missing)
                    .transform(new CircleTransform())
                    .into(profilePhotoImageView);
        }
    }

    private void initTabItems() {
        tabHome = new TabItem(getString(R.string.home), R.drawable.icon_menu_feed);
        tabNews = new TabItem(getString(R.string.news), R.drawable.icon_menu_posts);
        tabBrowse = new TabItem(getString(R.string.browse), R.drawable.icon_menu_videos);
        tabSchedule = new TabItem(getString(R.string.schedule), R.drawable.icon_menu_schedule);
        tabSearch = new TabItem(getString(R.string.search), R.drawable.icon_menu_search);
        tabStandings = new TabItem(getString(R.string.standings), R.drawable.icon_menu_stats);
    }

    /**
     * Reuses the list object when it exists, so the adapter, which reads tabItems on each call,
     * sees the new contents after notifyDataSetChanged.
     */
    private void initTabList() {
        if (tabItems == null)
            tabItems = new ArrayList<>();
        else
            tabItems.clear();


        // Order fixes page positions: Home, News, Browse, Schedule, Standings (if any), Search.
        // With stats shown and upcoming hidden the list is Home, News, Browse, Standings, Search,
        // so Standings sits at index 3.
        tabItems.add(tabHome);
        tabItems.add(tabNews);
        tabItems.add(tabBrowse);
        tabItems.add(tabSchedule);
        if(showStatsTab) { tabItems.add(tabStandings); }
        tabItems.add(tabSearch);
        // Schedule is removed after the list is built, so Standings and Search move up one
        // position when upcoming is hidden.
        if(!showUpcoming) { tabItems.remove(tabSchedule); }
    }

    private void initWelcomeTutorialView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tutorial_toolbar);
        toolbar.inflateMenu(R.menu.channel_menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Menu clicks on the tutorial toolbar reuse the activity's normal handler, so the
                // burger there opens the drawer and dismisses the tutorial.
                return onOptionsItemSelected(menuItem);
            }
        });
        toolbar.setTitle("");
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText("");;
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.sidebar_burger);
        toolbar.setBackgroundColor(getResources().getColor(R.color.transparent));

        aQuery.id(R.id.dismiss_tutorial).clicked(new OZDismissWelcomeTutorialOnClickListener());

        aQuery.id(R.id.welcome_tutorial_title).typeface(fontSemiBoldCondensed);
        aQuery.id(R.id.welcome_tutorial_text).typeface(fontSemiBoldCondensed);
        aQuery.id(R.id.dismiss_tutorial).typeface(fontSemiBold);
        aQuery.id(R.id.swipe_tooltip_text).typeface(fontSemiBold);
        aQuery.id(R.id.sidebar_tooltip_text).typeface(fontSemiBold);

        welcomeTutorial.setVisibility(View.VISIBLE);
        channelTabsViewPager.enableClickEvents(false);
        channelTabs.enableClickEvents(false);
    }

    private void initChannelSplash() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        OZUtils.setStatusBarColor(getWindow(), color);
        // The splash background uses the channel's own brand colour, while the status bar keeps
        // the current activity colour.
        final int brandColor = OZUtils.colorStringToColor(channel.getBrandColor());
        aQuery.id(R.id.splash_background).backgroundColor(brandColor);
        aQuery.id(R.id.splash_channel_name).text(channel.getName()).typeface(fontSemiBoldCondensed);

        String transformation = "w_400";
        // One channel, matched by its fixed id, gets a longer transformation string for its splash
        // icon.
        if(channel.getId().equals("12a18546-455a-4265-a22c-466ce051ba55")) {
            transformation = "w_400,ar_1:1";
        }
        final String firstImage = channel.getIconUrl();
        // Overwrites the icon URL set in onCreate with this splash-sized version.
        channelIconUrl = OZCloudinaryUtil.transform(firstImage, transformation);
        aQuery.id(R.id.splash_image).image(channelIconUrl).visible();
    }

    private void showShortSplash() {
        splashChannelLogo.setVisibility(View.VISIBLE);
        splashChannelName.setVisibility(View.VISIBLE);
        splashBackground.setVisibility(View.VISIBLE);
        // Alpha goes back to 1 because the end of the previous slide-out set it to 0.
        splashBackground.setAlpha(1);

        // Wait for complete view animation visible to prevent slow showing
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_top);
                // The splash stays fully visible for 1500 ms, then slides out over 300 ms. At the
                // end it is hidden and the status bar is animated away from the base colour.
                slideUp.setDuration(300);
                slideUp.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        splashBackground.setVisibility(View.GONE);
                        splashBackground.setAlpha(0);
                        if(welcomeTutorial.getVisibility() == View.VISIBLE) {
                            animateStatusBarColorChange(color, makeShaderActionBarColor(color));
                        }
                        else {
                            animateStatusBarColorChange(color, OZUtils.makeDarkColor(color));
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                splashBackground.startAnimation(slideUp);
            }
        };
        handler.postDelayed(runnable, 1500);
    }

    private void logFragmentScreenName(int position) {
        // Matches the tab's displayed title in English or Polish. A title in any other language
        // matches no case, so no screen event is logged.
        switch (tabItems.get(position).getTitle()) {
            case "Home":
            case "Strona główna":
                OZAnalytics.with(this).log(new ScreenEvent(ScreenEvent.ScreenType.HOME));
                break;
            case "News":
            case "Aktualności":
                OZAnalytics.with(this).log(new ScreenEvent(ScreenEvent.ScreenType.NEWS));
                break;
            case "Browse":
            case "Przeglądaj":
                OZAnalytics.with(this).log(new ScreenEvent(ScreenEvent.ScreenType.BROWSE));
                break;
            case "Schedule":
            case "Harmonogram":
                OZAnalytics.with(this).log(new ScreenEvent(ScreenEvent.ScreenType.SCHEDULE));
                break;
            case "Search":
            case "Szukaj":
                OZAnalytics.with(this).log(new ScreenEvent(ScreenEvent.ScreenType.SEARCH));
                break;
            case "Standings":
            case "Tabele":
                OZAnalytics.with(this).log(new ScreenEvent(ScreenEvent.ScreenType.STANDINGS));
                break;
        }
    }

    private void showUserAgreementPopup() {
        updatedUserAgreementPopupWindow = new OZAlertPopupWindow(getLayoutInflater(), this);
        updatedUserAgreementPopupWindow.setIcon(getResources().getDrawable(R.drawable.oz_logo));
        updatedUserAgreementPopupWindow.setTextContent(getString(R.string.updated_terms_title), getUserAgreementText());
        updatedUserAgreementPopupWindow.setButtonLabel(getString(R.string.user_agreement_btn));
        updatedUserAgreementPopupWindow.setButtonBackgroundColor(getResources().getColor(R.color.application_navigation_color));
        updatedUserAgreementPopupWindow.setButtonTextColor(getResources().getColor(R.color.white));
        updatedUserAgreementPopupWindow.setOnClickListener(new OZUserAgreementClickListener());
        // Posting to baseLayout delays showAtLocation until the layout is attached, so the popup
        // has a window to anchor to. 17 is the gravity value passed through.
        baseLayout.post(new Runnable() {
            @Override
            public void run() {
                updatedUserAgreementPopupWindow.showAtLocation(17, 0, 0);
            }
        });
    }

    private void startLoginActivity() {
        Intent intent = new Intent(this, OZLoginActivity.class);
        startActivity(intent);
    }

    private void startPortalActivity() {
        Intent intent = new Intent(this, OZPortalActivity.class);
        intent.putExtra("FRAGMENT_TO_OPEN", "TV");
        startActivity(intent);
    }

    private void startSidebarActivity(String fragmentToOpen) {
        Intent intent = new Intent(this, OZSidebarActivity.class);
        intent.putExtra("FRAGMENT_TO_OPEN", fragmentToOpen);
        startActivity(intent);
    }

    private void startSplashActivity() {
        Intent intent = new Intent(this, OZSplashActivity.class);
        // CLEAR_TOP with finish() leaves the splash activity in place of this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void startSubscriptionActivity() {
        Intent intent = new Intent(this, OZSubscriptionActivity.class);
        // The cast picks the Parcelable overload of putExtra for channel.
        intent.putExtra("CHANNEL", (Parcelable) channel);
        startActivity(intent);
    }

    private void switchChannel() {
        initChannelSplash();
        // Order matters: initChannelSplash fills in the splash views before showShortSplash makes
        // them visible and schedules the slide-out.
        showShortSplash();
    }

    private void updateChannelTabs() {
        // Recomputed for the new channel without a null check, unlike shouldShowStatsTab.
        showStatsTab = channel.getStatsUrl().length() != 0;
        initTabList();
        channelTabs.setBackground(new ColorDrawable(color));
        channelTabs.setSelectedIndicatorColors(OZUtils.makeDarkColor(color));
        // showUpcoming rebuilds tabItems once more with Schedule included and rebinds the pager.
        // After a channel switch the Schedule tab is always back, whatever hideUpcoming did
        // before.
        showUpcoming();
        updateTabPosition();
    }

    private void updateTabPosition() {
        channelTabsViewPager.setCurrentItem(0);
    }

    /* Public Methods */
    public void closeDrawer() {
        // Needs drawerLayout, which is set only when initSidebar ran because a user was present.
        drawerLayout.closeDrawer(Gravity.LEFT);
    }

    public void hideUpcoming() {
        showUpcoming = false;
        // The list must be rebuilt before notifyDataSetChanged, because the adapter reads tabItems
        // for its count. Re-setting the adapter and relinking the strip redraws the tab views, and
        // the pager then jumps back to the first tab.
        initTabList();
        pagerAdapter.notifyDataSetChanged();
        channelTabsViewPager.setAdapter(pagerAdapter);
        channelTabs.setViewPager(channelTabsViewPager);
        updateTabPosition();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first. Otherwise, on the first tab it leaves the screen; on
        // another tab it steps one tab left.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else if (channelTabsViewPager != null && pagerAdapter != null) {
            if (channelTabsViewPager.getCurrentItem() == 0) {
                // With the updated-terms popup showing, back on the first tab finishes this
                // activity directly instead of using the default back handling.
                if (updatedUserAgreementPopupWindow != null && updatedUserAgreementPopupWindow.isShowing()) {
                    finish();
                } else {
                    super.onBackPressed();
                }
            } else if ((pagerAdapter.getPageTitle(channelTabsViewPager.getCurrentItem()).equals(tabItems.get(1).getTitle())
                    || pagerAdapter.getPageTitle(channelTabsViewPager.getCurrentItem()).equals(tabItems.get(2).getTitle()))
                    && baseLayout.isTouchDisabled()) {
                OZApp.get().getEventBus().post(new OZHideFloatingMenuEvent());
            } else {
                channelTabsViewPager.setCurrentItem(channelTabsViewPager.getCurrentItem() - 1);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.channel_menu, menu);

        // The login item uses a custom action view. Its click goes to the listener set below, so
        // onOptionsItemSelected only consumes R.id.login.
        RelativeLayout loginItem = (RelativeLayout) menu.findItem(R.id.login).getActionView();
        TextView loginButton = (TextView) loginItem.findViewById(R.id.login_text);
        loginButton.setText(getResources().getString(R.string.login_button));
        loginButton.setTypeface(fontRegular);

        loginButton.setOnClickListener(new OZLoginOnClickListener());
        // The buy icon shows while a signed-in user lacks the channel. The login item is hidden, and the Cast button is set up,
        // only for signed-in users.
        menu.findItem(R.id.buy_channel_icon).setVisible(!OZDataSingleton2.getInstance().getIsAnonymous() && !channel.getUserInfo().isPurchased());
        if(!OZDataSingleton2.getInstance().getIsAnonymous()) {
            menu.findItem(R.id.login).setVisible(false);
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The anonymous check mirrors onCreate, which subscribed only for non-anonymous sessions.
        if(!OZDataSingleton2.getInstance().getIsAnonymous()) {
            OZPusherManager.INSTANCE.unsubscribeFromPublicChannel(channel.getId());
        }

        if (getUserTask != null) {
            // Cancels only the task from the latest onResume; earlier ones are no longer
            // referenced.
            getUserTask.cancel(true);
        }

        handler.removeCallbacks(runnable);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OZChannelUpdatedEvent event) {
        if (!OZDataSingleton2.getInstance().getIsAnonymous()) {
            // Must unsubscribe before channel is replaced, because the old id is read from the
            // current channel.
            OZPusherManager.INSTANCE.unsubscribeFromPublicChannel(channel.getId());
        }
        channel = event.getChannel();
        if (!OZDataSingleton2.getInstance().getIsAnonymous()) {
            OZPusherManager.INSTANCE.subcribeToChannel(channel.getId(), new String[]{"schedule-changed"}, true);
            OZPusherManager.INSTANCE.subcribeToChannel(channel.getId(), new String[]{"schedule-item-changed"}, false);
        }
        // Stores the new channel in the shared singleton so other screens see the switch.
        OZDataSingleton2.getInstance().setChannel(channel);

        // From here the brand colour becomes the base colour for tabs, baseLayout and status bar
        // animations.
        color = OZUtils.colorStringToColor(channel.getBrandColor());
        channelIconUrl = OZCloudinaryUtil.transform(channel.getIconUrl(), "w_128");
        baseLayout.init(color, R.drawable.sidebar_burger);

        updateChannelTabs();

        switchChannel();
        closeDrawer();

        // Reports the new channel id to the server on a background thread; the result is not used.
        new OZUpdateLastVisitedChannel().execute(channel.getId());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id) {
            case R.id.buy_channel_icon:
                startSubscriptionActivity();
                return true;
            case R.id.login:
                return true;
            case android.R.id.home:
                OZUtils.hideKeyboard(this);
                if (drawerLayout != null) {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
                // Without a user there is no drawer, so the burger opens the portal activity on
                // its TV fragment.
                if (drawerLayout == null) {
                    // Without a user there is no drawer: the burger opens the portal of clubs.
                    startPortalActivity();
                }
                // Any tutorial is dismissed whichever branch ran.
                fadeOutWelcomeTutorial();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();

        if(displayChannelSplash) {
            // Only a launch straight from login shows the channel splash. Other first resumes
            // animate the status bar from the base colour to the tutorial or normal shade.
            if (startedFromLogin) {
                initChannelSplash();
                showShortSplash();
            }
            else {
                if(welcomeTutorial.getVisibility() == View.VISIBLE) {
                    animateStatusBarColorChange(color, makeShaderActionBarColor(color));
                }
                else {
                    animateStatusBarColorChange(color, OZUtils.makeDarkColor(color));
                }
            }

            displayChannelSplash = false;
        }

        // Each resume starts a fresh user fetch. On success the field is refreshed from
        // OZDataSingleton2, which the task is expected to have updated.
        getUserTask = new OZGetUserTask(new OZGetUserTask.OZGetUserTaskListener() {
            @Override
            public void onGetUserTaskSuccess() {
                user = OZDataSingleton2.getInstance().getUser();
            }
        });

        getUserTask.execute();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys must match those read back in onCreate.
        outState.putParcelable("CHANNEL", channel);
        outState.putParcelable("USER", user);
        outState.putBoolean("EXTRAS_SHOW_UPCOMING", showUpcoming);
        super.onSaveInstanceState(outState);
    }

    public void setChildId(int menuId) {
        channelTabsViewPager.setChildId(menuId);
    }

    public void setPagingDisabled(boolean pagingDisabled) {
        // Touch and paging are disabled together. onBackPressed reads baseLayout.isTouchDisabled
        // to decide whether back should only hide the floating menu.
        baseLayout.setTouchDisabled(pagingDisabled);
        channelTabsViewPager.setPagingDisabled(pagingDisabled);
    }

    public void showUpcoming() {
        showUpcoming = true;
        initTabList();
        pagerAdapter.notifyDataSetChanged();
        channelTabsViewPager.setAdapter(pagerAdapter);
        channelTabs.setViewPager(channelTabsViewPager);
        updateTabPosition();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OZRefreshSubscribedChannelEvent event) {
        // Replacing the channel and invalidating the menu makes onCreateOptionsMenu recheck
        // whether the channel is bought, which shows or hides the buy icon.
        channel = event.getChannel();
        invalidateOptionsMenu();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OZLogoutEvent event) {
        OZUtils.logout(this);
    }

    private void initMetrics(User user) {
    }

    /* INNER CLASSES */
    private class OZLoginOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            startLoginActivity();
        }
    }

    private class OZUpdateLastVisitedChannel extends AsyncTask<String, Void, Boolean> {

        /**
         * strings[0] must be the channel id; onEvent passes exactly one.
         */
        @Override
        protected Boolean doInBackground(String... strings) { return OZAPI2.setLastVisitedChannel(strings[0]); }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
        }
    }

    private class OZUpdateTermsDataTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... strings) {
            // Sends the current time as an ISO date string to mark the latest terms as agreed; the
            // Boolean result is not used.
            return OZAPI2.updateTermsAgreedAt(OZUtils.dateToISO(new Date()));
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
        }
    }

    private class OZLogOutOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            OZUtils.logout(OZChannelActivity.this);
        }
    }

    private class OZSettingsOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            startSidebarActivity("Settings");
        }
    }

    private class OZProfileOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            startSidebarActivity("Profile");
        }
    }

    private class OZShaderOnTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true consumes every gesture on the header shader, so views beneath it get
            // no touches.
            OZApp.get().getEventBus().post(new OZHideFloatingMenuEvent());
            // boolean consume the touch gesture
            return true;
        }
    }

    private class OZCloseInitialPageOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    private class OZDismissWelcomeTutorialOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            fadeOutWelcomeTutorial();
        }
    }

    private class OZInitialPageButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            startSubscriptionActivity();
        }
    }

    private class OZOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Show navigation on swipe between pages
            OZApp.get().getEventBus().post(new OZShowNavigationEvent());

            // Hide keyboard on swipe between pages
            OZUtils.hideKeyboard(OZChannelActivity.this);
        }

        @Override
        public void onPageSelected(int position) {
            // Change toolbar title
            if (position == 0) {
                // The first tab shows the channel name instead of its tab title.
                baseLayout.setToolbarTitle(channel.getName());
            } else {
                baseLayout.setToolbarTitle(tabItems.get(position).getTitle());

                // With stats on, position 3 or above is Standings or Search (or Schedule when it
                // is present). Reloading finds the stats WebView only if its fragment is in the
                // layout, and a null lookup is skipped.
                if(position >= 3 && showStatsTab) {
                    WebView webViewElement = (WebView) baseLayout.findViewById(R.id.stats_web_view);
                    if(webViewElement != null)
                        webViewElement.reload();
                }
            }
            // Register screen view
            logFragmentScreenName(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }


    }

    private class OZSideBarOnTabSelectedListener implements TabLayout.OnTabSelectedListener {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // The only way the sidebar pager changes page, since its swiping is turned off in
            // initSidebar.
            sidebarViewpager.setCurrentItem(tab.getPosition());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    }

    private class SideBarFragmentPagerAdapter extends FragmentPagerAdapter {
        String[] channelList;
        boolean userHasChannels;

        private SideBarFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
            channelList = getResources().getStringArray(R.array.channel_list);
            // The same more-than-one test as initSidebar's Clubs tab, keeping pages and tabs
            // aligned. With one channel the single page is the activity list.
            userHasChannels = channelList.length > 1;
        }

        @Override
        public int getCount() {
            if(userHasChannels) {
                return 2;
            }
            else {
                return 1;
            }
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0 && userHasChannels) {
                return new OZClubListView();
            } else {
                return new OZActivityListView();
            }
        }
    }

    private class ScreenSlidePagerAdapter extends OZScreenSlidePagerAdapter {
        private ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Count follows tabItems, which initTabList rebuilds before each notifyDataSetChanged.
            return tabItems.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Chooses the fragment by the tab's English or Polish title. Any other title falls
            // back to the home feed, so adding a language or tab needs a matching case here and in
            // logFragmentScreenName.
            switch(tabItems.get(position).getTitle()) {
                case "Schedule":
                case "Harmonogram":
                    return new OZChannelScheduleListView(channel);
                case "Home":
                case "Strona główna":
                    return new OZChannelFeedListView(channel);
                case "News":
                case "Aktualności":
                    return new OZChannelNewsListView(channel);
                case "Browse":
                case "Przeglądaj":
                    return new OZChannelVideosListView(channel);
                case "Search":
                case "Szukaj":
                    return new OZChannelSearchFragment(channel);
                case "Standings":
                case "Tabele":
                    return OZStandingsFragment.newInstance(channel);
                default:
                    return new OZChannelFeedListView(channel);
            }
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return tabItems.get(position).getTitle();
        }

        @Override
        public int getItemPosition(Object object) {
            // Update views after adapter data changed
            return POSITION_NONE;
        }

        @Override
        public int getPageIcon(int position) {
            // Positions past the end of the list return 0 instead of throwing.
            if(position >= tabItems.size()) {
                return 0;
            } else {
                return tabItems.get(position).getImage();
            }
        }
    }

    private class OZUserAgreementClickListener implements OZAlertPopupWindow.OnClickListener {
        @Override
        public void onConfirmClicked() {
            // The popup closes before the server update starts; the update runs in the background
            // and its result is ignored.
            updatedUserAgreementPopupWindow.dismiss();
            new OZUpdateTermsDataTask().execute();
        }
    }
}
