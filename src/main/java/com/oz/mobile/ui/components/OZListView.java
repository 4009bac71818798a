/*
 * A list view that slides an overlaid header off and back on screen as the user drags, by moving
 * the header vertically between -headerHeight (hidden) and 0 (shown). initNavigation must run
 * first: it finds the header in the hosting activity, inserts a blank padding row of the same
 * height at the top of the list and registers the list as its own scroll callback. While dragging,
 * onScrollChanged moves the header in step with the scroll distance since the drag began; on
 * release, onUpOrCancelMotionEvent snaps it fully shown or hidden over 200 ms. Touches are refused
 * for ACTION_SCROLL events and outside portrait orientation, and an optional footer shows an
 * animated loading indicator.
 */
package com.oz.mobile.ui.components;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import com.oz.eon.R;
import com.oz.mobile.observablescrollview.ObservableListView;
import com.oz.mobile.observablescrollview.ObservableScrollViewCallbacks;
import com.oz.mobile.observablescrollview.ScrollState;
import com.oz.mobile.observablescrollview.ScrollUtils;
import com.oz.mobile.util.OZUtils;

public class OZListView extends ObservableListView implements ObservableScrollViewCallbacks {

    /**
     * Lives in the activity layout, not inside this list; null until initNavigation runs.
     */
    private View headerView;
    private int headerHeight;
    private View listLoadingIndicator;
    /**
     * The scrollY at which the current drag started moving the header; onUpOrCancelMotionEvent
     * resets it to 0.
     */
    private int baseTranslationY;

    public OZListView(Context context) {
        super(context);
    }

    public OZListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OZListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The footer row is inflated unattached so addFooterView can own it; the indicator background
     * must be an AnimationDrawable or the cast below throws.
     */
    public void addLoadingIndicatorFooter(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        listLoadingIndicator = inflater.inflate(R.layout.list_loading_indicator, this, false);
        View loadingIndicatorImage = listLoadingIndicator.findViewById(R.id
                .list_loading_indicator);
        loadingIndicatorImage.setBackgroundResource(R.drawable.preloader_animation_dark);
        AnimationDrawable frameAnimation = (AnimationDrawable) loadingIndicatorImage.getBackground();
        frameAnimation.start();
        addFooterView(listLoadingIndicator);
    }

    /**
     * False in any orientation other than portrait, so both touch entry points below then report
     * the event unhandled and the list never scrolls.
     */
    private boolean allowScrolling(MotionEvent event) {
        return (event.getAction() != MotionEvent.ACTION_SCROLL && getResources().getConfiguration()
                .orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    public boolean headerIsHidden() {
        // Exact float comparison, so a header stopped part way is neither hidden nor shown.
        return ViewHelper.getTranslationY(headerView) == -headerHeight;
    }

    public boolean headerIsShown() {
        return ViewHelper.getTranslationY(headerView) == 0;
    }

    /**
     * Does nothing when the header is already at -headerHeight. Otherwise ViewPropertyAnimator.animate(headerView).cancel()
     * runs before the new call chain, as it does in showHeader and onScrollChanged.
     */
    public void hideHeader(int duration) {
        float headerTranslation = ViewHelper.getTranslationY(headerView);
        if (headerTranslation != -headerHeight) {
            ViewPropertyAnimator.animate(headerView).cancel();
            ViewPropertyAnimator.animate(headerView).translationY(-headerHeight).setDuration(duration).start();
        }
    }

    /**
     * Only the inner root goes GONE; the footer row itself stays in the list.
     */
    public void hideLoadingIndicator() {
        if (listLoadingIndicator != null) {
            listLoadingIndicator.findViewById(R.id.loading_indicator_root).setVisibility(View.GONE);
        }
    }

    /**
     * The context must be the Activity holding R.id.header. Each call adds another padding row,
     * whose height equals the header height so the first real item starts below the overlaid
     * header; the row is added as not selectable.
     */
    public void initNavigation(Context context) {
        headerView = ((Activity) context).findViewById(R.id.header);
        headerHeight = OZUtils.getNavigationHeaderHeight(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View navigationPadding = inflater.inflate(R.layout.channel_navigation_padding, this, false);
        ViewGroup.LayoutParams params = navigationPadding.getLayoutParams();
        params.height = headerHeight;
        navigationPadding.setLayoutParams(params);
        addHeaderView(navigationPadding, this, false);
        setScrollViewCallbacks(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Prevent scrolling up and down when the device is rotated
        return allowScrolling(ev) && super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // Example with headerHeight 150: a drag starting at scrollY 400 with the header visible
        // sets the base to 400; scrollY 460 gives -60, and scrollY 600 gives -200, kept at -150 by
        // the bounds passed to ScrollUtils.getFloat.
        if (dragging) {
            int toolbarHeight = headerHeight;
            if (firstScroll) {
                float currentHeaderTranslationY = ViewHelper.getTranslationY(headerView);
                // A header already fully hidden keeps the previous base, which is 0 after a
                // release.
                if (-toolbarHeight < currentHeaderTranslationY) {
                    baseTranslationY = scrollY;
                }
            }
            float headerTranslationY = ScrollUtils.getFloat(-(scrollY - baseTranslationY),
                    -toolbarHeight, 0);
            // Stops any show or hide animation so it cannot overwrite the finger-driven position.
            ViewPropertyAnimator.animate(headerView).cancel();
            ViewHelper.setTranslationY(headerView, headerTranslationY);
        }
    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Prevent scrolling up and down when the device is rotated
        return allowScrolling(ev) && super.onTouchEvent(ev);
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        baseTranslationY = 0;
        // DOWN always reveals the header.
        if (scrollState == ScrollState.DOWN) {
            showHeader(melbsDefaultAnimationDuration);
        } else if (scrollState == ScrollState.UP) {
            int currentScrollY = getCurrentScrollY();
            // UP hides the header only once the list has scrolled past the padding row; with
            // headerHeight 150 and scrollY 100 the header is shown again.
            if (headerHeight <= currentScrollY) {
                hideHeader(melbsDefaultAnimationDuration);
            } else {
                showHeader(melbsDefaultAnimationDuration);
            }
        } else if (!headerIsShown() && !headerIsHidden()) {
            showHeader(melbsDefaultAnimationDuration);
        }
    }

    /**
     * Snap duration in milliseconds used by every release.
     */
    private static final int melbsDefaultAnimationDuration = 200;

    /**
     * No effect before addLoadingIndicatorFooter; the width always becomes MATCH_PARENT.
     */
    public void setLoadingIndicatorFooterHeight(int height) {
        if (listLoadingIndicator != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                    .MATCH_PARENT, height);
            listLoadingIndicator.findViewById(R.id.list_loading_indicator_divider)
                    .setLayoutParams(params);
        }
    }

    public void showHeader(int duration) {
        // No effect when already at 0; otherwise it cancels any running animation and animates
        // back down to 0, mirroring hideHeader.
        float headerTranslation = ViewHelper.getTranslationY(headerView);
        if (headerTranslation != 0) {
            ViewPropertyAnimator.animate(headerView).cancel();
            ViewPropertyAnimator.animate(headerView).translationY(0).setDuration(duration).start();
        }
    }

    public void showLoadingIndicator() {
        if (listLoadingIndicator != null) {
            listLoadingIndicator.findViewById(R.id.loading_indicator_root).setVisibility(View
                    .VISIBLE);
        }
    }

}
