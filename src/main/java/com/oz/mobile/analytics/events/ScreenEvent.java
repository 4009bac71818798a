/*
 * Builds a screen event from a ScreenType, with optional properties, and sets the type directly
 * rather than through track().
 */
package com.oz.mobile.analytics.events;

import java.util.HashMap;
import java.util.Locale;

/**
 * Segment gets the screen name ("Change Password"), Firebase "screen_" and the lower-case type
 * ("screen_change_password").
 */
public class ScreenEvent extends AnalyticsEvent {

    public enum ScreenType {
        ABOUT,
        BROWSE,
        CHANGE_PASSWORD,
        CHANGE_FIRST_NAME,
        CHANGE_LAST_NAME,
        COMMENTS,
        HOME,
        NEWS,
        PLAYER_SCENE,
        REGISTER,
        SCHEDULE,
        SEARCH,
        SETTINGS,
        STANDINGS,
        USER_PROFILE,
        VIDEO_PLAYER
    }

    public ScreenEvent(ScreenType screenType) {
        // Without properties, the metadata stays null.
        this(screenType, null);
    }

    public ScreenEvent(ScreenType screenType, HashMap<String, String> metadata) {
        setEventType(EventType.SCREEN);
        setName(words(screenType));
        // Built from the constant itself, so PLAYER_SCENE gives "screen_player_scene", while the
        // name is "Player Scene".
        setFirebaseName("screen_" + screenType.name().toLowerCase(Locale.ROOT));
        setMetadata(metadata);
    }
}
