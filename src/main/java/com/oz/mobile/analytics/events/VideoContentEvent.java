/*
 * A track event named from its type: VIDEO_CONTENT_STARTED gives "Video Content Started" and
 * "video_content_started".
 */
package com.oz.mobile.analytics.events;

import java.util.HashMap;

public class VideoContentEvent extends AnalyticsEvent {

    public enum Type {
        VIDEO_CONTENT_STARTED,
        VIDEO_CONTENT_COMPLETED
    }

    public VideoContentEvent(Type type, HashMap<String, String> metadata) {
        track(words(type));
        setMetadata(metadata);
    }
}
