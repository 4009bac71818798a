/*
 * Carries a list of channels, stored and returned by reference, so changes to it are shared.
 */
package com.oz.mobile.event;

import com.oz.api.data.Channel;

import java.util.ArrayList;

public class OZUpdateChannelsListEvent {

    private ArrayList<Channel> channels;

    public OZUpdateChannelsListEvent(ArrayList<Channel> channels) {
        this.channels = channels;
    }

    public ArrayList<Channel> getChannels() {
        return channels;
    }
}
