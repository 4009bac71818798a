/*
 * Polls a live HLS playlist in the background. Every five seconds it re-parses the playlist from
 * the URI of the playlist it was given and copies the result into that same object, so anyone
 * holding the reference sees the update in place. Each fetch posts a timing event on the app event
 * bus, and a second event when parsing took more than three seconds. Setting kill stops the loop
 * at its next check, and interrupting the thread while it sleeps ends run.
 */
package com.oz.mobile.player;

import com.oz.hlsparser.OZHLSParser;
import com.oz.hlsparser.OZHLSPlaylist;
import com.oz.mobile.OZApp;
import com.oz.mobile.event.OZSystemInfoEvent;

import java.io.IOException;
import java.util.Date;

public class OZPlayListFetchThread extends Thread {

    private final Object playlistLock = new Object();
    private static final int SLEEPTIME_LIVE_PLAYLIST = 5000;

    private static final String TAG = OZPlayListFetchThread.class.getSimpleName();

    private OZHLSPlaylist freshPlaylist;
    /**
     * Volatile so a write from another thread is seen by the loop without locking.
     */
    public volatile boolean kill = false;

    public OZPlayListFetchThread(OZHLSPlaylist freshPlaylist) {
        this.freshPlaylist = freshPlaylist;
    }

    public OZHLSPlaylist getHLSPlaylist() throws IOException {
        long start = System.currentTimeMillis();
        // Times only the parse call, so event posting is not counted in timeMS.
        OZHLSPlaylist hlsPlaylist = OZHLSParser.parsePlaylist(freshPlaylist.getUri());
        long timeMS = System.currentTimeMillis() - start;

        if (timeMS > 3000) {
            OZApp.get().getEventBus().post(new OZSystemInfoEvent("Playlist response time exceeded limit. ", timeMS + " ms. " + new Date().toString()));
            String.format("Playlist response time exceed limit %1$s ms.", timeMS);
        }
        OZApp.get().getEventBus().post(new OZSystemInfoEvent("Get playlist", timeMS + " ms. - " + new Date().toString()));
        return hlsPlaylist;
    }

    public void run() {
        try {
            while (!kill) {
                Thread.sleep(SLEEPTIME_LIVE_PLAYLIST);
                // Checked again after waking so a kill set during the sleep skips one more fetch.
                if (kill)
                    return;
                // A failing fetch or copy is swallowed here and polling goes on. An interrupt
                // during the sleep is caught by the outer handler instead, which ends the thread.
                try {
                    OZApp.get().getEventBus().post(new OZSystemInfoEvent("Playlist lock", "ON"));
                    synchronized (playlistLock) {
                        freshPlaylist.copy(getHLSPlaylist());
                    }
                    OZApp.get().getEventBus().post(new OZSystemInfoEvent("Playlist lock", "OFF"));

                } catch (Exception e) {
                    if (e instanceof InterruptedException) {

                    }
                }
            }
        } catch (Exception e) {
            if (e instanceof InterruptedException) {
            }
        }
    }

}
