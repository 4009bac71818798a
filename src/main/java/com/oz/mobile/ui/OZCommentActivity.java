/*
 * Hosts a comment list for a social object passed in the launching intent. It reuses the base
 * layout with its pager and indicator hidden and its fragment container shown. onCreate reads the
 * extras and adds the list fragment only when the container is empty, then colours the toolbar and
 * status bar. The back key and the toolbar home button both finish the activity, the home button
 * with a fade.
 */
package com.oz.mobile.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.oz.api.data.Channel;
import com.oz.api.data.OZSocialObject;
import com.oz.api.data.Post;
import com.oz.eon.R;
import com.oz.mobile.ui.components.OZBaseLayout;
import com.oz.mobile.ui.list.OZCommentListView;
import com.oz.mobile.util.OZUtils;

public class OZCommentActivity extends OZBaseActivity
{
    @SuppressWarnings ("unused")
	private static final String TAG = OZCommentActivity.class.getSimpleName();
	private String time;
    private OZBaseLayout baseLayout;
    private Channel channel;
    private Post post;
    private OZSocialObject socialObject;
 
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base);
        baseLayout = findViewById(R.id.baseLayout);

        // This extra also supplies the toolbar title read further down.
        socialObject = getIntent().getParcelableExtra("SOCIAL_OBJECT");
         
        channel = getIntent().getParcelableExtra("CHANNEL");

        time = getIntent().getStringExtra("MOMENT_TIME");

        // Defaults to false when the launcher did not set it.
        boolean isAddedByClubPage = getIntent().getBooleanExtra("CLUB_PAGE_CONTEXT", false);

        findViewById(R.id.view_pager).setVisibility(View.GONE);
        findViewById(R.id.indicator).setVisibility(View.GONE);

        FragmentManager fragmentManager = getSupportFragmentManager();
        View fragment = findViewById(R.id.fragment_container);
        fragment.setVisibility(View.VISIBLE);

        Fragment fragmentCurrent = fragmentManager.findFragmentById(R.id.fragment_container);

        // After recreation the fragment manager restores the existing list. Adding only when the
        // container is empty avoids stacking a second list on top.
        if(fragmentCurrent == null)
        {
            // SCROLL_TO_BOTTOM defaults to true, so the list opens at the bottom unless told
            // otherwise.
            OZCommentListView commentListView = new OZCommentListView(socialObject,
                    time, getIntent().getBooleanExtra("SCROLL_TO_BOTTOM", true), isAddedByClubPage);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.fragment_container, commentListView);
            fragmentTransaction.commit();
        }

        final int androidBarColor = getResources().getColor(R.color.application_navigation_color);
        baseLayout.init(androidBarColor, R.drawable.arrow_left);
        baseLayout.setToolbarTitle(socialObject.getToolbarTitle());

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // The status bar gets a darker shade of the navigation colour used for the toolbar.
        window.setStatusBarColor(OZUtils.makeDarkColor(androidBarColor));

        // Slides this screen in from the right while the previous one holds still.
        overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back finishes with no custom exit animation. Other keys return false without calling the
        // superclass handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }

        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        switch (menuItem.getItemId())
        {
            // Home finishes with a short fade instead of the default transition.
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.fadein_short, R.anim.fadeout_short);
                return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }
}
