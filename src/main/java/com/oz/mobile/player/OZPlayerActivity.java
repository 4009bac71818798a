/*
 * Hosts video playback. It resolves the video, channel and schedule slot from saved state or the
 * launching intent, and sets up the base layout and a one-page pager whose page is a player
 * fragment built from those values. It then logs a video-player screen event with the video id,
 * title and, when a slot is known, whether the slot has already started. updateCurrentVideo later
 * replaces the current video and retitles the toolbar, and back and home navigation both leave
 * with a fade-in and slide-out-bottom transition.
 */
package com.oz.mobile.player;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.oz.api.data.Channel;
import com.oz.api.data.Slot;
import com.oz.api.data.Video;
import com.oz.eon.R;
import com.oz.mobile.analytics.OZAnalytics;
import com.oz.mobile.analytics.events.ScreenEvent;
import com.oz.mobile.ui.OZBaseActivity;
import com.oz.mobile.ui.OZPageIndicator;
import com.oz.mobile.ui.components.OZBaseLayout;
import com.oz.mobile.ui.components.OZViewPager;

import java.util.Date;
import java.util.HashMap;

public class OZPlayerActivity extends OZBaseActivity {

    private static final String TAG = OZPlayerActivity.class.getSimpleName();

    private OZPageIndicator pageIndicator;
    private OZViewPager viewPager;
    /**
     * Page count reported by the pager adapter. Nothing in this class changes it, so the pager
     * holds exactly one player page.
     */
    private int NUM_PAGES = 1;

    private Video video;
    private Channel channel;
    private Slot slot;
    private boolean isPlayable;

    private OZBaseLayout baseLayout;

    /**
     * Saved state wins over the intent. After a restore, only video and channel come back, so slot
     * stays null and isPlayable keeps its false default.
     */
    private void setUpPlayback(Bundle savedInstanceState) {
        System.currentTimeMillis();

        if (savedInstanceState != null) {
            video = savedInstanceState.getParcelable("VIDEO");
            channel = savedInstanceState.getParcelable("CHANNEL");
        } else {
            video = getIntent().getParcelableExtra("VIDEO");
            // With no VIDEO extra, the video comes from the schedule slot. If the slot is also
            // absent, video stays null.
            if (video == null) {
                channel = getIntent().getParcelableExtra("CHANNEL");
                slot = getIntent().getParcelableExtra("SCHEDULE_ITEM");
                if (slot != null)
                    video = slot.getVideo();
            } else {
                channel = video.getChannel();
            }
            isPlayable = getIntent().getBooleanExtra("PLAYABLE_VIDEO", false);
        }
    }

    public Video getCurrentVideo() {
        return video;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fadein_short, R.anim.slide_out_bottom);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        setContentView(R.layout.base);
        setUpPlayback(savedInstanceState);

        baseLayout = (OZBaseLayout) findViewById(R.id.baseLayout);
        baseLayout.init(getResources().getColor(R.color.application_navigation_color), R.drawable.arrow_down);

        viewPager = (OZViewPager) findViewById(R.id.view_pager);
        ScreenSlidePagerAdapter pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        pageIndicator = (OZPageIndicator) findViewById(R.id.indicator);
        pageIndicator.setVisibility(View.GONE);

        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);

        HashMap<String, String> metaData = new HashMap<>();
        // Reads video unconditionally, so the saved state or intent must have supplied one, either
        // directly or through a slot.
        metaData.put("videoIdentifier", video.getId());
        metaData.put("title", video.getTitle());
        if (slot != null) {
            Date now = new Date();
            // A slot whose start time is earlier than now counts as now playing. For example, a
            // slot starting 10:00 seen at 10:05 gives true, and the same slot seen at 09:55 gives
            // false.
            boolean isNowPlaying = slot.getFrom().before(now);
            metaData.put("slotIdentifier", slot.getId());
            metaData.put("isNowPlaying", Boolean.toString(isNowPlaying));
        }
        OZAnalytics.with(this).log(new ScreenEvent(ScreenEvent.ScreenType.VIDEO_PLAYER, metaData));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.fadein_short, R.anim.slide_out_bottom);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the current video, including one set by updateCurrentVideo, so a recreated
        // activity resumes that video rather than the one it was launched with.
        outState.putParcelable("VIDEO", video);
        outState.putParcelable("CHANNEL", channel);
        super.onSaveInstanceState(outState);
    }

    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            // 1: only the current fragment is resumed
            super(fm, 1);
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page the pager requests is a new fragment built from the same channel, video,
            // slot and playable flag.
            return OZPlayerFragmentExo.newInstance(channel, video, slot, isPlayable);
        }
    }

    public void setToolbarVisibility(int visibility) {
        baseLayout.setToolbarVisibility(visibility);
    }

    /**
     * The new video becomes the one saved in onSaveInstanceState and returned by getCurrentVideo.
     */
    public void updateCurrentVideo(Video video) {
        this.video = video;
        baseLayout.setToolbarTitle(this.video.getTitle());
    }

}
