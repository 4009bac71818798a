/*
 * Holds one of two pairs: a video with its URL, or a channel with its slot.
 */
package com.oz.mobile.event;

import com.oz.api.data.Channel;
import com.oz.api.data.Slot;
import com.oz.api.data.Video;

public class OZStartPlaylistExecutorEvent {

    private Video video;
    private String url;
    private Channel channel;
    private Slot slot;

    public OZStartPlaylistExecutorEvent(Video video, String url) {
        this.video = video;
        this.url = url;
    }

    /**
     * The video and URL stay null here, just as the channel and slot stay null after the other
     * constructor, so the getters that return null show which pair was used.
     */
    public OZStartPlaylistExecutorEvent(Channel channel, Slot slot) {
        this.channel = channel;
        this.slot = slot;
    }

    public Video getVideo() {
        return video;
    }

    public String getUrl() {
        return url;
    }

    public Channel getChannel() {
        return channel;
    }

    public Slot getSlot() {
        return slot;
    }
}
