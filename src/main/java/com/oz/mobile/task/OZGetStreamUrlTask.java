package com.oz.mobile.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.oz.api.OZAPI2;
import com.oz.api.data.StreamUrl;

/**
 * Fetches the stream URL behind a stream link (params[0]); the listener gets the URL, or
 * onStreamUrlFailed when there is none.
 */
public class OZGetStreamUrlTask extends AsyncTask<String, Void, StreamUrl> {
    private final PlayerExoTasksListener listener;

    public OZGetStreamUrlTask(PlayerExoTasksListener listener) {
        this.listener = listener;
    }

    @Override
    protected StreamUrl doInBackground(String... params) {
        return OZAPI2.getStreamUrlUsingUrl(params[0]);
    }

    @Override
    protected void onPostExecute(StreamUrl streamUrl) {
        super.onPostExecute(streamUrl);
        if (this.listener != null) {
            if (streamUrl != null && !TextUtils.isEmpty(streamUrl.getUrl())) {
                this.listener.onStreamUrl(streamUrl.getUrl());
            } else {
                this.listener.onStreamUrlFailed();
            }
        }
    }
}
