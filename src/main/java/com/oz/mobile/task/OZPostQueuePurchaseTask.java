package com.oz.mobile.task;

import android.os.AsyncTask;

import com.oz.api.OZAPI2;
import com.oz.api.OZResponseData;

/**
 * Queues a purchase on the backend before the store's purchase flow starts. Params: channelId,
 * productIdentifier, passType, videoId, communityId. A 202 means an earlier purchase is still
 * pending; any other answer goes to onPostQueuePurchase with whether it was 201 (queued).
 */
public class OZPostQueuePurchaseTask extends AsyncTask<String, Void, OZResponseData> {
    private final PlayerExoTasksListener listener;

    public OZPostQueuePurchaseTask(PlayerExoTasksListener listener) {
        this.listener = listener;
    }

    @Override
    protected OZResponseData doInBackground(String... params) {
        return OZAPI2.postQueuePurchase(params[0], params[1], params[2], params[3], params[4]);
    }

    @Override
    protected void onPostExecute(OZResponseData response) {
        super.onPostExecute(response);
        if (this.listener != null) {
            int code = response.getStatus().getCode();
            if (code == 202) {
                this.listener.onPostQueuePurchasePending();
            } else {
                this.listener.onPostQueuePurchase(code == 201);
            }
        }
    }
}
