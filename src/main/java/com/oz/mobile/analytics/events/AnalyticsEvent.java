package com.oz.mobile.analytics.events;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The name is what Segment receives (the identify user id, the screen or the track event name).
 * Firebase gets the firebase name, which falls back to the name when none is set.
 */
public abstract class AnalyticsEvent {

    public enum EventType {
        TRACK,
        IDENTIFY,
        SCREEN
    }

    private EventType eventType;
    private String name;
    private String firebaseName;
    private HashMap<String, String> metadata;

    public EventType getEventType() {
        return eventType;
    }

    public String getName() {
        return name;
    }

    public String getFirebaseName() {
        return firebaseName != null ? firebaseName : name;
    }

    public Map<String, String> getMetadata() {
        return metadata;
    }

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFirebaseName(String firebaseName) {
        this.firebaseName = firebaseName;
    }

    public void setMetadata(HashMap<String, String> metadata) {
        this.metadata = metadata;
    }

    /**
     * Makes this a track event with the given name, and as its Firebase name the same words in
     * lower case joined by underscores ("Product Clicked" becomes "product_clicked").
     */
    protected void track(String name) {
        setEventType(EventType.TRACK);
        setName(name);
        setFirebaseName(name.toLowerCase(Locale.ROOT).replace(' ', '_'));
    }

    /**
     * The words of an enum constant with their first letters capitalised: PRODUCT_CLICKED gives
     * "Product Clicked".
     */
    protected static String words(Enum<?> value) {
        StringBuilder words = new StringBuilder();
        for (String word : value.name().split("_")) {
            if (words.length() > 0) {
                words.append(' ');
            }
            words.append(word.charAt(0)).append(word.substring(1).toLowerCase(Locale.ROOT));
        }
        return words.toString();
    }
}
