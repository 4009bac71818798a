/*
 * Settings screen built on the shared base layout, with a back-arrow toolbar and the settings
 * title. It hosts a ViewPager whose adapter shows one OZUserSettingsFragment for the User passed
 * in the "USER" intent extra. The page indicator is hidden because there is only one page. The
 * toolbar's home action closes the activity with a fade-in, slide-out transition.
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

public class OZUserSettingsActivity extends OZBaseActivity
{
    private androidx.viewpager.widget.PagerAdapter pagerAdapter;
    private ViewPager viewPager;
    /**
     * getCount returns this value, so the pager shows one page.
     */
    private final int NUM_PAGES = 1;
    private OZBaseLayout baseLayout;
    private User user;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base);
        // Read before the adapter is created, because getItem passes this field to each new
        // fragment.
        user = (User) getIntent().getSerializableExtra("USER");

        baseLayout = (OZBaseLayout) findViewById(R.id.baseLayout);
        baseLayout.init(R.drawable.arrow_left);
        baseLayout.setToolbarTitle(getString(R.string.page_title_settings));

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        OZPageIndicator pageIndicator = (OZPageIndicator) findViewById(R.id.indicator);
        // Hidden because a single page has nothing to indicate.
        pageIndicator.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The home action is the back arrow set by baseLayout.init; overridePendingTransition
            // right after finish() sets the exit animation.
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.fadein_short, R.anim.slide_out_bottom);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter
    {
        public ScreenSlidePagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            // The position is ignored, so each position gets a new fragment for the same user.
            // With NUM_PAGES at 1, only position 0 is requested.
            return new OZUserSettingsFragment(user);
        }

        @Override
        public int getCount()
        {
            return NUM_PAGES;
        }

    }
}
