/*
 * Shows one user's profile inside a ViewPager. onCreate reads the User passed under the "USER"
 * intent extra, sets up the shared base layout with a back arrow and an "@username" title, and
 * then attaches a one-page adapter whose page is an OZProfileListView built from that user. The
 * page indicator is hidden, and the toolbar home item finishes the activity with a fade-in and
 * slide-out-bottom transition.
 */
package com.oz.mobile.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.oz.api.data.User;
import com.oz.eon.R;
import com.oz.mobile.ui.components.OZBaseLayout;
import com.oz.mobile.ui.list.OZProfileListView;

/**
 * Activity showing a user's profile.
 */

public class OZProfileActivity  extends OZBaseActivity {

    /**
     * Set in onCreate before the adapter exists, because getItem reads it each time a page is
     * built.
     */
    private User user;

    private OZBaseLayout baseLayout;

    /* The pager widget holding the profile page. */
    private ViewPager viewPager;

    /* The pager adapter, which provides the page views */
    private androidx.viewpager.widget.PagerAdapter pagerAdapter;

    /**
     * Returned by getCount, so the pager holds exactly one page, at position 0.
     */
    private final int NUM_PAGES = 1;

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base);
        user = (User) getIntent().getSerializableExtra("USER");
        int bgColor = getResources().getColor(R.color.application_navigation_color);

        baseLayout = (OZBaseLayout) findViewById(R.id.baseLayout);
        baseLayout.init(bgColor, R.drawable.arrow_left);
        // A username of "user42" gives the title "@user42".
        baseLayout.setToolbarTitle("@" + user.getUsername());

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // The support fragment manager owns the page fragments, and FragmentStatePagerAdapter may
        // destroy and recreate them, calling getItem again each time.
        pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        //Hiding pager indicator
        OZPageIndicator indicator = (OZPageIndicator)findViewById(R.id.indicator);
        // GONE takes the indicator out of the layout instead of leaving empty space.
        indicator.setVisibility(View.GONE);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // toolbar home button closes the profile

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                // Runs right after finish, so the exit uses these animations instead of the
                // default ones.
                overridePendingTransition(R.anim.fadein_short, R.anim.slide_out_bottom);
                // Returning true marks the item as handled, so the superclass is not consulted.
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Creates a new fragment on every call, and position is ignored because getCount only
            // allows position 0.
            return new OZProfileListView(user);
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }
}
