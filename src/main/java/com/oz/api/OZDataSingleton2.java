package com.oz.api;

import com.oz.api.data.Channel;
import com.oz.api.data.Channels;
import com.oz.api.data.User;

import java.util.ArrayList;

/**
 * Session state shared by the whole process: the signed-in user and token, whether the user is
 * anonymous, the channel being browsed and the featured channels.
 */
public class OZDataSingleton2 {

    private static OZDataSingleton2 instance;

    private User user;
    private boolean isAnonymous = true;
    private Channel channel;
    private String accessToken;
    private ArrayList<Channel> featuredChannels = new ArrayList<>();

    private OZDataSingleton2() {
    }

    public static synchronized OZDataSingleton2 getInstance() {
        if (instance == null) {
            instance = new OZDataSingleton2();
        }
        return instance;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public Channel getChannel() {
        return channel;
    }

    public ArrayList<Channel> getFeaturedChannels() {
        return featuredChannels;
    }

    public boolean getIsAnonymous() {
        return isAnonymous;
    }

    public User getUser() {
        return user;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public void setIsAnonymous(boolean isAnonymous) {
        this.isAnonymous = isAnonymous;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Forgets the user, the token and the channels, as after a logout.
     */
    public void clearData() {
        user = null;
        accessToken = null;
        isAnonymous = true;
        channel = null;
        featuredChannels = new ArrayList<>();
    }

    /**
     * Puts a changed copy of a channel in place of the one with the same id, as the current channel
     * and among the featured ones, and records a purchased channel on the user.
     */
    public void updateChannel(Channel updated) {
        if (channel != null && channel.getId() != null && channel.getId().equals(updated.getId())) {
            channel = updated;
        }
        for (int i = 0; i < featuredChannels.size(); i++) {
            if (featuredChannels.get(i).getId().equals(updated.getId())) {
                featuredChannels.set(i, updated);
            }
        }
        if (user != null && updated.getUserInfo() != null && updated.getUserInfo().isPurchased()
                && !user.getPurchasedChannels().contains(updated.getId())) {
            user.getPurchasedChannels().add(updated.getId());
        }
    }

    /**
     * Reloads the featured channels from the backend, so they carry the user's latest purchases.
     * Runs the request on the calling thread.
     */
    public void updateFeaturedChannels() {
        Channels channels = OZAPI2.getChannelsUsingUrl(OZAPI2.hostname + "channels");
        if (channels.getError() == null) {
            featuredChannels = channels.getChannels();
        }
    }
}
