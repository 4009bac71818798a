package com.oz.api.data;

/**
 * Playback state of a stream. A stream that cannot be found is reported with an OZPlaybackError.
 */
public class OZPlaybackData {

    public OZPlaybackData() {
    }

    public class OZPlaybackError {

        public OZPlaybackError() {
        }
    }
}
