package com.warnyul.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * Small working replacement for FastVideoView (com.warnyul.android.fast-video-view, not served):
 * the platform VideoView, which has the same playback calls (setVideoURI and the completion,
 * error and prepared listeners) that the app uses.
 */
public class FastVideoView extends VideoView {

    public FastVideoView(Context context) {
        super(context);
    }

    public FastVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FastVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
