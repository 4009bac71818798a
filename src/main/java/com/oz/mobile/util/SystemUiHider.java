package com.oz.mobile.util;

import android.app.Activity;
import android.view.View;

/**
 * Shows and hides the system UI (status bar and navigation controls) of an activity's window.
 * {@link #getInstance} picks the implementation; {@link #setup()} must be called before use.
 */
public abstract class SystemUiHider {

    /**
     * On devices older than Honeycomb, the window is laid out as if the status bar were hidden.
     */
    public static final int FLAG_LAYOUT_IN_SCREEN_OLDER_DEVICES = 0x1;

    /**
     * hide() also hides the status bar.
     */
    public static final int FLAG_FULLSCREEN = 0x2;

    /**
     * hide() also hides the navigation controls; implies {@link #FLAG_FULLSCREEN}.
     */
    public static final int FLAG_HIDE_NAVIGATION = FLAG_FULLSCREEN | 0x4;

    protected Activity mActivity;
    protected View mAnchorView;
    protected int mFlags;
    protected OnVisibilityChangeListener mOnVisibilityChangeListener = sDummyListener;

    public static SystemUiHider getInstance(Activity activity, View anchorView, int flags) {
        return new SystemUiHiderHoneycomb(activity, anchorView, flags);
    }

    protected SystemUiHider(Activity activity, View anchorView, int flags) {
        mActivity = activity;
        mAnchorView = anchorView;
        mFlags = flags;
    }

    public abstract void setup();

    public abstract boolean isVisible();

    public abstract void hide();

    public abstract void show();

    public void toggle() {
        if (isVisible()) {
            hide();
        } else {
            show();
        }
    }

    public void setOnVisibilityChangeListener(OnVisibilityChangeListener listener) {
        if (listener == null) {
            listener = sDummyListener;
        }
        mOnVisibilityChangeListener = listener;
    }

    private static OnVisibilityChangeListener sDummyListener = new OnVisibilityChangeListener() {
        @Override
        public void onVisibilityChange(boolean visible) {
        }
    };

    public interface OnVisibilityChangeListener {
        void onVisibilityChange(boolean visible);
    }
}
