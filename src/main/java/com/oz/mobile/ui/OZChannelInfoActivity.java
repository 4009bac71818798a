/*
 * Shows the about screen for one channel inside a single-page pager. It takes the channel from
 * saved state when recreated and from the data singleton otherwise. onSaveInstanceState writes it
 * under the key onCreate reads, so the shown channel survives recreation even if the singleton
 * changes.
 */
package com.oz.mobile.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.oz.api.OZDataSingleton2;
import com.oz.api.data.Channel;
import com.oz.eon.R;
import com.oz.mobile.ui.components.OZBaseLayout;

public class OZChannelInfoActivity extends OZBaseActivity {
    private static final String TAG = OZChannelInfoActivity.class.getSimpleName();
    private Channel channel;

    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        /**
         * One page, so the pager shows a single OZChannelInfoFragment, and the page indicator is
         * hidden in onCreate.
         */
        private int NUM_PAGES = 1;

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position is ignored; each call builds a new fragment for the current channel field.
            return new OZChannelInfoFragment(OZChannelInfoActivity.this.channel);
        }

        @Override
        public int getCount() {
            return this.NUM_PAGES;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            this.channel = (Channel) savedInstanceState.getParcelable("CHANNEL");
        } else {
            this.channel = OZDataSingleton2.getInstance().getChannel();
        }
        setContentView(R.layout.base);
        OZBaseLayout baseLayout = (OZBaseLayout) findViewById(R.id.baseLayout);
        baseLayout.init(getResources().getColor(R.color.application_navigation_color), R.drawable.arrow_left);
        baseLayout.setToolbarTitle(getString(R.string.settings_application_about_text));
        ((ViewPager) findViewById(R.id.view_pager)).setAdapter(new ScreenSlidePagerAdapter(getSupportFragmentManager()));
        findViewById(R.id.indicator).setVisibility(View.GONE);
        // Pairs with the exit transition in onOptionsItemSelected: this screen slides in from the
        // right while the previous one holds.
        overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's home item is handled here; all other items go to the superclass.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        overridePendingTransition(R.anim.fadein_short, R.anim.slide_out_right);
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putParcelable("CHANNEL", this.channel);
        super.onSaveInstanceState(savedInstanceState);
    }
}
