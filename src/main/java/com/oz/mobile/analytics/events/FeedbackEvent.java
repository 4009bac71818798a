/*
 * A track event "Feedback Sent" ("feedback_sent" for Firebase) whose metadata stays null.
 */
package com.oz.mobile.analytics.events;

public class FeedbackEvent extends AnalyticsEvent {

    public FeedbackEvent() {
        track("Feedback Sent");
    }
}
