/*
 * A track event "Signed Up" that carries the email, unchanged, under email.
 */
package com.oz.mobile.analytics.events;

import java.util.HashMap;

public class SignUpEvent extends AnalyticsEvent {

    public SignUpEvent(String email) {
        HashMap<String, String> metadata = new HashMap<>();
        metadata.put("email", email);

        track("Signed Up");
        setMetadata(metadata);
    }
}
