package com.oz.mobile.util;

public class OZConstants {

    /**
     * The feed card types that a list adapter delegate can show.
     */
    public static final String[] SUPPORTED_CARD_TYPES = {
            "new-moment",
            "new-post",
            "new-video",
            "new-collection",
            "new-live",
            "new-premiere",
            "now-playing-linear"
    };
}
