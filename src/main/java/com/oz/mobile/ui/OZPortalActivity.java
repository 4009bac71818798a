/*
 * Shows a portal screen with one tab over a one-page pager of OZPortalClubListView, plus a login
 * text that opens the login screen and is hidden when the data singleton already holds a user.
 * Tabs and pager are linked both ways: page changes update the tab strip through
 * TabLayoutOnPageChangeListener, and selecting a tab moves the pager and swaps that tab's
 * background drawable. Swiping is disabled, so tab selection is the only way to change page. The
 * screen enters and leaves with horizontal slide transitions.
 */
package com.oz.mobile.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.oz.api.OZDataSingleton2;
import com.oz.api.data.User;
import com.oz.eon.R;
import com.oz.mobile.ui.components.OZTabLayout;
import com.oz.mobile.ui.components.OZViewPager;
import com.oz.mobile.ui.list.OZPortalClubListView;

public class OZPortalActivity extends OZBaseActivity {

    private static final String TAG = OZPortalActivity.class.getSimpleName();

    private OZViewPager sidebarViewpager;
    /**
     * The pager's page count; only position 0 is ever requested from the adapter.
     */
    static final int NUM_ITEMS = 1;

    private Typeface fontRegular;

    private User user;

    TextView login;

    private OZTabLayout tabLayout;

    private void startLoginActivity() {
        // No intent flags and no finish, so this portal stays on the back stack beneath the login
        // screen.
        Intent startIntent = new Intent(this, OZLoginActivity.class);
        startActivity(startIntent);
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // Set after super so the slide transition applies to the exit caused by the default Back
        // handling.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.portal_activity);
        // Called in onCreate so the slide-in transition applies to this activity's entry.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        fontRegular = Typeface.createFromAsset(getAssets(), getString(R.string.font_regular));

        tabLayout = (OZTabLayout) findViewById(R.id.tabs);
        tabLayout.setVisibility(View.VISIBLE);

        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.portal_sport)));

        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);

        // Background index 0 starts with the selected-left shape and index 1 with the
        // unselected-right shape.
        GradientDrawable shape = (GradientDrawable) this.getResources().getDrawable(R.drawable.portal_tab_left_background_selected);
        tabLayout.setTabBackground(0, shape);

        shape = (GradientDrawable) this.getResources().getDrawable(R.drawable.portal_tab_right_background_unselected);
        tabLayout.setTabBackground(1, shape);

        sidebarViewpager = (OZViewPager) findViewById(R.id.view_pager);
        SideBarFragmentPagerAdapter sideBarFragmentPagerAdapter = new SideBarFragmentPagerAdapter(getSupportFragmentManager());
        sidebarViewpager.setAdapter(sideBarFragmentPagerAdapter);

        sidebarViewpager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // With paging disabled, only onTabSelected moves between pages.
        sidebarViewpager.setPagingDisabled(true);

        tabLayout.addOnTabSelectedListener(new OZSideBarOnTabSelectedListener());

        RelativeLayout loginbutton = (RelativeLayout) findViewById(R.id.login);
        login = (TextView) loginbutton.findViewById(R.id.login_text);

        login.setTypeface(fontRegular);
        login.setText(getResources().getString(R.string.login_button));
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoginActivity();
            }
        });

        // Checked only in onCreate, so the login text's visibility reflects the user present when
        // the activity was created.
        user = OZDataSingleton2.getInstance().getUser();
        if(user != null){
            login.setVisibility(View.GONE);
        }

        RelativeLayout headerlayout = (RelativeLayout) findViewById(R.id.portal_toolbar);
        headerlayout.setOnClickListener(new OZToolbarOnClickListener());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Both the home and login menu items are consumed here with no further action.
            case android.R.id.home:
                return true;
            case R.id.login:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    private class SideBarFragmentPagerAdapter extends FragmentPagerAdapter {
        public SideBarFragmentPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int pos) {
            // A new list fragment is returned for any position asked for.
            return new OZPortalClubListView();
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }
    }

    private class OZToolbarOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        }
    }

    private class OZSideBarOnTabSelectedListener implements TabLayout.OnTabSelectedListener {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {

            sidebarViewpager.setCurrentItem(tab.getPosition());

            // Whatever its position, the selected tab gets the left-selected shape and an
            // unselected one the left-unselected shape; the right-side shape is used only once, at
            // creation, for index 1.
            GradientDrawable shape = (GradientDrawable) getResources().getDrawable(R.drawable.portal_tab_left_background_selected);
            tabLayout.setTabBackground(tab.getPosition(), shape);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            GradientDrawable shape = (GradientDrawable) getResources().getDrawable(R.drawable.portal_tab_left_background_unselected);
            tabLayout.setTabBackground(tab.getPosition(), shape);
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    }
}
