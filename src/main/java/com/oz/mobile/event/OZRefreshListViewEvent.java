/*
 * Carries one Video, stored as passed in, with no copy and no null check.
 */
package com.oz.mobile.event;

import com.oz.api.data.Video;

public class OZRefreshListViewEvent {

    private Video video;

    public OZRefreshListViewEvent(Video video) {
        this.video = video;
    }

    public Video getVideo() {
        return video;
    }
}
