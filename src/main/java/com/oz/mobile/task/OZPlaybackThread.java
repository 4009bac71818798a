/*
 * Resolves what to play for a playlist start event on a worker thread and reports the outcome as
 * sticky events on the app bus. OZStartPlaybackEvent carries a stream URL and true when a stream
 * is found, or empty URLs and false when the item is not playable or not yet resolvable.
 * OZStreamNotFound is posted when the stream lookup returns nothing or anything throws. A channel
 * in the event selects the slot path; otherwise the event's video is used.
 */
package com.oz.mobile.task;

import com.oz.api.OZAPI2;
import com.oz.api.OZDataSingleton2;
import com.oz.api.data.Channel;
import com.oz.api.data.Slot;
import com.oz.api.data.StreamUrl;
import com.oz.api.data.Video;
import com.oz.mobile.OZApp;
import com.oz.mobile.event.OZStartPlaybackEvent;
import com.oz.mobile.event.OZStartPlaylistExecutorEvent;
import com.oz.mobile.event.OZStreamNotFound;
import com.oz.mobile.util.metrics.OZTracker;

import java.util.Date;

public class OZPlaybackThread extends Thread {
    private final String TAG = OZPlaybackThread.class.getSimpleName();
    private final OZStartPlaylistExecutorEvent event;

    public OZPlaybackThread(OZStartPlaylistExecutorEvent event) {
        this.event = event;
    }

    @Override
    public void run() {
        try {
            if (this.event.getChannel() != null) {
                Channel currentChannel = this.event.getChannel();
                Slot slot = this.event.getSlot();
                Video video = slot.getVideo();
                if (currentChannel.getUserInfo().isPlayable()) {
                    String url = video.generateStreamUrl(true, slot.getChannelId(), slot.getId());
                    Date now = new Date();
                    // A slot that starts in the future posts only its video, with no stream, so
                    // nothing is fetched before the slot begins.
                    if (slot.getFrom().after(now)) {
                        OZApp.get().getEventBus().postSticky(new OZStartPlaybackEvent(video, "", "", false));
                    } else if (url == null || url.isEmpty()) {
                        // An empty generated URL posts the slot itself, not its video, again with
                        // no stream.
                        OZApp.get().getEventBus().postSticky(new OZStartPlaybackEvent(slot, "", "", false));
                    } else {
                        StreamUrl streamUrl = OZAPI2.getStreamUrlUsingUrl(url);
                        if (streamUrl == null || streamUrl.getUrl() == null || streamUrl.getUrl().isEmpty()) {
                            OZApp.get().getEventBus().postSticky(new OZStreamNotFound());
                            OZTracker.trackPlayBackError(video, currentChannel);
                            // Returning here keeps the failure from also posting a playback event.
                            return;
                        }
                        String token = streamUrl.getToken();
                        // The token is stored on the video before the sticky event is posted, so
                        // subscribers see it together with the new URL.
                        slot.getVideo().setToken(token);
                        OZApp.get().getEventBus().postSticky(new OZStartPlaybackEvent(slot, streamUrl.getUrl(), streamUrl.getChromecastUrl(), true));
                    }
                } else {
                    OZApp.get().getEventBus().postSticky(new OZStartPlaybackEvent(video, "", "", false));
                }
            } else {
                Video video = this.event.getVideo();
                String url = video.generateStreamUrl(false, video.getChannelId(), video.getId());
                // Falls back to the singleton's current channel when the video has none, because
                // the playability check below needs a channel.
                video.setChannel(video.getChannel() != null ? video.getChannel() : OZDataSingleton2.getInstance().getChannel());
                // A null url throws here and ends in the catch block below.
                if (!video.getChannel().getUserInfo().isPlayable() || url.equals("")) {
                    OZApp.get().getEventBus().postSticky(new OZStartPlaybackEvent(video, "", "", false));
                } else {
                    StreamUrl streamUrl = OZAPI2.getStreamUrlUsingUrl(url);
                    if (streamUrl == null || streamUrl.getUrl() == null || streamUrl.getUrl().isEmpty()) {
                        OZApp.get().getEventBus().postSticky(new OZStreamNotFound(null));
                        OZTracker.trackPlayBackError(video, video.getChannel());
                    } else {
                        video.setToken(streamUrl.getToken());
                        OZApp.get().getEventBus().postSticky(new OZStartPlaybackEvent(video, streamUrl.getUrl(), streamUrl.getChromecastUrl(), true));
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, including one from the slot path, posts a plain OZStreamNotFound; the
            // error is tracked only when the event carries a video.
            OZApp.get().getEventBus().postSticky(new OZStreamNotFound());
            if (this.event.getVideo() != null) {
                OZTracker.trackPlayBackError(this.event.getVideo(), this.event.getVideo().getChannel());
            }
        }
    }
}
