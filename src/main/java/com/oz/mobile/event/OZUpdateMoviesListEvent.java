/*
 * Carries a list of videos, stored and returned by reference, so changes to it are shared.
 */
package com.oz.mobile.event;

import com.oz.api.data.Video;

import java.util.ArrayList;

public class OZUpdateMoviesListEvent {

    private ArrayList<Video> videos;

    public OZUpdateMoviesListEvent(ArrayList<Video> videos) {
        this.videos = videos;
    }

    public ArrayList<Video> getVideos() {
        return videos;
    }
}
