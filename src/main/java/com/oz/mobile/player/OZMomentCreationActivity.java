/*
 * Builds the screen from the shared base layout with its pager and indicator hidden, and shows the
 * moment fragment in the fragment container. The cancel click, back and the toolbar up button all
 * go through that fragment. The fragment is created only on a fresh start; after recreation the
 * one the FragmentManager restored is reused, and the extras are not read again. Back and up both
 * cancel the fragment's data preparation task before leaving.
 */
package com.oz.mobile.player;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.oz.api.data.Video;
import com.oz.eon.R;
import com.oz.mobile.ui.OZBaseActivity;
import com.oz.mobile.ui.components.OZBaseLayout;

/**
 * Hosts OZMomentCreationFragment for the video the player was showing. Extras: VIDEO (with its
 * channel set), STREAM_URL, OFFSET (the player position in ms) and, for live streams, TIME.
 */
public class OZMomentCreationActivity extends OZBaseActivity {

    private OZMomentCreationFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base);

        OZBaseLayout baseLayout = (OZBaseLayout) findViewById(R.id.baseLayout);
        baseLayout.init(getResources().getColor(R.color.application_navigation_color), R.drawable.arrow_left);
        baseLayout.setToolbarTitle(getString(R.string.empty_moments_btn));

        findViewById(R.id.view_pager).setVisibility(View.GONE);
        findViewById(R.id.indicator).setVisibility(View.GONE);
        findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Holds the restored fragment after recreation; it is null on first creation.
        fragment = (OZMomentCreationFragment) fragmentManager.findFragmentById(R.id.fragment_container);
        if (fragment == null) {
            Video video = getIntent().getParcelableExtra("VIDEO");
            String streamUrl = getIntent().getStringExtra("STREAM_URL");
            // OFFSET is 0 when the extra is absent.
            long offset = getIntent().getLongExtra("OFFSET", 0);
            String time = getIntent().getStringExtra("TIME");

            // getParcelableExtra returns null when VIDEO is missing, so the intent must always
            // carry it.
            fragment = new OZMomentCreationFragment(video.getChannel(), video, offset, time, baseLayout, streamUrl);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.fragment_container, fragment);
            transaction.commit();
        }
    }

    /**
     * Click handler named in the moment creation layout.
     */
    public void cancel(View view) {
        // Relies on onCreate having set the fragment field, either restored or new.
        fragment.cancel(view);
    }

    @Override
    public void onBackPressed() {
        fragment.cancelPrepareMomentDataTask();
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up stops the task and finishes directly, without going through
                // super.onBackPressed.
                fragment.cancelPrepareMomentDataTask();
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
