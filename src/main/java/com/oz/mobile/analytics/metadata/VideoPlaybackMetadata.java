package com.oz.mobile.analytics.metadata;

import java.util.HashMap;

/**
 * The properties of a video playback event; the player sends it empty.
 */
public class VideoPlaybackMetadata extends HashMap<String, String> {
}
