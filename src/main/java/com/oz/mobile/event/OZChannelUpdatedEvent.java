/*
 * Carries one Channel, stored as passed in, with no copy and no null check.
 */
package com.oz.mobile.event;

import com.oz.api.data.Channel;

public class OZChannelUpdatedEvent {

    private Channel channel;

    public OZChannelUpdatedEvent(Channel channel) {
        this.channel = channel;
    }

    public Channel getChannel() {
        return channel;
    }
}
