/*
 * A track event with the given properties. Its Firebase name follows from its name, so
 * PLAYBACK_PLAY_ERROR gives "video_playback_play_error".
 */
package com.oz.mobile.analytics.events;

import java.util.HashMap;

/**
 * Named "Video " and the type: PLAYBACK_STARTED is "Video Playback Started".
 */
public class VideoPlaybackEvent extends AnalyticsEvent {

    public enum Type {
        PLAYBACK_STARTED,
        PLAYBACK_PAUSED,
        PLAYBACK_RESUMED,
        PLAYBACK_COMPLETED,
        PLAYBACK_PLAY_ERROR,
        PLAYBACK_PREVIEW_ERROR
    }

    public VideoPlaybackEvent(Type type, HashMap<String, String> metadata) {
        track("Video " + words(type));
        setMetadata(metadata);
    }
}
