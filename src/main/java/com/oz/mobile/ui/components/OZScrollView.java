/*
 * A scroll view that slides an activity's header bar up while the content is dragged, then settles
 * it fully shown or hidden when the touch ends. The drag offset is measured from a base scroll
 * position taken at the start of the drag. initNavigation must run first: it finds the header in
 * the activity, reads its height and registers this view as its own scroll callbacks. A
 * show-navigation event delivered by the event bus reveals the header at once.
 */
package com.oz.mobile.ui.components;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import com.oz.eon.R;
import com.oz.mobile.event.OZShowNavigationEvent;
import com.oz.mobile.observablescrollview.ObservableScrollView;
import com.oz.mobile.observablescrollview.ObservableScrollViewCallbacks;
import com.oz.mobile.observablescrollview.ScrollState;
import com.oz.mobile.observablescrollview.ScrollUtils;
import com.oz.mobile.util.OZUtils;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class OZScrollView extends ObservableScrollView implements ObservableScrollViewCallbacks {

	private View headerView;
	/**
	 * Scroll position at which the current drag began moving the header; it is reset to 0 when the
	 * touch ends.
	 */
	private int baseTranslationY;

	/**
	 * Header height; the header counts as hidden at a translationY of minus this value.
	 */
	private int headerHeight;

	public OZScrollView(Context context) {
		super(context);
	}

	public OZScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OZScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void initNavigation(Context context) {
		// The context must be an Activity, because the header is found in its layout.
		headerView = ((Activity) context).findViewById(R.id.header);
		headerHeight = OZUtils.getNavigationHeaderHeight(context);

		setScrollViewCallbacks(this);
	}

	/**
	 * Runs on the main thread when the event bus delivers the event. A duration of 0 snaps the
	 * header into view.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(OZShowNavigationEvent scrollUpEvent) {
		showHeader(0);
	}

    public boolean headerIsShown() {
        // These are exact float comparisons, so a header mid-animation counts as neither shown nor
        // hidden.
        return ViewHelper.getTranslationY(headerView) == 0;
    }

    public boolean headerIsHidden() {
        return ViewHelper.getTranslationY(headerView) == -headerHeight;
    }

    public void showHeader(int duration) {
        if (ViewHelper.getTranslationY(headerView) != 0) {
            ViewPropertyAnimator.animate(headerView).cancel();
            ViewPropertyAnimator.animate(headerView).translationY(0)
                .setDuration(duration)
                .start();
        }
    }

	public void hideHeader(int duration) {
		if (ViewHelper.getTranslationY(headerView) != -headerHeight) {
			ViewPropertyAnimator.animate(headerView).cancel();
			ViewPropertyAnimator.animate(headerView).translationY(-headerHeight)
				.setDuration(duration)
				.start();
		}
	}

	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

		if(dragging) {
			// Remember where the drag started while the header is not fully hidden
			if (firstScroll) {
				float currentHeaderTranslationY = ViewHelper.getTranslationY(headerView);
				// The drag is rebased only while ViewHelper.getTranslationY(headerView) is above -headerHeight.
				if (-headerHeight < currentHeaderTranslationY) {
					baseTranslationY = scrollY;
				}
			}

			// The offset is clamped between -headerHeight and 0. For example, with headerHeight
			// 150 and base 100, scrollY 180 gives -80 and scrollY 400 gives -150.
			float headerTranslationY = ScrollUtils.getFloat(-(scrollY - baseTranslationY), -headerHeight, 0);
			// Cancels any show or hide animation so it cannot override the offset set directly.
			ViewPropertyAnimator.animate(headerView).cancel();
			ViewHelper.setTranslationY(headerView, headerTranslationY);
		}

	}

	@Override
	public void onDownMotionEvent() {

	}

	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
		baseTranslationY = 0;

		// Show or hide the header depending on the scroll direction
		if (scrollState == ScrollState.DOWN) {
			showHeader(200);
		} else if (scrollState == ScrollState.UP) {

			// Within one header height of the top, the header is shown instead of hidden.
			if (headerHeight <= getCurrentScrollY()) {
				hideHeader(200);
			} else {
				showHeader(200);
			}

		} else {
			// Header stopped part-way: show it fully
			if (!headerIsShown() && !headerIsHidden()) {
				showHeader(200);
			}
		}
	}
}
