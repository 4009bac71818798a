package com.oz.mobile.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * An API 11+ implementation of {@link SystemUiHiderBase}. Uses the
 * "low profile" flag to dim the status bar and navigation controls.
 *
 * @see android.view.View#setSystemUiVisibility(int)
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SystemUiHiderHoneycomb extends SystemUiHiderBase {

    /**
     * The flags to pass to {@link View#setSystemUiVisibility(int)} to show
     * system UI.
     */
    private int mShowFlags = 0;
    /**
     * hide() always adds low profile. mTestFlags decides which bits in a visibility change count
     * as hidden.
     */
    private int mHideFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;
    private int mTestFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;
    private boolean mVisible = true;
    private View.OnSystemUiVisibilityChangeListener mSystemUiVisibilityChangeListener =
        new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int vis) {
        // Test against mTestFlags to see if the system UI is visible.
                if ((vis & mTestFlags) != 0) {
            // Any tested bit counts as hidden. With hide-navigation in mTestFlags, that bit alone
            // is enough.
            mOnVisibilityChangeListener.onVisibilityChange(false);

            // The system UI is hidden.
            mVisible = false;
        } else {
                    // The system UI became visible; reapply the show flags.
                    mAnchorView.setSystemUiVisibility(mShowFlags);
            mOnVisibilityChangeListener.onVisibilityChange(true);
            mVisible = true;
        }
    }
    };

    /**
     * Constructor not intended to be called by clients.
     *
     * @param activity The activity whose window's system UI should be
     *                 controlled by this class
     * @param anchorView The view on which {@link View#setSystemUiVisibility(int)} will be
     *                   called
     * @param flags    Behaviour flags
     */
    protected SystemUiHiderHoneycomb(Activity activity, View anchorView, int flags) {
        super(activity, anchorView, flags);

        if ((mFlags & 0x2) != 0) {
            mShowFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            mHideFlags |= View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        // 0x6 includes 0x2, so whenever the block above runs this one runs too. For flags 0x2,
        // hide becomes low profile, fullscreen, hide navigation and both layout flags, and test
        // becomes low profile plus hide navigation.
        if ((mFlags & 0x6) != 0) {
            mShowFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            mHideFlags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            mTestFlags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
    }

    @Override
    public void setup() {
        // Without this listener, mVisible never changes and the visibility callback never fires.
        mAnchorView.setOnSystemUiVisibilityChangeListener(mSystemUiVisibilityChangeListener);
    }

    @Override
    public boolean isVisible() {
        return mVisible;
    }

    @Override
    public void hide() {
        // mVisible changes only when the listener fires, not here.
        mAnchorView.setSystemUiVisibility(mHideFlags);
    }

    @Override
    public void show() {
        mAnchorView.setSystemUiVisibility(mShowFlags);
    }
}
