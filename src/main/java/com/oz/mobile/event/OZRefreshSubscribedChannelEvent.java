/*
 * Carries one Channel, stored as passed in and returned by the getter, with no copy and no null
 * check.
 */
package com.oz.mobile.event;

import com.oz.api.data.Channel;

public class OZRefreshSubscribedChannelEvent {

    private Channel channel;

    public OZRefreshSubscribedChannelEvent(Channel channel) {
        this.channel = channel;
    }

    public Channel getChannel() {
        return channel;
    }
}
