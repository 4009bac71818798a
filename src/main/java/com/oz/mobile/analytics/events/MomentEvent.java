/*
 * A track event "Moment Created" ("moment_created" for Firebase) with the video id, channel name
 * and time stored exactly as given, nulls included.
 */
package com.oz.mobile.analytics.events;

import java.util.HashMap;

public class MomentEvent extends AnalyticsEvent {

    public MomentEvent(String videoId, String channelName, String time) {
        HashMap<String, String> metadata = new HashMap<>();
        metadata.put("video_id", videoId);
        metadata.put("channel_name", channelName);
        metadata.put("time", time);

        track("Moment Created");
        setMetadata(metadata);
    }
}
