package com.oz.mobile.task;

import android.os.AsyncTask;

import com.oz.api.OZAPI2;
import com.oz.api.data.Video;

/**
 * Reads a video again from the backend, e.g. after a purchase, and passes it to the listener.
 */
public class OZGetVideosTask extends AsyncTask<Void, Void, Video> {
    private final Video video;
    private final PlayerExoTasksListener listener;

    public OZGetVideosTask(Video video, PlayerExoTasksListener listener) {
        this.video = video;
        this.listener = listener;
    }

    @Override
    protected Video doInBackground(Void... params) {
        return OZAPI2.getVideoUsingUrl(OZAPI2.hostname + "channels/" + this.video.getChannelId() + "/videos/" + this.video.getId());
    }

    @Override
    protected void onPostExecute(Video video) {
        super.onPostExecute(video);
        if (video != null && this.listener != null) {
            this.listener.onGetVideoResponse(video);
        }
    }
}
