/*
 * Shows a list for one hashtag, taken either from the data URI that launched the activity or from
 * a "HASHTAG" extra. It reuses the base layout: a single-page pager holds a hashtag list fragment
 * for that tag, and the page indicator is hidden. The toolbar title is set to the bare tag, then
 * the toolbar_title view is overwritten with the tag prefixed by "#".
 */
package com.oz.mobile.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.oz.eon.R;
import com.oz.mobile.ui.components.OZBaseLayout;
import com.oz.mobile.ui.list.OZHashtagListView;

public class OZHashtagActivity extends OZBaseActivity
{
    private static final String TAG = OZHashtagActivity.class.getSimpleName();

    /**
     * The pager always has exactly one page.
     */
    private final int NUM_PAGES = 1;

    private ViewPager viewPager;

    private PagerAdapter pagerAdapter;

    private OZBaseLayout baseLayout;

    private CharSequence hashtag;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base);

        Uri uri = getIntent().getData();

        // With no data URI, the tag must come from the extra.
        if(uri == null)
        {
            hashtag = (String) getIntent().getSerializableExtra("HASHTAG");
        }
        else
        {
            // Drops the first 10 characters of the URI string and keeps the rest as the tag. A
            // 15-character URI keeps its last 5 characters.
            hashtag = uri.toString().subSequence(10, uri.toString().length());
        }
        
        baseLayout = findViewById(R.id.baseLayout);
        baseLayout.init(R.drawable.arrow_left);
        baseLayout.setToolbarTitle(hashtag.toString());

        // Instantiate a ViewPager and a PagerAdapter.
        viewPager = findViewById(R.id.view_pager);
        pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        OZPageIndicator pageIndicator = findViewById(R.id.indicator);
        pageIndicator.setVisibility(View.GONE);

        ((TextView) findViewById(R.id.toolbar_title)).setText(new StringBuilder("#").append(hashtag).toString());
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        switch (menuItem.getItemId())
        {
            case android.R.id.home:
                finish();
                // Closes with a short fade-in and a slide-out to the bottom.
                overridePendingTransition(R.anim.fadein_short, R.anim.slide_out_bottom);
                return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * A pager adapter with a single page showing the hashtag list.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter
    {
        public ScreenSlidePagerAdapter(FragmentManager fragmentManager)
        {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position)
        {
            // Each call builds a new list fragment for the current tag. With a count of 1,
            // position is always 0.
            return new OZHashtagListView(hashtag.toString());
        }

        @Override
        public int getCount()
        {
            return NUM_PAGES;
        }
    }
}
