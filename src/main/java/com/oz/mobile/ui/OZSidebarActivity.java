/*
 * Hosts one full-screen fragment chosen by the FRAGMENT_TO_OPEN value: the user settings page for
 * "Settings", otherwise the profile list. The choice is kept in saved state so a recreated
 * activity shows the same fragment. The tag check stops a second copy being added over the one the
 * fragment manager restores. The pager and indicator of the shared base layout are hidden in
 * favour of the fragment container. Opening, back and up navigation use matching left and right
 * transition animations.
 */
package com.oz.mobile.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.oz.api.OZDataSingleton2;
import com.oz.eon.R;
import com.oz.mobile.ui.components.OZBaseLayout;
import com.oz.mobile.ui.list.OZProfileListView;

public class OZSidebarActivity extends OZBaseActivity {

  private static final String TAG = OZSidebarActivity.class.getSimpleName();
  private String fragmentToOpen;

  @Override
  public void onBackPressed() {
    // The right-in/right-out pair reverses the left-in/left-out animation played when this screen
    // opened.
    super.onBackPressed();
    overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.base);
    overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

    OZBaseLayout baseLayout = (OZBaseLayout) findViewById(R.id.baseLayout);

    //find out which fragment to show
    if (savedInstanceState != null) {
      // On recreation the saved choice takes priority over the intent, matching what
      // onSaveInstanceState stores.
      fragmentToOpen = savedInstanceState.getString("FRAGMENT_TO_OPEN");
    } else {
      fragmentToOpen = getIntent().getStringExtra("FRAGMENT_TO_OPEN");
    }

    View viewPager = findViewById(R.id.view_pager);
    viewPager.setVisibility(View.GONE);

    View indicator = findViewById(R.id.indicator);
    indicator.setVisibility(View.GONE);

    FragmentManager fragmentManager = getSupportFragmentManager();
    View container = findViewById(R.id.fragment_container);
    container.setVisibility(View.VISIBLE);

    int color;
    String fragmentTag;
    OZBaseFragment fragment;
    // Any value other than "Settings" falls through to the profile list; each branch sets its own
    // fragment, title, toolbar color and tag.
    if (fragmentToOpen.equals("Settings")) {
      fragment = new OZUserSettingsFragment(OZDataSingleton2.getInstance().getUser());
      baseLayout.setToolbarTitle(getString(R.string.page_title_settings));
      color = getResources().getColor(R.color.oz_black);
      fragmentTag = "OZUserSettingsFragment";
    } else {
      fragment = new OZProfileListView();
      baseLayout.setToolbarTitle(getString(R.string.page_title_profile));
      color = getResources().getColor(R.color.application_navigation_color);
      fragmentTag = "defaultFragmentTag";
    }
    // After recreation the fragment manager has already restored the fragment under this tag, so
    // the new instance is added only on first creation and is otherwise discarded.
    if (fragmentManager.findFragmentByTag(fragmentTag) == null) {
      FragmentTransaction transaction = fragmentManager.beginTransaction();
      transaction.add(R.id.fragment_container, fragment, fragmentTag);
      transaction.commit();
    }

    //Set content for the base view
    baseLayout.init(color, R.drawable.arrow_left);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        // Same animation pair as the back key, so up and back leave the screen the same way.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    outState.putString("FRAGMENT_TO_OPEN", fragmentToOpen);
    super.onSaveInstanceState(outState);
  }
}
