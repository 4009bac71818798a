/*
 * Shows the subscription page for the channel passed in the launching intent, inside the fragment
 * container of the shared base layout with the pager and indicator hidden. The toolbar takes the
 * channel's brand color and a fixed title. The fragment is added only when the container is empty,
 * so a recreated activity reuses the one the fragment manager restored. The up button closes the
 * screen with a slide-out-left animation; the back key is handled separately in onKeyDown.
 */
package com.oz.mobile.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.oz.api.data.Channel;
import com.oz.eon.R;
import com.oz.mobile.ui.components.OZBaseLayout;
import com.oz.mobile.util.OZUtils;

public class OZSubscriptionActivity extends OZBaseActivity {
  private static final String TAG = OZSubscriptionActivity.class.getSimpleName();

  private Channel channel;
  private OZBaseLayout baseLayout;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.base);

    baseLayout = (OZBaseLayout) findViewById(R.id.baseLayout);

    // Read from the intent on every creation, including recreation, because the channel is not
    // written to saved state.
    channel = getIntent().getParcelableExtra("CHANNEL");

    View viewPager = findViewById(R.id.view_pager);
    viewPager.setVisibility(View.GONE);
    View indicator = findViewById(R.id.indicator);
    indicator.setVisibility(View.GONE);
    FragmentManager fragmentManager = getSupportFragmentManager();
    View container = findViewById(R.id.fragment_container);
    container.setVisibility(View.VISIBLE);

    if (fragmentManager.findFragmentById(R.id.fragment_container) == null) {
      OZSubscriptionFragment fragment = new OZSubscriptionFragment(channel);
      FragmentTransaction transaction = fragmentManager.beginTransaction();
      transaction.add(R.id.fragment_container, fragment);
      transaction.commit();
    }

    // The channel's brand color string is turned into a color value by OZUtils before it tints the
    // toolbar.
    int color = OZUtils.colorStringToColor(channel.getBrandColor());
    baseLayout.init(color, R.drawable.arrow_left);

    baseLayout.setToolbarTitle(getResources().getString(R.string.subscription_join_the_club_title));
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        overridePendingTransition(R.anim.fadein_short, R.anim.slide_out_left);
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  // On the back key, tell the subscription page the user is done, then close
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Returning true consumes the back key here, so the default back handling never runs; any
    // other key returns false without calling super, leaving it unhandled by this method.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      OZSubscriptionFragment.finish();
      finish();
      return true;
    } else {
      return false;
    }
  }
}
