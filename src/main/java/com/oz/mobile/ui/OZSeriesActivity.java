/*
 * Shows the episodes of one series collection within a channel as a single page in a ViewPager
 * hosted by the shared base layout. The channel and collection come from saved state when the
 * activity is recreated, and otherwise from the launching intent. Both are saved back under the
 * same keys. The pager adapter reads both fields when it builds its page, so they must be set
 * before the adapter is attached in onCreate. A page-change listener sets the toolbar title to the
 * collection name, and the up button closes the screen with a slide-out animation.
 */
package com.oz.mobile.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.oz.api.data.Channel;
import com.oz.api.data.Collection;
import com.oz.eon.R;
import com.oz.mobile.ui.components.OZBaseLayout;
import com.oz.mobile.ui.list.OZSeriesEpisodesListView;

public class OZSeriesActivity extends OZBaseActivity {
  private static final String TAG = OZSeriesActivity.class.getSimpleName();
  /**
   * There is only one page, so the pager never has anywhere to swipe and the adapter's position
   * argument makes no difference.
   */
  private final int NUM_PAGES = 1;
  private Channel channel;
  private Collection collection;
  private OZBaseLayout baseLayout;
  private int color;
  private ViewPager viewPager;
  private ScreenSlidePagerAdapter pagerAdapter;

  /**
   * Only page selection does any work here; every selected page gets the same title, the
   * collection name, so the page number passed in is ignored.
   */
  private class OZOnPageChangeListener implements ViewPager.OnPageChangeListener {
    @Override
    public void onPageScrolled(int pageNumber, float percent, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int pageNumber) {
      baseLayout.setToolbarTitle(collection.getName());
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Reading from the bundle keeps the same channel and collection across recreation such as
    // rotation; the keys match those written in onSaveInstanceState.
    if (savedInstanceState != null) {
      channel = savedInstanceState.getParcelable("CHANNEL");
      collection = savedInstanceState.getParcelable("COLLECTION");
    } else {
      channel = getIntent().getParcelableExtra("CHANNEL");
      collection = getIntent().getParcelableExtra("COLLECTION");
    }

    //Set up the content view
    setContentView(R.layout.base);

    //Set content for the base view
    baseLayout = (OZBaseLayout) findViewById(R.id.baseLayout);
    // The resolved navigation color is passed to baseLayout.init together with the back arrow
    // icon.
    color = getResources().getColor(R.color.application_navigation_color);
    baseLayout.init(color, R.drawable.arrow_left);

    //make sure the indicator does not show
    View indicator = findViewById(R.id.indicator);
    // The same view is fetched again below as the page indicator and wired to the pager; it stays
    // hidden but still passes page changes on to the listener.
    indicator.setVisibility(View.GONE);

    //initiate view pager
    viewPager = (ViewPager) findViewById(R.id.view_pager);
    pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
    viewPager.setAdapter(pagerAdapter);
    viewPager.setCurrentItem(0);

    //add page change listener so we can update the UI accordingly
    OZOnPageChangeListener onPageChangeListener = new OZOnPageChangeListener();
    OZPageIndicator pageIndicator = (OZPageIndicator) findViewById(R.id.indicator);
    pageIndicator.setViewPager(viewPager);
    // Attaching the listener does not fire it for the page already shown, so the title is set by
    // calling onPageSelected directly just after; its argument is not used.
    pageIndicator.setOnPageChangeListener(onPageChangeListener);

    //set the toolbar title for the initial page
    onPageChangeListener.onPageSelected(1);

    // Entry animation: this screen slides in from the right while the previous one holds still.
    overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // finish comes before overridePendingTransition so that the fade and slide-out apply to
        // this closing transition.
        finish();
        overridePendingTransition(R.anim.fadein_short, R.anim.slide_out_right);
        return true;
    }
    return super.onOptionsItemSelected(item);
  }


  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    // Written under the same keys onCreate reads, before super saves the view hierarchy.
    savedInstanceState.putParcelable("CHANNEL", channel);
    savedInstanceState.putParcelable("COLLECTION", collection);

    // Always call the superclass so it can save the view hierarchy state
    super.onSaveInstanceState(savedInstanceState);
  }

  /**
   * A FragmentStatePagerAdapter can drop and rebuild its page fragments, so getItem builds a fresh
   * episodes list each time from the current channel and collection.
   */
  private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
    ScreenSlidePagerAdapter(FragmentManager fragmentManager) {
      super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
      // Position is not consulted; the single page always gets the same list with 0 as its last
      // argument.
      return new OZSeriesEpisodesListView(collection, channel, 0);
    }

    @Override
    public int getCount() {
      return NUM_PAGES;
    }
  }
}
