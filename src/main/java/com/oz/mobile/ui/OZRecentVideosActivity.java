/*
 * Shows a channel's recently added videos. onCreate sets the layout and a slide-in transition,
 * prepares the base layout with the navigation colour, back arrow and title, and hides the
 * indicator. It then reads the Channel from the "CHANNEL" extra and places an
 * OZRecentVideosFragment for that channel in the fragment container. The home toolbar item closes
 * the screen with a slide-out-right transition.
 */
package com.oz.mobile.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.oz.api.data.Channel;
import com.oz.eon.R;
import com.oz.mobile.ui.components.OZBaseLayout;

public class OZRecentVideosActivity extends OZBaseActivity {
    private Channel channel;
    private int color;
    private OZBaseLayout baseLayout;

    private void initFragment() {
        View fragmentContainer = findViewById(R.id.fragment_container);
        fragmentContainer.setVisibility(View.VISIBLE);
        fragmentContainer.setBackgroundColor(getResources().getColor(R.color.background_white));
        // When the activity is recreated, for example on rotation, the fragment manager restores
        // the earlier fragment into the container. A new one is added only when the container is
        // empty, which avoids stacking a duplicate.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            OZRecentVideosFragment fab = OZRecentVideosFragment.newInstance(channel);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.fragment_container, fab);
            fragmentTransaction.commit();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_videos);
        // Called in onCreate, this replaces the default entry animation.
        overridePendingTransition(R.anim.slide_in_right, R.anim.hold);

        baseLayout = (OZBaseLayout) findViewById(R.id.baseLayout);
        color = getResources().getColor(R.color.application_navigation_color);
        baseLayout.init(color, R.drawable.arrow_left);
        baseLayout.setToolbarTitle(getResources().getString(R.string.recently_added));

        View mIndicator = findViewById(R.id.indicator);
        mIndicator.setVisibility(View.GONE);

        // Must be read before initFragment, which passes it to newInstance.
        channel = (Channel) getIntent().getParcelableExtra("CHANNEL");
        initFragment();
    }

    // toolbar home button closes the screen

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.fadein_short, R.anim.slide_out_right);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
