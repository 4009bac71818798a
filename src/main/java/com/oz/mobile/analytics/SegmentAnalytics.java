/*
 * Sends app analytics events to Segment through the client that Analytics.with returns, which
 * OZApp installs as the singleton, so each payload passes AppendingContextMiddleware. log picks
 * track, screen or identify from the event type and ignores other types. Metadata strings are
 * copied into Segment Properties; for identify they go into an options context entry instead. Null
 * metadata yields empty properties rather than an error.
 */
package com.oz.mobile.analytics;

import android.content.Context;

import com.segment.analytics.Properties;
import com.segment.analytics.Analytics;
import com.segment.analytics.Options;

import com.oz.mobile.analytics.events.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

public class SegmentAnalytics implements AnalyticsService {

    /**
     * Used only to look up the Segment client on each send.
     */
    private Context context;

    public SegmentAnalytics(Context context) {
        this.context = context;
    }

    @Override
    public void log(AnalyticsEvent event) {
        switch (event.getEventType()) {
            case TRACK:
                sendTrackEvent(event);
                break;
            case IDENTIFY:
                sendIdentifyEvent(event);
                break;
            case SCREEN:
                sendScreenEvent(event);
                break;
        }
    }

    /**
     * Events whose name is null or empty are skipped. Otherwise the name becomes the user id, no
     * traits are passed, and the metadata is nested under a context entry named context in the
     * options.
     */
    private void sendIdentifyEvent(AnalyticsEvent event) {
        if (event.getName() != null && !event.getName().isEmpty()) {
            Map<String, Object> metadata = new HashMap<>();

            if (event.getMetadata() != null) {
                for (Map.Entry<String, String> entry : event.getMetadata().entrySet()) {
                    metadata.put(entry.getKey(), entry.getValue());
                }
            }
            Options options = new Options();
            options.putContext("context", metadata);
            Analytics.with(context).identify(event.getName(), null, options);
        }

    }

    private void sendScreenEvent(AnalyticsEvent event) {
        Properties properties = new Properties();

        if (event.getMetadata() != null) {
            for (Map.Entry<String, String> entry : event.getMetadata().entrySet()) {
                properties.put(entry.getKey(), entry.getValue());
            }
        }
        // Sent with no category, so the event's name alone identifies the screen.
        Analytics.with(context).screen(null, event.getName(), properties, null);
    }

    private void sendTrackEvent(AnalyticsEvent event) {
        Properties properties = new Properties();

        if (event.getMetadata() != null) {
            for (Map.Entry<String, String> entry : event.getMetadata().entrySet()) {
                properties.put(entry.getKey(), entry.getValue());
            }
        }
        // Passing null options leaves Segment's default options in effect for this call.
        Analytics.with(context).track(event.getName(), properties, null);
    }
}
