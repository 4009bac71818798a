/*
 * Hosts the main tabbed screen: onCreate inflates the base layout, sizes a ViewPager from the
 * navigation title array, links a sliding tab strip to it and preselects the first page so the
 * toolbar title matches. A page-change listener keeps the toolbar title and options menu in step
 * with the current page and posts a navigation event while a swipe scrolls; onResume re-runs it
 * and then sends the user to the splash screen when the shared data singleton has no access token.
 * When the singleton holds a user who agreed to terms once but not to the latest ones, a popup
 * asks again, and confirming it records the agreement time through a background task. Event-bus
 * handlers let other components finish the activity, switch pages or show a stream-closed dialog,
 * and a static map keeps AirPlay devices by address.
 */
package com.oz.mobile.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.androidquery.callback.BitmapAjaxCallback;

import com.oz.api.OZAPI2;
import com.oz.api.OZDataSingleton2;
import com.oz.api.data.User;
import com.oz.eon.OZSplashActivity;
import com.oz.eon.R;
import com.oz.mobile.OZApp;
import com.oz.mobile.event.OZExitEvent;
import com.oz.mobile.event.OZHintEvent;
import com.oz.mobile.event.OZLogoutEvent;
import com.oz.mobile.event.OZPageChangeEvent;
import com.oz.mobile.event.OZShowNavigationEvent;
import com.oz.mobile.event.OZStreamClosedEvent;
import com.oz.mobile.ui.components.OZAlertPopupWindow;
import com.oz.mobile.ui.components.OZBaseLayout;
import com.oz.mobile.ui.components.OZPopupWindow;
import com.oz.mobile.ui.components.OZScreenSlidePagerAdapter;
import com.oz.mobile.ui.list.OZActivityListView;
import com.oz.mobile.ui.list.OZHomeListView;
import com.oz.mobile.ui.list.OZProfileListView;
import com.oz.mobile.util.OZUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class OZMainActivity extends OZBaseActivity {

    private static final String TAG = OZMainActivity.class.getSimpleName();

    private ViewPager viewPager;

    static final String SERVICE_TYPE = "_airplay._tcp.";

    /**
     * Static, so every instance of this activity shares one map; keys are device addresses.
     */
    public static Map<String, com.oz.stubs.airplay.AirPlayDevice> deviceMap = new HashMap();

    /**
     * Loaded in onCreate; onPageSelected indexes it by page position, so it must hold at least as
     * many entries as the adapter has pages.
     */
    private String[] pageTitles;

    /**
     * Equals pageTitles.length and drives both the adapter's page count and the offscreen page
     * limit.
     */
    private int NUM_PAGES;
    private PopupWindow popupWindow;

    /**
     * Non-null only after showUserAgreementPopup has run; onBackPressed checks whether it is
     * showing.
     */
    private OZAlertPopupWindow updatedUserAgreementPopupWindow;

    private OZBaseLayout baseLayout;

    private OZOnPageChangeListener onPageChangeListener;

    /**
     * Set by checkExtra from the launching intent's "registration_initiate" extra, false when the
     * extra is absent.
     */
    boolean startedFromRegistration = false;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.base);

        baseLayout = (OZBaseLayout) findViewById(R.id.baseLayout);
        // The layout must be initialised here because onPageSelected, called a few lines below,
        // sets its toolbar title.
        baseLayout.init();

        pageTitles = getResources().getStringArray(R.array.main_navigation_menu_titles);
        NUM_PAGES = pageTitles.length;

        viewPager = (ViewPager) findViewById(R.id.view_pager);

        // Keeps every page other than the current one alive, so pages are created once and kept;
        // with four titles, three pages stay offscreen.
        viewPager.setOffscreenPageLimit(NUM_PAGES - 1);

        ScreenSlidePagerAdapter mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mPagerAdapter);

        viewPager.setCurrentItem(0);

        SlidingTabLayout mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.navigation_tabs);

        /** Setting the tab view to be equal, tabs should occupy equal space */
        mSlidingTabLayout.setDistributeEvenly(true);

        int color = getResources().getColor(R.color.oz_black);

        /** Setting the custom color for the tab view container */
        mSlidingTabLayout.setBackground(new ColorDrawable(color));

        /** Setting the custom color for the tab view selected indicator */
        mSlidingTabLayout.setSelectedIndicatorColors(OZUtils.makeDarkColor(color));

        /** Setting the custom layout to be inflated */
        mSlidingTabLayout.setCustomTabView(R.layout.custom_tab_view, R.id.tab_text);

        /** Assign the view pager to the tabs */
        mSlidingTabLayout.setViewPager(viewPager);

        onPageChangeListener = new OZOnPageChangeListener();
        // The listener is handed to the tab strip, which was given the pager on the line above,
        // not to the pager directly.
        mSlidingTabLayout.setOnPageChangeListener(onPageChangeListener);

        /** Preselect the first page */
        onPageChangeListener.onPageSelected(viewPager.getCurrentItem());

        configureCache();

        checkExtra();

        OZDataSingleton2 ozDataSingleton = OZDataSingleton2.getInstance();

        // With no user in the singleton, both the metrics setup and the terms check are skipped.
        User user = ozDataSingleton.getUser();
        if (user != null) {
            initMetrics(user);
            checkForUpdatedTerms(user);
        }
    }

    private void initMetrics(User user) {
    }

    /**
     * A popup appears only when the user has an agreement date (agreed at some point) but has not
     * agreed to the latest terms; a user with a null agreement date gets no popup here.
     */
    private void checkForUpdatedTerms(User user) {
        if (user.getTermsAgreedAt() != null) {
            if (!user.getLatestTermsAgreed()) showUserAgreementPopup();
        }
    }

    /**
     * Throws NullPointerException for a null device; if the address is already a key, the new
     * device is ignored, so the first device stored for an address is kept.
     */
    public static void addDevice(com.oz.stubs.airplay.AirPlayDevice device) {
        Objects.requireNonNull(device);
        if (!deviceMap.containsKey(device.getAddress())) {
            deviceMap.put(device.getAddress(), device);
        }
    }

    public static void removeDevice(String address) {
        // Unknown addresses are ignored. A known one is removed from the map first, and the
        // removed device is then passed to AirPlay.disconnect.
        if (deviceMap.containsKey(address)) {
            com.oz.stubs.airplay.AirPlay.disconnect(deviceMap.remove(address));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-applies the title and options menu for the current page whenever the activity returns
        // to the foreground.
        onPageChangeListener.onPageSelected(viewPager.getCurrentItem());

        // Runs after the title refresh and may finish this activity in favour of the splash
        // screen.
        initDataOnResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Moves the pager directly; it has the same effect as posting an OZPageChangeEvent, for
     * callers that hold this activity.
     */
    public void setCurrentPage (int page)
    {
        viewPager.setCurrentItem(page);
    }

    @Override
    public void onBackPressed() {
        // On the first page with the terms popup visible, Back finishes the activity directly
        // instead of taking the default path; from page 2, Back goes to page 1, then to page 0,
        // and only there leaves.
        if (viewPager.getCurrentItem() == 0) {
            if (updatedUserAgreementPopupWindow != null && updatedUserAgreementPopupWindow.isShowing()) {
                finish();
                return;
            }
            // If the user is currently looking at the first step, allow the system to handle the
            // Back button.
            super.onBackPressed();
        } else {
            // Otherwise, select the previous step.
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cache cleanup runs after the superclass teardown and, inside cleanCache, only when
        // this activity is the task root.
        cleanCache();
    }

    private void initDataOnResume() {
        OZDataSingleton2 ozDataSingleton = OZDataSingleton2.getInstance();

        /** The user's access token is null or empty, redirect them to the Splash screen */
        if (ozDataSingleton.getAccessToken() == null || ozDataSingleton.getAccessToken().isEmpty()) {
            // startSplashActivity also finishes this activity, so the main screen does not stay on
            // the back stack.
            startSplashActivity();
        }
    }

    /**
     * Cleans the cache when this activity is the task root
     */
    private void cleanCache(){
        if (isTaskRoot()) {
            try {
                // Any exception from the asynchronous AQuery cleanup request is swallowed, so
                // destruction goes on.
                com.androidquery.util.AQUtility.cleanCacheAsync(this, 20000000L, 40000000L);
            } catch (Exception e) {
            }
        }
    }

    /**
     * These are static AQuery settings, so they apply to every AQuery request in the process, not
     * just this activity: a network limit of 8, gzip on, and limits of 50 for the icon and bitmap
     * caches.
     */
    private void configureCache() {
        com.androidquery.callback.AjaxCallback.setNetworkLimit(8);
        com.androidquery.callback.AjaxCallback.setGZip(true);
        BitmapAjaxCallback.setIconCacheLimit(50);
        BitmapAjaxCallback.setCacheLimit(50);

        com.androidquery.callback.AjaxCallback.setGZip(true);
    }

    /**
     * The View parameter matches the signature Android needs for a layout onClick handler; the
     * method only posts an OZLogoutEvent, and the work happens in whichever subscriber receives
     * it.
     */
    public void logout(View view) {
        OZApp.get().getEventBus().post(new OZLogoutEvent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OZExitEvent event) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final OZStreamClosedEvent event) {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                LayoutInflater layoutInflater = LayoutInflater.from(OZMainActivity.this);
                View alertView = layoutInflater.inflate(R.layout.dialog_close_stream, null);
                final AlertDialog.Builder builder = new AlertDialog.Builder(OZMainActivity.this);
                builder.setView(alertView);
                builder.setTitle(R.string.dialog_title_info);

                // The message always comes from the multiple_account_usage string, whatever the
                // event holds.
                TextView text = (TextView) alertView.findViewById(R.id.closestreamtext);
                text.setText(getString(R.string.multiple_account_usage));

                // The dialog is created before the close button's listener is attached, so the
                // listener can capture this final reference and dismiss it.
                final AlertDialog alert = builder.create();

                Button closebutton = (Button) alertView.findViewById(R.id.dialogCloseButton);
                closebutton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                    }
                });

                alert.show();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final OZHintEvent event) {

        PreferenceManager.getDefaultSharedPreferences(getBaseContext());

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final OZPageChangeEvent event) {

        // The page index from the event is passed straight to the pager.
        viewPager.setCurrentItem(event.getNewPage());
    }

    private void showHintPopup(String hintText) {
        popupWindow = new OZPopupWindow(getLayoutInflater(), this).showHintPopup(hintText);
        // The inflated tutorial layout serves only as the anchor view for showAtLocation; the
        // popup is centred with no offset.
        View p = getLayoutInflater().inflate(R.layout.layout_tutorial_hint, null);
        popupWindow.showAtLocation(p, Gravity.CENTER, 0, 0);
    }

    private void showUserAgreementPopup() {
        updatedUserAgreementPopupWindow = new OZAlertPopupWindow(getLayoutInflater(), this);
        updatedUserAgreementPopupWindow.setIcon(getResources().getDrawable(R.drawable.oz_logo));
        updatedUserAgreementPopupWindow.setTextContent(getString(R.string.updated_terms_title), getUserAgreementText());
        updatedUserAgreementPopupWindow.setButtonLabel(getString(R.string.user_agreement_btn));
        updatedUserAgreementPopupWindow.setOnClickListener(new OZUserAgreementClickListener());

        final View rootView = findViewById(R.id.baseLayout);
        // Showing is posted to the root view's queue, not done at once, because this runs from
        // onCreate before the activity window is attached, and a popup needs an attached window.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                updatedUserAgreementPopupWindow.showAtLocation(Gravity.CENTER, 0, 0);
            }
        });
    }

    private SpannableString getUserAgreementText() {
        Resources res = getResources();

        SpannableString text = new SpannableString(res.getString(R.string.user_agreement_text));

        String termsUrl = "https://www.app-site.example/terms";
        String privacyUrl = "https://www.app-site.example/privacy";
        // Spans use fixed character offsets into user_agreement_text: characters 44 to 60 link to
        // the terms page and 65 to the end link to the privacy page, since the end index is
        // exclusive. Editing or translating the string shifts these ranges, and a string shorter
        // than 61 characters makes setSpan throw.
        text.setSpan(new OZClickableSpan(this, termsUrl), 44, 61, 0);
        text.setSpan(new OZClickableSpan(this, privacyUrl), 65, text.length(), 0);

        return text;
    }

    private void startSplashActivity() {
        Intent startIntent = new Intent(this, OZSplashActivity.class);
        // If a splash instance is already in the task, the activities above it are cleared; this
        // activity is finished explicitly either way.
        startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(startIntent);
        finish();
    }

    private void startLoginActivity() {
        Intent startIntent = new Intent(this, OZLoginActivity.class);
        startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(startIntent);
        finish();
    }

    private void startSettingsActivity () {
        Intent intent = new Intent(this, OZUserSettingsActivity.class);
        // The cast requires User to implement Parcelable; the settings screen reads the user under
        // the "USER" key.
        intent.putExtra("USER", (Parcelable) OZDataSingleton2.getInstance().getUser());
        this.startActivity(intent);
    }

    private void checkExtra() {
        startedFromRegistration = getIntent().getBooleanExtra("registration_initiate", false);
    }

    private class ScreenSlidePagerAdapter extends OZScreenSlidePagerAdapter {

        public ScreenSlidePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // The page count comes from the title array, so adding a title adds a page.
            return NUM_PAGES;
        }

        @Override
        public Fragment getItem (int pos) {

            // position 0 is the home screen
            if (pos == 0) {
                return new OZHomeListView();
                // position 2 is the activity screen
            } else if (pos == 2) {
                return new OZActivityListView();
                // all other positions show the user profile screen
            } else {
                // With four pages, for example, both positions 1 and 3 reach this branch and each
                // gets its own profile fragment.
                return new OZProfileListView();
            }
        }

        @Override
        public CharSequence getPageTitle(int pos) {

            // Every tab title is empty; the visible page name goes to the toolbar through
            // onPageSelected instead.
            return "";
        }

        /**
         * getPageIcon indexes this array directly by position, so more than four pages would throw
         * ArrayIndexOutOfBoundsException for the fifth tab.
         */
        private int[] tabIcons = {
                R.drawable.icon_menu_home,
                R.drawable.icon_menu_channels,
                R.drawable.icon_menu_activity_empty,
                R.drawable.icon_menu_profile
        };


        @Override
        public int getPageIcon(int pos) {
            return tabIcons[pos];
        }
    }

    private class OZOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // onPageScrolled fires many times during a single swipe, so this event is posted on
            // every scroll callback, not once per page change.
            OZApp.get().getEventBus().post(new OZShowNavigationEvent());
        }

        @Override
        public void onPageSelected(int position) {

            // Forces the options menu to be rebuilt so it can reflect the newly selected page.
            invalidateOptionsMenu();

            baseLayout.setToolbarTitle(pageTitles[position]);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    private class OZUserAgreementClickListener implements OZAlertPopupWindow.OnClickListener {

        @Override
        public void onConfirmClicked() {
            // The popup closes before the request starts, so the user does not wait on the
            // network.
            updatedUserAgreementPopupWindow.dismiss();

            new OZUpdateTermsDataTask().execute();
        }
    }

    private class OZUpdateTermsDataTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... strings) {
            // Sends the current time, formatted by OZUtils.dateToISO, as the new agreement time;
            // the Boolean result goes to onPostExecute, which only calls super.
            return OZAPI2.updateTermsAgreedAt(OZUtils.dateToISO(new Date()));
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }
    }
}
