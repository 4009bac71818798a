package com.oz.mobile.analytics;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test shadow of the served FirebaseAnalytics: records the calls that reach it ("name {params}"
 * for logEvent, "userId id" for setUserId). Its measurement service can't start under
 * Robolectric ("Data collection startup failed"), so the calls are the part that can be seen.
 */
@Implements(FirebaseAnalytics.class)
public class RecordingFirebaseAnalytics {

    public static final List<String> CALLS = new CopyOnWriteArrayList<>();

    @Implementation
    protected void logEvent(String name, Bundle params) {
        StringBuilder text = new StringBuilder(name).append(" {");
        for (String key : new java.util.TreeSet<>(params.keySet())) {
            text.append(key).append('=').append(params.get(key)).append(';');
        }
        CALLS.add(text.append('}').toString());
    }

    @Implementation
    protected void setUserId(String id) {
        CALLS.add("userId " + id);
    }
}
