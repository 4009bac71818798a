/*
 * Forwards app analytics events to Firebase Analytics, choosing the handling from the event type.
 * Track and screen events are logged under the event's Firebase name, with each metadata entry
 * copied as a string parameter. Identify events set the Firebase user id to that same Firebase
 * name. Types other than TRACK, IDENTIFY and SCREEN pass through the switch without effect.
 */
package com.oz.mobile.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.oz.mobile.analytics.events.AnalyticsEvent;

import java.util.Map;

public class OZFirebaseAnalytics implements AnalyticsService {

    private FirebaseAnalytics firebaseAnalytics;

    /**
     * FirebaseAnalytics.getInstance returns the app-wide instance, so constructing several of
     * these services shares one client.
     */
    public OZFirebaseAnalytics(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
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
     * Only the user id reaches Firebase; it is taken from getFirebaseName, the same accessor the
     * other paths use as an event name.
     */
    private void sendIdentifyEvent(AnalyticsEvent event) {
        Bundle params = new Bundle();
        if (event.getMetadata() != null) {
            for (Map.Entry<String, String> entry : event.getMetadata().entrySet()) {
                params.putString(entry.getKey(), entry.getValue());
            }
        }
        firebaseAnalytics.setUserId(event.getFirebaseName());
    }

    /**
     * Screen events go through logEvent exactly as track events do, not through a separate
     * screen-view call. Null metadata gives an empty parameter bundle.
     */
    private void sendScreenEvent(AnalyticsEvent event) {
        Bundle params = new Bundle();

        if (event.getMetadata() != null) {
            for (Map.Entry<String, String> entry : event.getMetadata().entrySet()) {
                params.putString(entry.getKey(), entry.getValue());
            }
        }
        firebaseAnalytics.logEvent(event.getFirebaseName(), params);
    }

    /**
     * Each metadata value is stored with putString, so every parameter reaches Firebase as a
     * string.
     */
    private void sendTrackEvent(AnalyticsEvent event) {
        Bundle params = new Bundle();

        if (event.getMetadata() != null) {
            for (Map.Entry<String, String> entry : event.getMetadata().entrySet()) {
                params.putString(entry.getKey(), entry.getValue());
            }
        }
        firebaseAnalytics.logEvent(event.getFirebaseName(), params);
    }
}
