package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the media channel of a Cast session (see
 * com.google.android.gms.cast.framework.CastContext): it keeps the media and options it is asked
 * to load, and the device reports its status to the listeners once loaded.
 */
public class RemoteMediaClient {

    private final List<Listener> listeners = new ArrayList<>();
    private MediaInfo mediaInfo;

    public interface Listener {
        void onStatusUpdated();

        void onMetadataUpdated();

        void onQueueStatusUpdated();

        void onPreloadStatusUpdated();

        void onSendingRemoteMediaRequest();

        void onAdBreakStatusUpdated();
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    private MediaLoadOptions loadOptions;

    /** The device loads the media and reports its status once. */
    public void load(MediaInfo mediaInfo, MediaLoadOptions options) {
        this.mediaInfo = mediaInfo;
        this.loadOptions = options;
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onStatusUpdated();
        }
    }

    public MediaLoadOptions getMediaLoadOptions() {
        return loadOptions;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }
}
