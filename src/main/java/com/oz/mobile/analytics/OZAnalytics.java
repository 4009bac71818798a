/*
 * Sends each event to every service in the list, one after another; with() builds a fresh
 * instance, with new service objects, on each call.
 */
package com.oz.mobile.analytics;

import android.content.Context;

import com.oz.mobile.analytics.events.AnalyticsEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands every logged event to each analytics service: Segment and Firebase.
 */
public class OZAnalytics {

    /**
     * Services are called in insertion order: Segment first, then Firebase.
     */
    private final List<AnalyticsService> services = new ArrayList<>();

    private OZAnalytics(Context context) {
        services.add(new SegmentAnalytics(context));
        services.add(new OZFirebaseAnalytics(context));
    }

    public static OZAnalytics with(Context context) {
        // Hands the services the application context, never the caller's own context.
        return new OZAnalytics(context.getApplicationContext());
    }

    public void log(AnalyticsEvent event) {
        for (AnalyticsService service : services) {
            service.log(event);
        }
    }
}
