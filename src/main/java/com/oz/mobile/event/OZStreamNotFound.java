/*
 * Event holding the playback error for a stream that was not found.
 */
package com.oz.mobile.event;

import com.oz.api.data.OZPlaybackData;

public class OZStreamNotFound {

    private OZPlaybackData.OZPlaybackError playbackError;

    public OZStreamNotFound(OZPlaybackData.OZPlaybackError identifier) {
        this.playbackError = identifier;
    }

    public OZStreamNotFound() {
        // OZPlaybackError is an inner class, so an enclosing OZPlaybackData instance must be
        // created first.
        this.playbackError = new OZPlaybackData().new OZPlaybackError();
    }

    public OZPlaybackData.OZPlaybackError getPlaybackError() {
        return playbackError;
    }
}
