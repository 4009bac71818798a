package com.oz.mobile.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.oz.api.OZAPI2;
import com.oz.mobile.util.OZNetworkMonitor;

/**
 * Resolves a channel's showcase link (params[0]) to the playlist URL of its video. Nothing is
 * fetched without a connection, and the callback is called only with a URL.
 */
public class OZGetShowcaseVideoTask extends AsyncTask<String, Void, String> {

    public interface GetShowcaseVideoCallback {
        void onGetShowcaseVideo(String videoUrl);
    }

    private final Context context;
    private final GetShowcaseVideoCallback callback;

    public OZGetShowcaseVideoTask(Context context, GetShowcaseVideoCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (!OZNetworkMonitor.isConnected(context)) {
            cancel(true);
        }
    }

    @Override
    protected String doInBackground(String... params) {
        return OZAPI2.getShowcaseVideoUrl(params[0]);
    }

    @Override
    protected void onPostExecute(String videoUrl) {
        super.onPostExecute(videoUrl);
        if (!TextUtils.isEmpty(videoUrl) && this.callback != null) {
            this.callback.onGetShowcaseVideo(videoUrl);
        }
    }
}
